/*
 * Checks where each MainActivity item sends the user. The three editor items go through an image
 * chooser, the camera button goes through a capture intent, and the rest go straight to an
 * activity or a store page. start can grant the storage permission, then builds the activity and
 * drops whatever it launched while starting, so each test sees only the launches it causes.
 */
package com.eldatra.indiaphotoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.eldatra.indiaphotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start(boolean granted) {
		if (granted) {
			// Without this grant the editor items only ask for the permission, as the permission
			// test checks.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Dropping what setup started makes the next started activity the one under test.
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	@Test
	public void pickedImageOpensTheEditorOfTheTappedItem() {
		MainActivity activity = start(true);
		ShadowActivity shadow = shadowOf(activity);
		Uri picked = Uri.parse("content://gallery.test/images/7");
		// The picked image's row of the media store, read through its DATA column.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return MediaStore.MediaColumns.DATA.equals(column) ? 0 : -1;
			}

			public String getString(int column) {
				return column == 0 ? "/sdcard/DCIM/photo.jpg" : null;
			}

			// Closing does nothing, since there is no data behind the cursor.
			public void close() {
			}
		});
		// items and editors pair by index: the frames item opens StickerActivity, the blend item
		// opens BlendActivity and the sticker item opens PhotoStickerActivity.
		int[] items = { R.id.textViewphotoframes, R.id.textViewblendphoto, R.id.textViewYourStickeronPhoto };
		Class<?>[] editors = { StickerActivity.class, BlendActivity.class, PhotoStickerActivity.class };
		for (int i = 0; i < items.length; i++) {
			activity.findViewById(items[i]).performClick();
			Intent chooser = shadow.getNextStartedActivityForResult().intent;
			// The chooser is cleared from the queue so that the next started activity read is the
			// editor.
			shadow.clearNextStartedActivities();
			Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals("image/*", pick.getType());
			// receiveResult feeds the picked Uri back as the chooser's result, and the activity
			// resolves it to a file path.
			shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			Intent editor = shadow.getNextStartedActivity();
			assertEquals(editors[i].getName(), editor.getComponent().getClassName());
			// The editor receives the file path from the DATA column, not the content Uri.
			assertEquals("/sdcard/DCIM/photo.jpg", editor.getStringExtra("inputpath"));
		}
	}

	@Test
	public void cameraReturnOpensTheCapturedPhotoInTheFramesEditor() {
		MainActivity activity = start(true);
		ShadowActivity shadow = shadowOf(activity);
		// The capture handler is called directly, with a null view.
		activity.onClickCatureBtn(null);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries no data, so the editor's path must come from the output Uri the
		// activity put in the capture intent.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent editor = shadow.getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath(), editor.getStringExtra("inputpath"));
	}

	@Test
	public void cancelledPickOpensNothing() {
		MainActivity activity = start(true);
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.textViewphotoframes).performClick();
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		shadow.clearNextStartedActivities();
		// A cancelled result must not start an editor.
		shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void withoutPermissionTheTapAsksForItAndOpensNothing() {
		MainActivity activity = start(false);
		ShadowActivity shadow = shadowOf(activity);
		// Without the permission, the tap only requests it.
		activity.findViewById(R.id.textViewblendphoto).performClick();
		assertNull(shadow.getNextStartedActivity());
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
	}

	@Test
	public void otherItemsOpenQuotesCreationsAndTheStore() {
		MainActivity activity = start(true);
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.textViewQuotesonPhoto).performClick();
		assertEquals(QuotesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.textViewYourCreation).performClick();
		assertEquals(YourCreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.textViewGod).performClick();
		// The store items open market links built from a package name.
		assertEquals("market://details?id=com.mobielite.hindugodframes", shadow.getNextStartedActivity().getDataString());
		activity.findViewById(R.id.textViewflower).performClick();
		assertEquals("market://details?id=com.mobielite.flowerphotoframe", shadow.getNextStartedActivity().getDataString());
	}
}

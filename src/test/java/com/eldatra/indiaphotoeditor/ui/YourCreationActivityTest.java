/*
 * Robolectric tests for the saved-pictures gallery and the full-screen viewer it opens. Pictures
 * are written into Constant.HINDUGODFRAMES with chosen modification times. The gallery must list
 * them newest first and pass the tapped path to FullImageActivity as the "url" extra. The viewer
 * must fit the picture, share it, and delete it only after confirmation, with a paused gallery
 * showing the change on resume. It must also zoom with two fingers and pan with one.
 */
package com.eldatra.indiaphotoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.eldatra.indiaphotoeditor.Constant;
import com.eldatra.indiaphotoeditor.R;
import com.eldatra.indiaphotoeditor.TestFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class YourCreationActivityTest {

	@Before
	public void clear() {
		TestFiles.clearSaved();
	}

	// A saved picture of 40x30 px, last changed at the given second.
	private static File picture(String name, long second) throws IOException {
		// The folder may be missing, since one test deletes it.
		new File(Constant.HINDUGODFRAMES).mkdirs();
		File file = new File(Constant.HINDUGODFRAMES, name);
		// Makes the photo through TestFiles and moves it into the gallery folder under the same
		// name.
		new File(TestFiles.photo(name, 40, 30, Color.BLUE)).renameTo(file);
		// The time is given in seconds and stored in milliseconds, and the gallery orders pictures
		// by this time.
		file.setLastModified(second * 1000);
		return file;
	}

	private static GridView grid(ActivityController<YourCreationActivity> gallery) {
		return (GridView) gallery.get().findViewById(R.id.gridview);
	}

	/**
	 * Tasks run inline before the viewer is built, and the viewer is settled afterwards, so the
	 * picture is loaded by the time the function returns.
	 */
	private static FullImageActivity open(File file) {
		TestFiles.runTasksInline();
		FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class,
				new Intent().putExtra("url", file.getPath())).setup().get();
		TestFiles.settle();
		return full;
	}

	/**
	 * Maps the drawable's bounds through the image matrix, giving the rectangle the picture covers
	 * in view coordinates.
	 */
	private static RectF shown(ImageView view) {
		RectF rect = new RectF(view.getDrawable().getBounds());
		view.getImageMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * Sends one event with a pointer for each x, all at the same y, with pointer ids 0..n-1. For
	 * POINTER_DOWN and POINTER_UP the caller puts the pointer index into the action.
	 */
	private static void touch(View view, int action, float y, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void galleryShowsPicturesNewestFirstAndOpensTheTappedOne() throws IOException {
		// The older picture has the name that sorts later, so the order checked can only come from
		// the times.
		File older = picture("b.jpg", 1000000);
		File newer = picture("a.jpg", 2000000);
		ActivityController<YourCreationActivity> gallery = Robolectric.buildActivity(YourCreationActivity.class).setup();
		assertEquals(2, grid(gallery).getCount());
		assertEquals(newer.getPath(), grid(gallery).getItemAtPosition(0));
		// Position 1 is the older picture, and its path must reach the viewer as "url".
		grid(gallery).performItemClick(null, 1, 1);
		Intent intent = shadowOf(gallery.get()).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(older.getPath(), intent.getStringExtra("url"));
	}

	@Test
	public void fullViewShowsThePictureFittedAndSharesIt() throws IOException {
		TestFiles.keepStorage();
		File file = picture("a.jpg", 1000000);
		FullImageActivity full = open(file);
		ImageView view = (ImageView) full.findViewById(R.id.imageview_full);
		assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, full.findViewById(R.id.progressbar).getVisibility());
		RectF rect = shown(view);
		// The whole picture fills the width, centred
		assertEquals(view.getWidth(), rect.width(), .01f);
		assertEquals(view.getWidth(), rect.left + rect.right, .01f);
		assertEquals(view.getHeight(), rect.top + rect.bottom, .01f);
		assertTrue(rect.top >= 0);
		full.findViewById(R.id.ButtonShare).performClick();
		TestFiles.assertShares(shadowOf(full).getNextStartedActivity(), file);
	}

	@Test
	public void deleteAsksAndYesRemovesThePictureFromTheGallery() throws IOException {
		picture("b.jpg", 1000000);
		File file = picture("a.jpg", 2000000);
		// The gallery is paused before the viewer opens, so resuming it later must reload the
		// list.
		ActivityController<YourCreationActivity> gallery = Robolectric.buildActivity(YourCreationActivity.class).setup().pause();
		FullImageActivity full = open(file);
		full.findViewById(R.id.ButtonDelete).performClick();
		// The negative button must keep the file and leave the viewer open. Only the positive
		// button deletes it, shows a toast and finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestFiles.settle();
		assertTrue(file.exists());
		assertFalse(full.isFinishing());
		full.findViewById(R.id.ButtonDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestFiles.settle();
		assertFalse(file.exists());
		assertEquals("Picture is Deleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(full.isFinishing());
		gallery.resume();
		assertEquals(1, grid(gallery).getCount());
	}

	@Test
	public void missingOrEmptyFolderShowsAnEmptyGallery() {
		File folder = new File(Constant.HINDUGODFRAMES);
		// File.delete removes only an empty directory, so TEMP is deleted before the folder.
		new File(Constant.TEMP).delete();
		folder.delete();
		assertFalse(folder.exists());
		ActivityController<YourCreationActivity> gallery = Robolectric.buildActivity(YourCreationActivity.class).setup();
		assertEquals(0, grid(gallery).getCount());
		// With only the TEMP directory inside the folder, the gallery must still show nothing
		// after resuming.
		new File(Constant.TEMP).mkdirs();
		gallery.pause().resume();
		assertEquals(0, grid(gallery).getCount());
	}

	@Test
	public void pinchZoomsAndOneFingerPans() throws IOException {
		ImageView view = (ImageView) open(picture("a.jpg", 1000000)).findViewById(R.id.imageview_full);
		// Pointer index 1 shifted into the action bits, as POINTER_DOWN and POINTER_UP need for
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(view, MotionEvent.ACTION_DOWN, 180, 70);
		// The fingers spread from 70 and 250 to 30 and 290, so their distance grows from 180 to
		// 260. Because the picture filled the width before, any zoom makes it wider than the view.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 180, 70, 250);
		touch(view, MotionEvent.ACTION_MOVE, 180, 50, 270);
		touch(view, MotionEvent.ACTION_MOVE, 180, 30, 290);
		touch(view, MotionEvent.ACTION_POINTER_UP | second, 180, 30, 290);
		touch(view, MotionEvent.ACTION_UP, 180, 30);
		RectF zoomed = shown(view);
		assertTrue(zoomed.width() > view.getWidth());
		// One finger moves from (150, 180) to (130, 220). The picture must shift 20 to the left,
		// while the vertical move is ignored because the picture keeps its vertical centre.
		touch(view, MotionEvent.ACTION_DOWN, 180, 150);
		touch(view, MotionEvent.ACTION_MOVE, 220, 130);
		RectF panned = shown(view);
		assertEquals(zoomed.left - 20, panned.left, .01f);
		// Shorter than the view, the picture stays centred vertically
		assertEquals(view.getHeight(), panned.top + panned.bottom, .01f);
	}
}

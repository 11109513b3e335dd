/*
 * Opens BlendActivity on a one-colour 200 x 300 photo and checks the layout, the opacity control,
 * frame paging, saving, sharing and a failed save. assertSavedBlend presses save and compares the
 * centre of the 480 x 480 result against the frame and photo colours mixed at the seek bar's
 * opacity. Each test starts from an empty save folder, so the saved picture is the only one there.
 */
package com.eldatra.indiaphotoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.eldatra.indiaphotoeditor.CirclePageIndicator;
import com.eldatra.indiaphotoeditor.Constant;
import com.eldatra.indiaphotoeditor.R;
import com.eldatra.indiaphotoeditor.TestFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BlendActivityTest {
	private static final int PHOTO = 0xFF2060A0;
	private BlendActivity activity;
	private ImageView photo;
	private SeekBar seekBar;

	@Before
	public void start() throws Exception {
		// Without this, an earlier save could be read by saved()[0] in place of this test's
		// picture.
		TestFiles.clearSaved();
		Intent intent = new Intent().putExtra("inputpath", TestFiles.photo("b.jpg", 200, 300, PHOTO));
		activity = Robolectric.buildActivity(BlendActivity.class, intent).setup().get();
		photo = activity.findViewById(R.id.imageViewUserPhoto);
		seekBar = activity.findViewById(R.id.seekBar);
	}

	// The saved picture is the frame with the photo over it at alpha progress / 255.
	private void assertSavedBlend(int frame) {
		activity.findViewById(R.id.buttonSave).performClick();
		Bitmap saved = TestFiles.decode(TestFiles.saved()[0]);
		assertEquals(480, saved.getWidth());
		assertEquals(480, saved.getHeight());
		// The frame's top left pixel stands for the colour under the photo at the centre.
		int under = BitmapFactory.decodeResource(activity.getResources(), frame).getPixel(0, 0);
		float a = seekBar.getProgress() / 255f;
		int got = saved.getPixel(240, 240);
		int[][] channels = { { Color.red(under), Color.red(PHOTO), Color.red(got) },
				{ Color.green(under), Color.green(PHOTO), Color.green(got) },
				{ Color.blue(under), Color.blue(PHOTO), Color.blue(got) } };
		for (int[] c : channels) {
			// Each channel must be the linear mix, within 6 to allow for JPEG loss; with a at 0.5,
			// a frame red of 200 and the photo's red of 32, the expected red is 116.
			assertEquals(c[0] * (1 - a) + c[1] * a, c[2], 6);
		}
	}

	@Test
	public void photoLiesOverTheFirstFrameInAScreenWideSquareAndSavesBlended() {
		ViewPager pager = activity.findViewById(R.id.pager);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, photo.getWidth());
		assertEquals(width, photo.getHeight());
		assertEquals(width, pager.getWidth());
		assertEquals(width, pager.getHeight());
		assertEquals(0, pager.getCurrentItem());
		// The photo keeps its own colour; the blending comes from the view's alpha.
		assertEquals(PHOTO, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals(0.5f, photo.getAlpha(), 0);
		assertSavedBlend(Constant.blendframes[0]);
		// Saving also registers the file with the media store, with its path in the _data column.
		ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(TestFiles.saved()[0].getPath(), row.getContentValues().getAsString("_data"));
	}

	@Test
	public void draggingTheSeekBarSetsThePhotoOpacity() {
		seekBar.setProgress(50);
		assertEquals(0.5f, photo.getAlpha(), 0);
		long now = SystemClock.uptimeMillis();
		// Pressing and releasing at 80% of the bar's width, halfway down, taps the bar to a new
		// progress.
		float x = seekBar.getWidth() * .8f, y = seekBar.getHeight() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		int progress = seekBar.getProgress();
		assertNotEquals(50, progress);
		assertEquals(progress / 250f, photo.getAlpha(), 0);
		// The saved blend must follow the new progress as well.
		assertSavedBlend(Constant.blendframes[0]);
	}

	@Test
	public void swipingSelectsThatFrameAndMovesTheIndicator() {
		ViewPager pager = activity.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		// Settling lets the page change finish before the indicator is read.
		TestFiles.settle();
		CirclePageIndicator indicator = activity.findViewById(R.id.indicator);
		// The indicator's current page is a private field, so it is read through reflection.
		assertEquals(3, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));
		assertSavedBlend(Constant.blendframes[3]);
	}

	@Test
	public void shareSendsTheSavedPicture() throws Exception {
		// Storage must point where the FileProvider roots its shares, or the content Uri cannot be
		// read back.
		TestFiles.keepStorage();
		activity.findViewById(R.id.buttonShare).performClick();
		TestFiles.assertShares(shadowOf(activity).getNextStartedActivity(), TestFiles.saved()[0]);
	}

	@Test
	public void aSaveThatCannotBeWrittenIsNeitherListedNorShared() throws Exception {
		// A file where the folder should be, so the picture cannot be written
		File folder = new File(Constant.HINDUGODFRAMES);
		// renameTo keeps the real folder's pictures under another name, for the finally block to
		// put back.
		File aside = new File(folder.getPath() + ".aside");
		folder.renameTo(aside);
		folder.createNewFile();
		try {
			activity.findViewById(R.id.buttonShare).performClick();
			// After the write fails, share starts no activity, adds no media store row and shows a
			// toast.
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot save"));
		} finally {
			// The finally block restores the folder even when an assertion fails, so later tests
			// still have a place to save.
			folder.delete();
			aside.renameTo(folder);
		}
	}
}

/*
 * Robolectric tests for StickerActivity, opened on a 300x200 photo of one colour. They click its
 * buttons and tiles, send touches to its StickerView, and then check what the view draws and what
 * the save button writes. Each test starts with the saved folder cleared and one draw already
 * made. Saved pictures are read back through TestFiles and checked pixel by pixel against the
 * photo colour and the frame's border colour, with a tolerance of 4 per channel.
 */
package com.eldatra.indiaphotoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.eldatra.indiaphotoeditor.Constant;
import com.eldatra.indiaphotoeditor.Image;
import com.eldatra.indiaphotoeditor.R;
import com.eldatra.indiaphotoeditor.StickerView;
import com.eldatra.indiaphotoeditor.TestFiles;
import com.eldatra.indiaphotoeditor.TextObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
	/**
	 * Opaque colour of the test photo. The on-screen checks compare it exactly, alpha included,
	 * while saved pictures are compared through assertNear.
	 */
	private static final int PHOTO = 0xFF2060A0;
	private StickerActivity activity;
	private StickerView view;

	@Before
	public void start() throws Exception {
		TestFiles.clearSaved();
		Intent intent = new Intent().putExtra("inputpath", TestFiles.photo("p.jpg", 300, 200, PHOTO));
		activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
		view = activity.findViewById(R.id.sticker);
		// A first draw, as on a device, fits the frame to the view and sets view.gapRect.
		screen();
	}

	/**
	 * Renders the whole view into a new ARGB bitmap of the view's size, so tests can read what the
	 * user would see.
	 */
	private Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Settles through TestFiles after the click, so the click's results can be asserted on the
	 * next line.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		TestFiles.settle();
	}

	/**
	 * Takes the first saved file, which is this test's own picture only because start clears the
	 * saved folder before each test.
	 */
	private Bitmap save() {
		click(R.id.buttonSave);
		return TestFiles.decode(TestFiles.saved()[0]);
	}

	/**
	 * Compares red, green and blue only, ignoring alpha, and allows up to 4 per channel. For
	 * example, want 0xFF2060A0 accepts 0x2363A4 (differences 3, 3 and 4), and the failure message
	 * shows the pixel that was found in hex.
	 */
	private static void assertNear(int want, int got) {
		assertTrue(Integer.toHexString(got), Math.abs(Color.red(want) - Color.red(got)) <= 4
				&& Math.abs(Color.green(want) - Color.green(got)) <= 4 && Math.abs(Color.blue(want) - Color.blue(got)) <= 4);
	}

	// Pixels of the window (x, y, width, height) have the photo's colour, the others the frame's.
	private void assertFramed(Bitmap picture, int frame, float[] w) {
		// The frame resource's top-left pixel is taken as the border colour for every pixel
		// outside the window.
		int border = BitmapFactory.decodeResource(activity.getResources(), frame).getPixel(0, 0);
		// The saved picture has the frame's 480x640 size, not the 300x200 size of the photo.
		assertEquals(480, picture.getWidth());
		assertEquals(640, picture.getHeight());
		for (int y = 0; y < 640; y++) {
			for (int x = 0; x < 480; x++) {
				// d >= 0 inside the window; JPEG blurs the pixel on each side of its edge (d 0 and -1).
				float d = Math.min(Math.min(x - w[0], w[0] + w[2] - 1 - x), Math.min(y - w[1], w[1] + w[3] - 1 - y));
				// For a window starting at x 40, x 40 gives d 0 and x 39 gives d -1, so both are
				// skipped. x 41 must match the photo and x 38 must match the border.
				if (d > 0 || d < -1) {
					assertNear(d > 0 ? PHOTO : border, picture.getPixel(x, y));
				}
			}
		}
	}

	@Test
	public void photoFillsFrame1WindowOnScreenAndInTheSavedPicture() {
		Bitmap shown = screen();
		RectF gap = view.gapRect;
		// Screen pixels per frame pixel, taking the margin around the frame as gap.left on both
		// sides across the 480-pixel frame width.
		float scale = (view.getWidth() - 2 * gap.left) / 480;
		// Covers frame1's window, 40..440 by 40..600 in frame pixels, mapped to the screen and
		// inset by one pixel on each side so the scaled edges are left out. Inside it the drawn
		// photo must match exactly.
		for (int y = (int) (gap.top + 40 * scale) + 1; y < gap.top + 600 * scale - 1; y++) {
			for (int x = (int) (gap.left + 40 * scale) + 1; x < gap.left + 440 * scale - 1; x++) {
				assertEquals(PHOTO, shown.getPixel(x, y));
			}
		}
		assertFramed(save(), R.drawable.frame1, Constant.cordinates[0]);
		// Saving inserts a MediaStore row whose _data column holds the saved file's path.
		ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(TestFiles.saved()[0].getPath(), row.getContentValues().getAsString("_data"));
	}

	@Test
	public void frameTilePutsThePhotoUnderThatFrame() {
		((LinearLayout) activity.findViewById(R.id.containerCollages)).getChildAt(10).performClick();
		TestFiles.settle();
		assertTrue(BitmapFactory.decodeResource(activity.getResources(), Constant.items[10]).sameAs(view.getBitmap()));
		// Changing the frame leaves the photo as the only image.
		assertEquals(1, view.getImages().size());
		assertFramed(save(), Constant.items[10], Constant.cordinates[10]);
	}

	@Test
	public void stickerIsLaidOverPhotoAndFrame() {
		((GridView) activity.findViewById(R.id.gridViewStickers)).performItemClick(null, 0, 0);
		Image sticker = (Image) view.getImages().get(1);
		assertTrue(sticker.isSticker());
		// Reference colour taken at pixel (48, 48) of the sticker resource, then looked for on
		// screen and in the saved picture.
		int red = BitmapFactory.decodeResource(activity.getResources(), R.drawable.s1).getPixel(48, 48);
		// Drag it to the left edge of the screen, so part of it lies over the frame's border.
		long now = SystemClock.uptimeMillis();
		float x = sticker.getCenterX(), y = sticker.getCenterY();
		// Drags the sticker from its centre to x 40 over 600 ms, so its left part reaches screen x
		// 20 at the same height.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 40, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 40, y, 0));
		assertEquals(red, screen().getPixel(20, (int) y));
		// Screen (20, y) is (30, 320) in the frame's pixels, on frame1's left border.
		assertNear(red, save().getPixel(30, 320));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void textTakesTheChosenColourFontAndSize() {
		click(R.id.buttonAddText);
		((EditText) activity.findViewById(R.id.editText)).setText("OK");
		// imageButton3 selects the colour that text.color must then hold, 0xFF08F810.
		click(R.id.imageButton3);
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinnerFontSize)).setSelection(3);
		click(R.id.buttonDone);
		assertEquals(View.GONE, activity.findViewById(R.id.includeaddtext).getVisibility());
		TextObject text = (TextObject) view.getImages().get(1);
		Resources res = activity.getResources();
		assertEquals("OK", text.text);
		assertEquals(0xFF08F810, text.color);
		assertEquals(res.getStringArray(R.array.font_path)[1], text.getFont());
		// fontSize[3] is 48, at the density 1.5 of hdpi
		assertEquals(48 * 1.5f, text.getPaint().getTextSize(), 0);
		Bitmap saved = save();
		int green = 0;
		// Counts every pixel of the saved picture whose green is above 200. More than 100 such
		// pixels are taken as the text having been drawn into the file.
		for (int i = 0; i < saved.getWidth() * saved.getHeight(); i++) {
			green += Color.green(saved.getPixel(i % saved.getWidth(), i / saved.getWidth())) > 200 ? 1 : 0;
		}
		assertTrue(green > 100);
	}

	@Test
	public void emptyTextAddsNothingVisible() {
		click(R.id.buttonAddText);
		// Done with no text typed must leave the screen the same as before, and must not close the
		// activity.
		Bitmap before = screen();
		click(R.id.buttonDone);
		assertTrue(before.sameAs(screen()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void eachFilterRepaintsThePhotoFromTheOriginal() {
		TestFiles.runTasksInline();
		Image photo = (Image) view.getImages().get(0);
		// A touch on the photo puts it after a sticker on the canvas; the filters still take the photo.
		((GridView) activity.findViewById(R.id.gridViewStickers)).performItemClick(null, 0, 0);
		Bitmap sticker = ((Image) view.getImages().get(1)).getBitmap();
		long now = SystemClock.uptimeMillis();
		// A tap at (40, 60), away from the sticker at the centre, lands on the photo. It moves the
		// photo to index 1 and the sticker to index 0, as the assertSame checks on both sides
		// show.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 60, 0));
		assertSame(photo, view.getImages().get(1));
		int c = photo.getBitmap().getPixel(0, 0), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		// Grey level of the photo's first pixel. For r 32, g 96, b 160 this is 6.816 + 68.64 +
		// 11.52 = 86.976.
		float l = .213f * r + .715f * g + .072f * b;
		// Expected results are a warm tint (l, .85l, .6l), grey, red and green halved, and red and
		// blue halved. For the example pixel these give (86, 73, 52), (86, 86, 86), (16, 48, 160)
		// and (16, 96, 80).
		float[][] want = { { l, l * .85f, l * .6f }, { l, l, l }, { r / 2f, g / 2f, b }, { r / 2f, g, b / 2f } };
		int[] filters = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
		// Every expected value comes from the one pixel read before the loop, so each filter must
		// start again from the original instead of stacking on the previous result.
		for (int i = 0; i < 4; i++) {
			click(R.id.buttonFilter);
			click(filters[i]);
			assertNear(Color.rgb((int) want[i][0], (int) want[i][1], (int) want[i][2]), photo.getBitmap().getPixel(0, 0));
		}
		assertSame(sticker, ((Image) view.getImages().get(0)).getBitmap());
	}

	@Test
	public void shareSendsTheSavedPicture() throws Exception {
		TestFiles.keepStorage();
		click(R.id.buttonShare);
		TestFiles.assertShares(shadowOf(activity).getNextStartedActivity(), TestFiles.saved()[0]);
	}

	@Test
	public void backClosesTheOpenPanelBeforeLeaving() {
		// The first back press only hides the open sticker panel. The second one finishes the
		// activity.
		click(R.id.buttonStickers);
		View panel = activity.findViewById(R.id.includeStickers);
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.onBackPressed();
		TestFiles.settle();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

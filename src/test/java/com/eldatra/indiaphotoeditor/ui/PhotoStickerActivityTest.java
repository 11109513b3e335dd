/*
 * Opens PhotoStickerActivity on a small one-colour photo and works through its panels. A sticker
 * and a styled text are added and saved, two filters are applied one after the other, and share
 * saves and sends a file. Saving writes at the photo's own 100 x 235 size, so screen positions are
 * halved and shifted by the 60 px side gap.
 */
package com.eldatra.indiaphotoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoStickerActivityTest {

	private PhotoStickerActivity activity;
	private StickerView view;
	private String photo;

	@Before
	public void setUp() throws Exception {
		// Emptying the folder first makes saved() list only what this test writes.
		TestFiles.clearSaved();
		// Taller than the 320 x 470 screen, so it shows 200 px wide between 60 px side gaps
		photo = TestFiles.photo("photo.jpg", 100, 235, 0xFFC08040);
		activity = Robolectric.buildActivity(PhotoStickerActivity.class,
				new Intent().putExtra("inputpath", photo)).setup().get();
		view = (StickerView) activity.findViewById(R.id.sticker);
	}

	// Adds the first grid sticker and a green text of the second font at the last size
	private void addStickerAndText() {
		activity.findViewById(R.id.buttonStickers).performClick();
		// Each panel opens with an animation, and settling lets it finish before its views are
		// used.
		TestFiles.settle();
		((GridView) activity.findViewById(R.id.gridViewStickers)).performItemClick(null, 0, 0);
		activity.findViewById(R.id.buttonAddText).performClick();
		TestFiles.settle();
		((EditText) activity.findViewById(R.id.editText)).setText("HHH");
		activity.findViewById(R.id.imageButton3).performClick();
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinnerFontSize)).setSelection(3);
		activity.findViewById(R.id.buttonDone).performClick();
		TestFiles.settle();
	}

	@Test
	public void stickerAndTextLandAsChosenAndSaveDrawsThemOnThePhoto() {
		// The canvas holds the photo at full resolution, not scaled to the screen.
		assertTrue(view.getBitmap().sameAs(BitmapFactory.decodeFile(photo)));
		addStickerAndText();
		Image sticker = (Image) view.getImages().get(0);
		// The sticker lands as a 96 px square starting at (32, 141), so its centre is (80, 189).
		assertEquals(32, sticker.getMinX(), 0.01);
		assertEquals(141, sticker.getMinY(), 0.01);
		assertEquals(96, sticker.getMaxX() - sticker.getMinX(), 0.01);
		assertEquals(96, sticker.getMaxY() - sticker.getMinY(), 0.01);
		TextObject text = (TextObject) view.getImages().get(1);
		assertEquals("HHH", text.text);
		assertEquals(0xFF08F810, text.color);
		assertEquals(activity.getResources().getStringArray(R.array.font_path)[1], text.getFont());
		assertEquals(48, text.getPaint().getTextSize(), 0);
		// The frame that the screen shows; Robolectric draws none by itself
		view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

		activity.findViewById(R.id.buttonSave).performClick();
		File[] saved = TestFiles.saved();
		// There is exactly one file, because the folder was emptied in setUp.
		assertEquals(1, saved.length);
		Bitmap out = TestFiles.decode(saved[0]);
		assertEquals(100, out.getWidth());
		assertEquals(235, out.getHeight());
		// Screen (x, y) is ((x - 60) / 2, y / 2) in the photo: the sticker's centre (80, 189) is red
		int red = out.getPixel(10, 94);
		assertTrue(Color.red(red) > 200 && Color.green(red) < 80);
		int green = 0;
		// The text's screen bounds are mapped into photo pixels the same way, with x capped at the
		// photo width of 100.
		for (int x = (int) (text.getMinX() - 60) / 2; x < Math.min(100, (text.getMaxX() - 60) / 2); x++) {
			for (int y = (int) text.getMinY() / 2; y < text.getMaxY() / 2; y++) {
				int c = out.getPixel(x, y);
				// A pixel counts as text ink when its green is above 200 and its red below 100,
				// far from the photo's orange.
				green += Color.green(c) > 200 && Color.red(c) < 100 ? 1 : 0;
			}
		}
		// More than 20 such pixels show that the text was drawn onto the photo.
		assertTrue(green > 20);
		ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(saved[0].getPath(), row.getContentValues().getAsString("_data"));
	}

	@Test
	public void filtersRepaintTheWholePhotoEachOnTheLast() {
		// Filters run as AsyncTasks, and running them inline lets settle deliver their results.
		TestFiles.runTasksInline();
		activity.findViewById(R.id.buttonFilter).performClick();
		TestFiles.settle();
		// The tile clicked here must turn the photo grey, so every pixel must end with equal red,
		// green and blue.
		activity.findViewById(R.id.imageView2).performClick();
		TestFiles.settle();
		Bitmap gray = view.getBitmap();
		int[] pixels = new int[100 * 235];
		gray.getPixels(pixels, 0, 100, 0, 0, 100, 235);
		for (int c : pixels) {
			assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
		}
		// onFilterClick is called directly, with index 3.
		activity.onFilterClick(3);
		TestFiles.settle();
		// Blue halves red and green: of the grey, not of the orange photo
		int c = view.getBitmap().getPixel(50, 100);
		// The tolerance of 1 allows for rounding when a channel is halved.
		assertEquals(Color.red(gray.getPixel(50, 100)) / 2, Color.red(c), 1);
		assertEquals(Color.red(c), Color.green(c));
		assertEquals(Color.blue(gray.getPixel(50, 100)), Color.blue(c));
	}

	@Test
	public void shareSavesAndSendsTheFile() throws Exception {
		TestFiles.keepStorage();
		// Sharing saves first, then sends that file through a chooser.
		activity.findViewById(R.id.buttonShare).performClick();
		File[] saved = TestFiles.saved();
		assertEquals(1, saved.length);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		TestFiles.assertShares(chooser, saved[0]);
	}
}

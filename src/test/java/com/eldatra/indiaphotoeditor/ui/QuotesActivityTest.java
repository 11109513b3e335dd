/*
 * Drives QuotesActivity, which puts text and quotes on a frame rather than on a picked photo,
 * through its panels, its canvas and its save and share buttons. click settles after each press so
 * panel animations and posted work can finish. diff and ink compare colours loosely, so JPEG loss
 * and antialiasing do not break the checks. Each test starts from an empty save folder and a
 * settled activity.
 */
package com.eldatra.indiaphotoeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.eldatra.indiaphotoeditor.FontUtils;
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
public class QuotesActivityTest {

	private QuotesActivity activity;

	@Before
	public void start() {
		TestFiles.clearSaved();
		activity = Robolectric.buildActivity(QuotesActivity.class).setup().get();
		// Settling lets the first frame load before its pixels are read.
		TestFiles.settle();
	}

	private View find(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		find(id).performClick();
		TestFiles.settle();
	}

	private void touch(int id, float x, float y) {
		// Only a press is sent, at event time 0, so the colour picker's views must respond to the
		// press alone for the colour checks to pass.
		find(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private StickerView canvas() {
		return (StickerView) find(R.id.sticker);
	}

	private static int diff(int a, int b) {
		// This is the sum of the four channel differences, from 0 to 1020; 0xFFE67373 against
		// 0xFFE07070 gives 0 + 6 + 3 + 3 = 12, under the threshold of 16 the tests use.
		return Math.abs(Color.alpha(a) - Color.alpha(b)) + Math.abs(Color.red(a) - Color.red(b))
				+ Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
	}

	// Pixels of the rows top to bottom that are far from the top left one.
	private static int ink(Bitmap bitmap, int top, int bottom) {
		int count = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// The top left pixel stands for the background, and a difference over 60 counts as
				// ink.
				if (diff(bitmap.getPixel(0, 0), bitmap.getPixel(x, y)) > 60) {
					count++;
				}
			}
		}
		return count;
	}

	private void addQuote() {
		click(R.id.buttonAddQuotes);
		((ListView) find(R.id.listQuotes)).performItemClick(null, 0, 0);
		TestFiles.settle();
		click(R.id.imageButtonAddQuoteDone);
	}

	@Test
	public void canvasShowsTheFirstFrameAndATileSetsItsFrame() {
		// At start, the canvas shows the first frame's colour in its top left corner.
		assertTrue(diff(0xFFE67373, canvas().getBitmap().getPixel(0, 0)) < 16);
		((ViewGroup) find(R.id.containerCollages)).getChildAt(4).performClick();
		TestFiles.settle();
		assertTrue(diff(0xFFA1E673, canvas().getBitmap().getPixel(0, 0)) < 16);
		assertEquals(View.GONE, find(R.id.includeCollages).getVisibility());
		// The text panel shows the chosen frame behind the text
		click(R.id.buttonAddText);
		assertTrue(diff(0xFFA1E673, ((BitmapDrawable) find(R.id.layouteditTextBg).getBackground()).getBitmap().getPixel(0, 0)) < 16);
	}

	@Test
	public void typedTextPreviewsInTheChosenFontAndColourAndDoneAddsIt() {
		click(R.id.buttonAddText);
		EditText input = (EditText) find(R.id.editTextInput);
		input.setText("Hello");
		String[] fonts = activity.getResources().getStringArray(R.array.font_path);
		// assertSame needs the font helper to return one typeface object per path.
		assertSame(FontUtils.getTypeface(activity, fonts[0]), input.getTypeface());
		click(R.id.textViewFont);
		((ListView) find(R.id.listFonts)).performItemClick(null, 1, 1);
		assertSame(FontUtils.getTypeface(activity, fonts[1]), input.getTypeface());
		click(R.id.textViewColor);
		// From white: x 112.5 and y 37.5 of the 150 px square give saturation and value 0.75
		touch(R.id.ambilwarna_viewSatBri, 112.5f, 37.5f);
		assertEquals(Color.HSVToColor(new float[] { 0, .75f, .75f }), input.getCurrentTextColor());
		// y 37.5 of the 150 px bar gives hue 270
		touch(R.id.ambilwarna_viewHue, 10, 37.5f);
		assertEquals(Color.HSVToColor(new float[] { 270, .75f, .75f }), input.getCurrentTextColor());
		// Done turns the preview into a text object on the canvas with the same text and colour,
		// and hides the panel.
		click(R.id.imageButtonAddTextDone);
		TextObject text = (TextObject) canvas().getImages().get(0);
		assertEquals("Hello", text.text);
		assertEquals(Color.HSVToColor(new float[] { 270, .75f, .75f }), text.color);
		assertEquals(View.GONE, find(R.id.includeaddtext).getVisibility());
	}

	@Test
	public void doubleTapOnTheTextKeepsTheCanvas() {
		click(R.id.buttonAddText);
		((EditText) find(R.id.editTextInput)).setText("Hello");
		click(R.id.imageButtonAddTextDone);
		TextObject text = (TextObject) canvas().getImages().get(0);
		float x = text.getCenterX(), y = text.getCenterY();
		long now = SystemClock.uptimeMillis();
		// Two presses within the double-tap timeout; no tap listener is set on the quotes canvas
		for (long t : new long[] { now, now + 100 }) {
			canvas().dispatchTouchEvent(MotionEvent.obtain(now, t, MotionEvent.ACTION_DOWN, x, y, 0));
			canvas().dispatchTouchEvent(MotionEvent.obtain(now, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		}
		// The same single text object must remain after the double tap.
		assertEquals(1, canvas().getImages().size());
		assertSame(text, canvas().getImages().get(0));
	}

	@Test
	public void pickedQuoteIsDrawnWrappedIntoASticker() {
		addQuote();
		String quote = activity.getResources().getStringArray(R.array.quotes)[0];
		// The picked quote also fills the quote panel's input.
		assertEquals(quote, ((EditText) find(R.id.editTextInputAddQuotes)).getText().toString());
		Image sticker = (Image) canvas().getImages().get(0);
		// The quote arrives as a sticker image, not as a text object.
		assertTrue(sticker.isSticker());
		// The long quote takes a first line and a second one below it
		assertTrue(ink(sticker.getBitmap(), 10, 34) > 0);
		assertTrue(ink(sticker.getBitmap(), 40, 60) > 0);
	}

	@Test
	public void saveWritesTheFrameWithTextAndQuoteAndShareSendsIt() throws Exception {
		TestFiles.keepStorage();
		click(R.id.buttonAddText);
		((EditText) find(R.id.editTextInput)).setText("Hello");
		click(R.id.imageButtonAddTextDone);
		addQuote();
		click(R.id.buttonSave);
		File[] saved = TestFiles.saved();
		assertEquals(1, saved.length);
		Bitmap picture = TestFiles.decode(saved[0]);
		// The saved picture is a 480 px square with the first frame's colour in the corner.
		assertEquals(480, picture.getWidth());
		assertEquals(480, picture.getHeight());
		assertTrue(diff(0xFFE67373, picture.getPixel(0, 0)) < 16);
		// The quote's lines above, the text below
		assertTrue(ink(picture, 150, 200) > 0);
		assertTrue(ink(picture, 220, 270) > 0);
		// As in the other editors, saving registers the file with the media store.
		ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(saved[0].getPath(), row.getContentValues().getAsString("_data"));
		click(R.id.buttonShare);
		// Sharing saves a second picture, so two files now exist.
		File[] both = TestFiles.saved();
		assertEquals(2, both.length);
		// listFiles guarantees no order, so the shared file is taken as the one that is not the
		// first save.
		File shared = both[0].equals(saved[0]) ? both[1] : both[0];
		TestFiles.assertShares(shadowOf(activity).getNextStartedActivity(), shared);
	}

	@Test
	public void backClosesTheOpenPanelBeforeTheActivity() {
		click(R.id.buttonAddText);
		// The first back press only closes the text panel.
		activity.onBackPressed();
		TestFiles.settle();
		assertEquals(View.GONE, find(R.id.includeaddtext).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// With no panel open, back finishes the activity.
		assertTrue(activity.isFinishing());
	}
}

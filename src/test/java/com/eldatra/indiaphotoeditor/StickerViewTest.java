/*
 * Drives StickerView with synthetic touch events under Robolectric and checks where stickers and
 * text end up. A 320 x 470 blue photo is the canvas. The sticker helper adds a 100 x 100 image at
 * a chosen centre, touch builds one- or two-finger events, and drag plays a down, two moves and an
 * up 10 ms apart. The tests cover one-finger moves, two-finger scaling and turning, stacking order
 * with the tap listener, freehand strokes, and redrawing after the bitmap changes.
 */
package com.eldatra.indiaphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

	private Activity activity;
	private StickerView view;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Setting the view as content makes it take the activity's size once layout runs.
		view = new StickerView(activity);
		activity.setContentView(view);
		view.setBitmap(TestFiles.decode(new File(TestFiles.photo("canvas.jpg", 320, 470, Color.BLUE))));
	}

	// A 100 x 100 sticker centred on (x, y), added as the editors add one
	private Image sticker(float x, float y) {
		// A blank bitmap is enough, because the tests check only position, scale and angle, not
		// what the sticker shows.
		Image image = new Image(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), activity.getResources());
		image.setClipping(false);
		image.setSticker(true);
		view.addImage(image);
		// loadImages is called after addImage, with the rectangle the new image should fill: a 100
		// px square centred on (x, y).
		view.loadImages(activity, new RectF(x - 50, y - 50, x + 50, y + 50));
		return image;
	}

	// One event at time t; xy holds one (x, y) pair a finger
	private void touch(long t, int action, float... xy) {
		MotionEvent event;
		// Two values make a single-pointer event; anything else is read as exactly two pointers,
		// so xy must then hold four values.
		if (xy.length == 2) {
			event = MotionEvent.obtain(0, t, action, xy[0], xy[1], 0);
		} else {
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++) {
				props[i] = new MotionEvent.PointerProperties();
				// Pointer ids 0 and 1 match the array indexes, which is what the pointer-index
				// bits in the two-finger test refer to.
				props[i].id = i;
				coords[i] = new MotionEvent.PointerCoords();
				coords[i].x = xy[2 * i];
				coords[i].y = xy[2 * i + 1];
				coords[i].pressure = 1;
			}
			event = MotionEvent.obtain(0, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		}
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void drag(long t, float x, float y, float dx, float dy) {
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		// The middle move makes the drag arrive in two steps; with dx and dy both 0 the whole drag
		// is a tap at one point, which the stacking test uses.
		touch(t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(t + 30, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	@Test
	public void oneFingerDragMovesStickerOrTextAndEmptyCanvasNothing() {
		Image image = sticker(100, 100);
		TextObject text = new TextObject("Om", "", 30, Color.RED, "#FFFF0000", activity.getResources(), activity);
		view.addImage(text);
		view.loadImages(activity, new RectF(150, 300, 250, 350));
		// Grabbing at (90, 110), off the sticker's centre, and moving by (30, -20) shifts the
		// centre from (100, 100) to (130, 80). The left edge goes from 50 to 80 and the bottom
		// edge from 150 to 130.
		drag(0, 90, 110, 30, -20);
		assertEquals(130, image.getCenterX(), 0.01);
		assertEquals(80, image.getCenterY(), 0.01);
		assertEquals(80, image.getMinX(), 0.01);
		assertEquals(130, image.getMaxY(), 0.01);
		float minX = text.getMinX();
		// Each drag starts a second after the previous one, far from the quick follow-up tap that
		// the stacking test relies on.
		drag(1000, 200, 325, -40, 15);
		assertEquals(160, text.getCenterX(), 0.01);
		assertEquals(340, text.getCenterY(), 0.01);
		assertEquals(minX - 40, text.getMinX(), 0.01);
		// The point (300, 20) lies outside both objects, so this drag must leave both where they
		// are and the sticker unscaled.
		drag(2000, 300, 20, -100, 100);
		assertEquals(130, image.getCenterX(), 0.01);
		assertEquals(160, text.getCenterX(), 0.01);
		assertEquals(1, image.getScaleX(), 0);
	}

	@Test
	public void twoFingersScaleByTheirDistanceAndTurnByTheirAngle() {
		Image image = sticker(100, 100);
		touch(0, MotionEvent.ACTION_DOWN, 80, 100);
		// The second finger's index 1 goes into the action's pointer-index bits; the two fingers
		// start 40 px apart.
		touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 100, 120, 100);
		// Spreading the fingers to 80 px apart doubles their distance, so the scale becomes 2 and
		// the 100 px sticker spans 200 px.
		touch(20, MotionEvent.ACTION_MOVE, 60, 100, 140, 100);
		assertEquals(2, image.getScaleX(), 0.001);
		assertEquals(0, image.getAngle(), 0.001);
		assertEquals(200, image.getMaxX() - image.getMinX(), 0.1);
		// The distance stays 80 px but the line is now vertical, so the scale stays 2 and the
		// angle turns a quarter turn, pi / 2, around the unchanged centre.
		touch(30, MotionEvent.ACTION_MOVE, 100, 60, 100, 140);
		assertEquals(2, image.getScaleX(), 0.001);
		assertEquals(Math.PI / 2, image.getAngle(), 0.001);
		assertEquals(100, image.getCenterY(), 0.01);
		// The finger left behind drags on from where it is, without a jump
		touch(40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 60, 100, 140);
		// Finger 0, left at (100, 60), moves 10 px right, so the centre goes from (100, 100) to
		// (110, 100).
		touch(50, MotionEvent.ACTION_MOVE, 110, 60);
		assertEquals(110, image.getCenterX(), 0.01);
		assertEquals(100, image.getCenterY(), 0.01);
		assertEquals(2, image.getScaleX(), 0.001);
	}

	@Test
	public void lastTouchedIsOnTopAndASecondQuickTapReachesTheListener() {
		// The first sticker spans 50 to 150 across and the second 90 to 190, so x 120 lies in
		// both.
		Image first = sticker(100, 100);
		Image second = sticker(140, 100);
		List<Object> tapped = new ArrayList<Object>();
		view.setOnTapListener((obj, p) -> tapped.add(obj));
		// Where the two overlap the one added last is hit, until the other is touched
		drag(0, 120, 100, 0, 10);
		assertEquals(110, second.getCenterY(), 0.01);
		// A quick tap on another object is no second tap
		drag(100, 60, 100, 0, 0);
		assertSame(first, view.getImages().get(1));
		drag(2000, 120, 100, 0, 10);
		assertEquals(110, first.getCenterY(), 0.01);
		assertEquals(110, second.getCenterY(), 0.01);
		assertEquals(0, tapped.size());
		// This still tap comes 70 ms after the previous drag's up, on the same object, and reaches
		// the listener with that object.
		drag(2100, 120, 100, 0, 0);
		assertEquals(1, tapped.size());
		assertSame(first, tapped.get(0));
	}
	private Bitmap shot() {
		TestFiles.settle();
		// Settling first lets layout finish so the view has its size.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void aStrokeDrawnInDrawModeStaysOnTheRedrawnCanvas() {
		view.setDrawHandMode(true);
		view.setBrushColor(Color.RED);
		view.setBrushSize(10);
		// This is a 100 px horizontal stroke from (50, 50) to (150, 50), and pixel (100, 50) lies
		// on it.
		drag(0, 50, 50, 100, 0);
		assertEquals(1, view.getDrawPathList().size());
		assertEquals(Color.RED, shot().getPixel(100, 50));
	}

	@Test
	public void aWideBitmapAfterATallOneIsDrawnFromTheLeftEdge() {
		view.setBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
		// Drawing once with the tall bitmap lets the view lay it out before the wide one replaces
		// it.
		shot();
		Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.GREEN);
		view.setBitmap(wide);
		// Pixel x 2 of the middle row is green only if the wide bitmap is drawn starting at the
		// left edge.
		assertEquals(Color.GREEN, shot().getPixel(2, view.getHeight() / 2));
	}
}

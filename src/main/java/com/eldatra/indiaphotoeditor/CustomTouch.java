/*
 * Turns the events of one gesture into moves of the object found under the first finger: the
 * listener picks and selects it, reports its position and scale, and takes each new position back.
 * Every change in the number of fingers re-anchors the start state from the listener's current
 * values, and each move is computed from that start rather than by adding up small steps.
 * PointInfo is refilled from every event and handed to the listener; the move step reads its first
 * two fingers for span and angle. A second down on the same object within the double-tap timeout
 * also reports a double tap.
 */
package com.eldatra.indiaphotoeditor;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drags, pinch scales and two-finger rotations of the object under the
 * first finger, reported through a CommonListener.
 */
public class CustomTouch {
	// A start span below this (px) is too small to scale by; that scale is left as it was
	private static final float MIN_SPAN = 30;

	private final CommonListener listener;
	private final PointInfo point = new PointInfo();
	private final Image.PositionAndScale startPos = new Image.PositionAndScale();
	private final Image.PositionAndScale newPos = new Image.PositionAndScale();
	/**
	 * Null when the first finger hit no object; pointer and move events are then ignored until the
	 * next down.
	 */
	private Object selected;
	/**
	 * The previous first-finger down, kept for double taps; a down on empty space stores null, so
	 * tapping the object, then empty space, then the object again is no double tap.
	 */
	private Object lastDownObject;
	private long lastDownTime;
	// Finger state when the gesture (or the current number of fingers) started
	private float startX, startY, startDist, startSpanX, startSpanY, startAngle;

	public CustomTouch(CommonListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		point.set(ev, action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selected = listener.getDraggableObjectAtPoint(point);
			if (selected != null) {
				listener.selectObject(selected, point);
				if (selected == lastDownObject
						&& ev.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
					listener.onDoubleTap(selected, point);
				}
				// The start is read only after selectObject and onDoubleTap have run, so it holds
				// whatever position the listener has at that point.
				anchor();
			}
			lastDownObject = selected;
			lastDownTime = ev.getEventTime();
			break;
		// The finger count and mid point change here; re-anchoring keeps the object from jumping.
		// On a pointer up PointInfo already leaves out the lifting finger, so the new start uses
		// the fingers that stay down.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			if (selected != null) {
				anchor();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (selected != null) {
				move();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Deselection is reported even when no object was selected.
			listener.selectObject(null, point);
			selected = null;
			break;
		}
		return true;
	}

	// Takes the object's and the fingers' current state as the new start, so nothing jumps
	private void anchor() {
		listener.getPositionAndScale(selected, startPos);
		startX = point.getX();
		startY = point.getY();
		// A distance of 0 marks a one-finger start, so move skips scale and angle until a second
		// finger re-anchors.
		startDist = 0;
		if (point.getNumTouchPoints() >= 2) {
			float dx = point.xs[1] - point.xs[0];
			float dy = point.ys[1] - point.ys[0];
			// Spans are kept per axis; below MIN_SPAN an axis is not scaled, since fingers 10 px
			// apart moving to 15 px would already give 1.5 times.
			startSpanX = Math.abs(dx);
			startSpanY = Math.abs(dy);
			startDist = (float) Math.hypot(dx, dy);
			startAngle = (float) Math.atan2(dy, dx);
		}
	}

	private void move() {
		// The centre follows the fingers' mid point: start centre plus how far the mid point has
		// moved since the anchor.
		float x = startPos.x + point.getX() - startX;
		float y = startPos.y + point.getY() - startY;
		float scale = startPos.scale, scaleX = startPos.scaleX, scaleY = startPos.scaleY;
		float angle = startPos.angle;
		if (point.getNumTouchPoints() >= 2 && startDist > 0) {
			float dx = point.xs[1] - point.xs[0];
			float dy = point.ys[1] - point.ys[0];
			if (startPos.updateScale) {
				// Scale follows the finger distance, e.g. start scale 2 with fingers 100 px apart,
				// now 150 px, gives 3.
				scale = startPos.scale * (float) Math.hypot(dx, dy) / startDist;
			}
			if (startPos.updateScaleXY) {
				if (startSpanX >= MIN_SPAN) {
					scaleX = startPos.scaleX * Math.abs(dx) / startSpanX;
				}
				if (startSpanY >= MIN_SPAN) {
					scaleY = startPos.scaleY * Math.abs(dy) / startSpanY;
				}
			}
			if (startPos.updateAngle) {
				angle = startPos.angle + (float) Math.atan2(dy, dx) - startAngle;
			}
		}
		// The start's update flags are passed on unchanged, so the listener applies only the kinds
		// of change getPositionAndScale reported for this object.
		newPos.set(x, y, startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
				startPos.updateAngle, angle);
		listener.setPositionAndScale(selected, newPos, point);
	}

	public interface CommonListener {
		Object getDraggableObjectAtPoint(PointInfo p);

		void selectObject(Object obj, PointInfo p);

		void getPositionAndScale(Object obj, Image.PositionAndScale out);

		boolean setPositionAndScale(Object obj, Image.PositionAndScale newPos, PointInfo p);

		void onDoubleTap(Object obj, PointInfo p);
	}

	/**
	 * The fingers of one touch event. getX/getY give their mid point.
	 */
	public static class PointInfo {
		/**
		 * Arrays start at 10 and grow to the pointer count; only the first count entries belong to
		 * the current event.
		 */
		private float[] xs = new float[10], ys = new float[10], pressures = new float[10];
		private int count;
		private float x, y;
		private boolean down;

		// Reads the event; on ACTION_POINTER_UP the lifting pointer is left out
		void set(MotionEvent ev, int action) {
			int n = ev.getPointerCount();
			if (xs.length < n) {
				xs = new float[n];
				ys = new float[n];
				pressures = new float[n];
			}
			// Index of the pointer being lifted, or -1 so that nothing is skipped.
			int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			count = 0;
			x = 0;
			y = 0;
			for (int i = 0; i < n; i++) {
				if (i == skip) {
					continue;
				}
				xs[count] = ev.getX(i);
				ys[count] = ev.getY(i);
				pressures[count] = ev.getPressure(i);
				x += xs[count];
				y += ys[count];
				count++;
			}
			// Count is 0 only when the sole pointer is skipped; the mid point then stays at 0,0.
			if (count > 0) {
				x /= count;
				y /= count;
			}
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		/**
		 * Clones the arrays, so a later set(MotionEvent) on the source does not change this copy.
		 */
		public void set(PointInfo other) {
			xs = other.xs.clone();
			ys = other.ys.clone();
			pressures = other.pressures.clone();
			count = other.count;
			x = other.x;
			y = other.y;
			down = other.down;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return count;
		}

		public boolean isDown() {
			return down;
		}
	}
}

/*
 * Keeps the picture's transform in one Matrix, which fit rebuilds whenever the drawable or the
 * view size changes and which pinch and pan then change by post operations. Each gesture change
 * passes through applyMatrix, which centres or clamps the mapped picture bounds before installing
 * the matrix. The current scale is read back from the matrix, so the pinch limits are checked
 * against it.
 */
package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the whole picture fitted and centred; two fingers zoom about their mid point, between
 * the fitted scale and MAX_ZOOM times it, and one finger pans.
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_ZOOM = 4.f;

	private Matrix mMatrix;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * The fitted scale; stays 1 until fit finds both a drawable and a size.
	 */
	private float mMinScale = 1.f;
	private float mLastX, mLastY;

	public ZoomableImageView(Context context) {
		this(context, null);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the new scale, e.g. fitted 0.5, current 1.8 and factor 1.5 give 2.7,
				// capped to 2.0; post-scaling by target/scale about the focus reaches exactly
				// that.
				float target = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_ZOOM));
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		// Does nothing until the view has a size; onSizeChanged fits then.
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may get here before mMatrix exists; the constructor fits then.
		if (mMatrix != null) {
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole picture, e.g. view 1080x1920 and picture 4000x3000 give
		// 0.27, leaving (1920-810)/2 = 555 px above and below.
		mMinScale = Math.min(vw / dw, vh / dh);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate((vw - dw * mMinScale) / 2, (vh - dh * mMinScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Valid because the matrix only ever gets uniform scales and translations, never a
		// rotation.
		return values[Matrix.MSCALE_X];
	}

	// Centres the picture along an axis where it is smaller than the view, and otherwise keeps
	// its edges from leaving a gap.
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// Moves the mid point to size/2, e.g. 100..300 in 1000 shifts by 300 to 400..600.
			return (size - end - start) / 2;
		}
		// A picture larger than the view is pulled back so no gap shows at either edge.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Pan on from the finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger and no pinch running, so a pinch does not also drag the
			// picture.
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				applyMatrix();
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		}
		return true;
	}
}

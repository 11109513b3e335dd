package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the pager's adapter, with the current page filled. The owner
 * reports page changes through setCurrentItem; no page listener is registered here.
 */
public class CirclePageIndicator extends View {
	private static final int FILL_COLOR = 0xFFFFFFFF;
	private static final int STROKE_COLOR = 0xFFAAAAAA;

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(FILL_COLOR);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(density);
		mStrokePaint.setColor(STROKE_COLOR);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int item) {
		mCurrentPage = item;
		invalidate();
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Dots are 2r wide with a gap of r between them.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ Math.max(0, count * 3 * mRadius - mRadius));
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float rowWidth = count * 3 * mRadius - mRadius;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
		float y = getPaddingTop() + mRadius;
		// The outline is drawn inside the dot so both kinds have the same size.
		float strokeRadius = mRadius - mStrokePaint.getStrokeWidth() / 2;
		for (int i = 0; i < count; i++) {
			if (i == mCurrentPage) {
				canvas.drawCircle(x, y, mRadius, mFillPaint);
			} else {
				canvas.drawCircle(x, y, strokeRadius, mStrokePaint);
			}
			x += 3 * mRadius;
		}
	}
}

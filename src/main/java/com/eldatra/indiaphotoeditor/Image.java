package com.eldatra.indiaphotoeditor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * A photo or sticker bitmap on the canvas.
 */
public class Image extends CanvasItem {
	private Bitmap bitmap;
	// Size of the bitmap given at construction; a filtered replacement keeps this box
	private final int width, height;
	private boolean sticker;
	private boolean clipping = true;
	private boolean border;
	private RectF originalRect;
	// On-screen clip of a clipping image, from load(res, rect)
	private RectF clipRect;
	private String url;
	private int associatedButtonNo;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Image(Bitmap bitmap, Resources res) {
		this.bitmap = bitmap;
		width = bitmap != null ? bitmap.getWidth() : 0;
		height = bitmap != null ? bitmap.getHeight() : 0;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.WHITE);
	}

	/** Places the image at the centre of the display at scale 1. */
	public void load(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		centerX = dm.widthPixels / 2f;
		centerY = dm.heightPixels / 2f;
		scaleX = scaleY = 1;
	}

	/**
	 * Centres the image on rect. A clipping image is scaled to cover rect and clipped to it,
	 * any other image is scaled to fit within it.
	 */
	public void load(Resources res, RectF rect) {
		centerX = rect.centerX();
		centerY = rect.centerY();
		float sx = rect.width() / width;
		float sy = rect.height() / height;
		scaleX = scaleY = clipping ? Math.max(sx, sy) : Math.min(sx, sy);
		if (clipping) {
			clipRect = new RectF(rect);
		}
	}

	public void unload() {
		bitmap = null;
	}

	public void draw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.save();
		if (clipping && clipRect != null) {
			canvas.clipRect(clipRect);
		}
		canvas.rotate(angle * 180 / (float) Math.PI, centerX, centerY);
		RectF dst = new RectF(getMinX(), getMinY(), getMaxX(), getMaxY());
		canvas.drawBitmap(bitmap, null, dst, paint);
		if (border) {
			canvas.drawRect(dst, borderPaint);
		}
		canvas.restore();
	}

	@Override
	float boxWidth() {
		return width * scaleX;
	}

	@Override
	float boxHeight() {
		return height * scaleY;
	}

	public boolean isSticker() {
		return sticker;
	}

	public void setSticker(boolean sticker) {
		this.sticker = sticker;
	}

	public boolean isClipping() {
		return clipping;
	}

	public void setClipping(boolean clipping) {
		this.clipping = clipping;
	}

	public RectF getOriginalRect() {
		return originalRect;
	}

	public void setOriginalRect(RectF originalRect) {
		this.originalRect = originalRect;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setAssociatedButtonNo(int associatedButtonNo) {
		this.associatedButtonNo = associatedButtonNo;
	}

	public Paint getPaint() {
		return paint;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Position, scale and angle of an object, passed between CustomTouch and StickerView. The
	 * update flags say which of scale, scaleX/scaleY and angle apply.
	 */
	public static class PositionAndScale {
		float x, y;
		boolean updateScale, updateScaleXY, updateAngle;
		float scale, scaleX, scaleY, angle;

		public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.x = x;
			this.y = y;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}
	}
}

package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Text on the canvas. The box is the measured text width by the text size; the text is drawn
 * from the box's left edge with its baseline on the bottom edge.
 */
public class TextObject extends CanvasItem {
	public String text;
	public int color;
	private final String fontPath;
	private final int size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean sticker;
	private boolean isText;

	public TextObject(String text, String fontPath, int size, int color, String colorCode,
			Resources res, Context context) {
		this.text = text;
		this.fontPath = fontPath;
		this.size = size;
		this.color = color;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTypeface(FontUtils.getTypeface(context, fontPath));
		scaleChanged();
	}

	/** Centres the text on rect at scale 1; the text size stays as given. */
	public void load(Resources res, RectF rect) {
		centerX = rect.centerX();
		centerY = rect.centerY();
		scaleX = scaleY = 1;
		scaleChanged();
	}

	public void unload() {
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.rotate(angle * 180 / (float) Math.PI, centerX, centerY);
		canvas.drawText(text, getMinX(), getMaxY(), paint);
		canvas.restore();
	}

	@Override
	void scaleChanged() {
		paint.setTextSize(size * scaleY);
		paint.setTextScaleX(scaleX / scaleY);
	}

	@Override
	float boxWidth() {
		return paint.measureText(text);
	}

	@Override
	float boxHeight() {
		return paint.getTextSize();
	}

	public String getFont() {
		return fontPath;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setSticker(boolean sticker) {
		this.sticker = sticker;
	}

	public void setText(boolean isText) {
		this.isText = isText;
	}
}

package com.eldatra.indiaphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The editors' four photo filters. Each returns a new bitmap and leaves its source unchanged.
 */
public class PhotoUtil {

	/** Sepia: the grey value tinted brown. */
	public static Bitmap changeToOld(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrix tint = new ColorMatrix();
		tint.setScale(1f, 0.85f, 0.6f, 1f);
		matrix.postConcat(tint);
		return filter(src, matrix);
	}

	public static Bitmap toGray(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return filter(src, matrix);
	}

	/** Red and green halved, blue kept. */
	public static Bitmap toBlue(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(0.5f, 0.5f, 1f, 1f);
		return filter(src, matrix);
	}

	/** Red and blue halved, green kept. */
	public static Bitmap toGreen(Bitmap src) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(0.5f, 1f, 0.5f, 1f);
		return filter(src, matrix);
	}

	/**
	 * A missing picture gives null.
	 */
	private static Bitmap filter(Bitmap src, ColorMatrix matrix) {
		if (src == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(result).drawBitmap(src, 0, 0, paint);
		return result;
	}
}

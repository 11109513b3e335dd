package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes picture files to fit within a maximum size.
 */
public class ThumbnailLoader {
	private final int mMaxWidth;
	private final int mMaxHeight;

	public ThumbnailLoader(Context context, int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	/**
	 * The file is read at the largest power-of-two reduction that still covers the bounds; with
	 * fitWithin it is then scaled down to lie within them, keeping its proportions. Returns null
	 * when there is no such file or it is no picture.
	 */
	public Bitmap getBitmap(String path, boolean fitWithin) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		int sample = 1;
		while (width / (sample * 2) >= mMaxWidth && height / (sample * 2) >= mMaxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !fitWithin) {
			return bitmap;
		}
		float scale = Math.min(mMaxWidth * 1.0f / bitmap.getWidth(), mMaxHeight * 1.0f / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}

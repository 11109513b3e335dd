package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Fonts from the app's assets, by the paths of array font_path.
 */
public class FontUtils {

	/**
	 * An empty or unreadable path gives the default typeface.
	 */
	public static Typeface getTypeface(Context context, String fontPath) {
		if (fontPath == null || fontPath.length() == 0) {
			return Typeface.DEFAULT;
		}
		try {
			return Typeface.createFromAsset(context.getAssets(), fontPath);
		} catch (RuntimeException e) {
			return Typeface.DEFAULT;
		}
	}

	public static void setTypeface(Context context, TextView textView, String fontPath) {
		textView.setTypeface(getTypeface(context, fontPath));
	}
}

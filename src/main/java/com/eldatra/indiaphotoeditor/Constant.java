package com.eldatra.indiaphotoeditor;

import android.os.Environment;

import java.io.File;

/**
 * Folders and the art the editors offer.
 */
public class Constant {
	/** Where the editors save their pictures and where the creations gallery looks. */
	public static final String HINDUGODFRAMES = Environment.getExternalStorageDirectory()
			+ File.separator + "IndiaPhotoEditor";
	/** Scratch folder the editors create. */
	public static final String TEMP = HINDUGODFRAMES + File.separator + "temp";

	public static final int[] items = { R.drawable.frame1, R.drawable.frame2, R.drawable.frame3,
			R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7,
			R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11,
			R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15,
			R.drawable.frame16 };

	/** The photo window of each frame of items, in that frame's pixels: x, y, width, height. */
	public static final float[][] cordinates = { { 40, 40, 400, 560 }, { 60, 60, 360, 520 },
			{ 30, 80, 420, 480 }, { 80, 40, 320, 560 }, { 40, 120, 400, 400 },
			{ 100, 100, 280, 440 }, { 20, 20, 440, 600 }, { 60, 140, 360, 360 },
			{ 50, 50, 380, 500 }, { 120, 60, 240, 520 }, { 40, 200, 400, 400 },
			{ 70, 30, 340, 460 }, { 90, 90, 300, 300 }, { 30, 30, 420, 420 },
			{ 60, 100, 360, 480 }, { 80, 160, 320, 400 } };

	public static final int[] stickers = { R.drawable.s1, R.drawable.s2, R.drawable.s3,
			R.drawable.s4, R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9,
			R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13, R.drawable.s14,
			R.drawable.s15, R.drawable.s16, R.drawable.s17, R.drawable.s18 };

	public static final int[] blendframes = { R.drawable.blend1, R.drawable.blend2,
			R.drawable.blend3, R.drawable.blend4, R.drawable.blend5, R.drawable.blend6,
			R.drawable.blend7, R.drawable.blend8, R.drawable.blend9, R.drawable.blend10,
			R.drawable.blend11, R.drawable.blend12, R.drawable.blend13, R.drawable.blend14,
			R.drawable.blend15 };
}

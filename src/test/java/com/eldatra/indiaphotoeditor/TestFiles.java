package com.eldatra.indiaphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * What the tests share: a photo to open, the pictures the editors saved, and a settled main thread.
 */
public final class TestFiles {

	/** Writes a JPEG photo of one colour into external storage and returns its path. */
	public static String photo(String name, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file.getPath();
	}

	/** The JPEG pictures in Constant.HINDUGODFRAMES. */
	public static File[] saved() {
		File[] files = new File(Constant.HINDUGODFRAMES).listFiles((dir, name) -> name.endsWith(".jpg"));
		return files == null ? new File[0] : files;
	}

	/** Deletes every picture saved by an earlier test. */
	public static void clearSaved() {
		for (File file : saved()) {
			file.delete();
		}
	}

	public static Bitmap decode(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** Runs AsyncTasks on the calling thread, so their results land when the main thread settles. */
	public static void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Lets posted work and panel animations finish. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}

package com.eldatra.indiaphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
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

	/**
	 * Points external storage at the folder that Constant was made with, where the FileProvider
	 * roots its shares. On a device one path serves both; here each test gets a new one.
	 */
	public static void keepStorage() {
		ShadowEnvironment.setExternalStorageDirectory(new File(Constant.HINDUGODFRAMES).getParentFile().toPath());
	}

	/** Checks that a share chooser sends the JPEG file as a stream that another app can read. */
	public static void assertShares(Intent chooser, File file) throws IOException {
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream);
		assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		in.close();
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

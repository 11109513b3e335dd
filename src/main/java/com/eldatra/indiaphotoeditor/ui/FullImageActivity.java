/*
 * Shows one saved picture full screen with zooming, and lets the user share or delete it. onCreate
 * reads the file path from the "url" extra and runs LoadImage, which reads the bitmap through
 * ThumbnailLoader off the UI thread, then shows it and hides the progress layout. The share and
 * delete handlers use the same path. Share wraps it in a FileProvider content Uri. Delete asks for
 * confirmation, removes the file, closes the screen and asks the media scanner to rescan the
 * parent folder.
 */
package com.eldatra.indiaphotoeditor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldatra.indiaphotoeditor.R;
import com.eldatra.indiaphotoeditor.ThumbnailLoader;
import com.eldatra.indiaphotoeditor.ZoomableImageView;

import java.io.File;

public class FullImageActivity extends Activity implements View.OnClickListener {

	private ZoomableImageView imgZoom;
	private LinearLayout progressbar;
	private ThumbnailLoader mLoader;
	private Point point;
	private String imageurl;
	public String dstPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_fillimage);

		imgZoom = (ZoomableImageView) findViewById(R.id.imageview_full);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		point = getDisplaySize(wm.getDefaultDisplay());

		AdView adView = (AdView) findViewById(R.id.adViewfillImage);
		AdRequest request = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
		adView.loadAd(request);

		// The loader must exist before LoadImage runs, because doInBackground reads mLoader and
		// imageurl.
		mLoader = new ThumbnailLoader(FullImageActivity.this, point.x, point.y);

		imageurl = getIntent().getStringExtra("url");
		new LoadImage().execute();
	}

	@Deprecated
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	private class LoadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			// A null or empty path skips loading; onPostExecute then only hides the progress
			// layout, and the view stays empty.
			if (!TextUtils.isEmpty(imageurl)) {
				bitmap = mLoader.getBitmap(imageurl, true);
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				imgZoom.setImageBitmap(image);
			}
			progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Broadcasts a media scan request for the given path, or for the external storage root when
	 * the path is null.
	 */
	private void refreshGallery(String path) {
		File f = null;
		if (path == null) {
			f = Environment.getExternalStorageDirectory();
		} else {
			f = new File(path);
		}
		Log.e("tag", "*******refresh gallery*******");
		Log.i("tag", f.getAbsolutePath());
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(f)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	public void onClick(View v) {

		switch (v.getId()) 
		{
		case R.id.ButtonShare:
			Intent share = new Intent(Intent.ACTION_SEND);
			// imageurl is the picture's file path, shared here as a FileProvider content Uri and
			// deleted as a File.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageurl));
			share.setData(uri);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(share, "Share image using"));
			break;

		case R.id.ButtonDelete:
			showDeleteConfirmationDialog();
			break;
			
		}
	}

	private void showDeleteConfirmationDialog() {

		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete File ?")
				.setMessage("Are you sure you want to delete the file?. You will lose it permanently.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					// The screen closes whether or not the delete worked, and the toast shows only
					// on success. For a bare file name getParent() is null, so the rescan falls
					// back to the storage root.
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(imageurl);
						boolean deleted = f.delete();
						if (deleted) {
							Toast.makeText(FullImageActivity.this, "Picture is Deleted.", Toast.LENGTH_SHORT).show();
						}
						FullImageActivity.this.finish();
						
						refreshGallery(f.getParent());
					}
				}).setNegativeButton("No", null).show();
	}

}

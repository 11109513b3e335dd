/*
 * Home screen that routes to the editors, to other screens and to store listings. The three editor
 * tiles first check storage permission, then open an image picker with a request code for each
 * editor. onActivityResult resolves the picked Uri to a file path through MediaStore and starts
 * StickerActivity, BlendActivity or PhotoStickerActivity with that path under "inputpath". A
 * camera capture writes to a fixed temp_img.png, which onActivityResult reads back when the result
 * carries no data. The quotes and creations tiles open their screens directly, and two tiles open
 * store pages.
 */
package com.eldatra.indiaphotoeditor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldatra.indiaphotoeditor.R;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult matches 501 to 503, and the
	 * camera code 1, to choose the editor it opens.
	 */
	public static final int REQUEST_SELECT_SINGLE_IMAGE = 2;
	public static final int REQUEST_SCAN_FROM_CAMERA = 1;
	private static final int REQUEST_SELECT_SINGLE_IMAGE_FRAME = 501;
	private static final int REQUEST_SELECT_SINGLE_IMAGE_BLEND = 502;
	private static final int REQUEST_SELECT_SINGLE_IMAGE_STICKER = 503;

	private static final String TAG = "ShriGanesha";
	private TextView textViewphotoframes, textViewGod, textViewQuotesonPhoto,
			textViewYourCreation, textViewFlower;
	private TextView textViewblendphoto, textViewYourStickeronPhoto;

	/**
	 * Last resolved input path; it is kept across results and overwritten by each successful pick
	 * or capture.
	 */
	private String galleryImageFilePath=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		textViewphotoframes = (TextView) findViewById(R.id.textViewphotoframes);
		textViewblendphoto = (TextView) findViewById(R.id.textViewblendphoto);
		textViewYourStickeronPhoto = (TextView) findViewById(R.id.textViewYourStickeronPhoto);
		textViewQuotesonPhoto = (TextView) findViewById(R.id.textViewQuotesonPhoto);
		textViewYourCreation = (TextView) findViewById(R.id.textViewYourCreation);
		textViewGod = (TextView) findViewById(R.id.textViewGod);
		textViewFlower = (TextView) findViewById(R.id.textViewflower);

		textViewGod.setOnClickListener(this);
		textViewFlower.setOnClickListener(this);
		textViewblendphoto.setOnClickListener(this);
		textViewphotoframes.setOnClickListener(this);
		textViewYourStickeronPhoto.setOnClickListener(this);
		textViewQuotesonPhoto.setOnClickListener(this);
		textViewYourCreation.setOnClickListener(this);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder()
				.setRequestAgent("android_studio:ad_template").build();
		adView.loadAd(request);

		// Asks for storage permission at launch, so later tile clicks usually find it already
		// granted.
		isStoragePermissionGranted();

	}

	/**
	 * Check permission For Android Api 23 and above
	 */
	public boolean isStoragePermissionGranted() {
		// On API 23 and above without the grant, this starts the system request with code 1 and
		// returns false, so the calling tile does nothing until it is tapped again after the user
		// allows access.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Log.v(TAG, "Permission is granted");
				return true;
			} else {

				Log.v(TAG, "Permission is revoked");
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								1);
				return false;
			}
		} else { // permission is automatically granted on sdk<23 upon
					// installation
			Log.v(TAG, "Permission is granted");
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only logs the outcome; nothing repeats the action the user tapped.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.v(TAG, "Permission: " + permissions[0] + "was "
					+ grantResults[0]);
		}
	}

	/**
	 * Enable user to click on rate us button of multiple times to initiate
	 * playstore
	 */

	public void onRateClick(String appname) {
		// A market: Uri opens the store page for the given package id; the flags start it as a new
		// document and task with no history entry.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appname));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);
	}

	public void onShareClick() {

	   	// Shares a plain-text store link built from this app's own package name.
	   	String shareBody = "I found this awesome app on playstore, Flower Photo Frames  https://play.google.com/store/apps/details?id=" + getPackageName();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "How do you want to share?"));

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.textViewphotoframes:
			if (isStoragePermissionGranted())
				onClickGallaryBtn(null, REQUEST_SELECT_SINGLE_IMAGE_FRAME);
			break;

		case R.id.textViewblendphoto:

			if (isStoragePermissionGranted())
				onClickGallaryBtn(null, REQUEST_SELECT_SINGLE_IMAGE_BLEND);
			break;

		case R.id.textViewYourStickeronPhoto:
			if (isStoragePermissionGranted())
				onClickGallaryBtn(null, REQUEST_SELECT_SINGLE_IMAGE_STICKER);
			break;

		case R.id.textViewQuotesonPhoto:
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, QuotesActivity.class);
			startActivity(intent);
			break;

		case R.id.textViewYourCreation:
			intent = new Intent();
			intent.setClass(MainActivity.this, YourCreationActivity.class);
			startActivity(intent);
			break;

		case R.id.textViewGod:
			onRateClick("com.mobielite.hindugodframes");
			break;

		case R.id.textViewflower:
			onRateClick("com.mobielite.flowerphotoframe");
			break;

		}
	}

	public void onClickCatureBtn(View view) {
		Intent cameraIntent = new Intent();
		cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		Log.d("HomeScreen", "scanFromCamera");
		// The camera writes to this fixed file, and onActivityResult falls back to the same path
		// when the result has no data, so the two paths must stay in sync. The empty file is
		// created first if it is missing, and an error there is only printed.
		String filePath = Environment.getExternalStorageDirectory()
				+ File.separator + "temp_img.png";
		File file = new File(filePath);
		try {
			if (!file.exists())
				file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(cameraIntent, REQUEST_SCAN_FROM_CAMERA);

	}

	/**
	 * index becomes the request code that onActivityResult maps to an editor.
	 */
	public void onClickGallaryBtn(View view, int index) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			try {
					if(data != null){

					// Resolves the picked content Uri to a file path by reading the DATA column of
					// the first row; a null cursor throws, and the outer catch turns that into a
					// toast.
					Uri captureuri = data.getData();
					String[] filePathColumn = { MediaStore.MediaColumns.DATA };
					Cursor cursor = getContentResolver().query(captureuri,
							filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

						galleryImageFilePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
				}
				else{
					// A result without data is taken to be a camera capture into temp_img.png.
					galleryImageFilePath = Environment.getExternalStorageDirectory()+ File.separator + "temp_img.png";
				}

				if(galleryImageFilePath != null){
					Intent intent = new Intent();

					// Each editor gets the path under "inputpath"; a camera capture opens the frames
					// editor.
					if(requestCode == REQUEST_SELECT_SINGLE_IMAGE_FRAME || requestCode == REQUEST_SCAN_FROM_CAMERA){
						intent.setClass(MainActivity.this, StickerActivity.class);
					}
					else if(requestCode == REQUEST_SELECT_SINGLE_IMAGE_BLEND){
						intent.setClass(MainActivity.this, BlendActivity.class);
					}
					else if(requestCode == REQUEST_SELECT_SINGLE_IMAGE_STICKER){
						intent.setClass(MainActivity.this, PhotoStickerActivity.class);
					}

					intent.putExtra("inputpath", galleryImageFilePath);
					startActivity(intent);
				}
			} catch (Exception e) {
				// Any failure while resolving the path or starting the editor ends here with a
				// toast, and no editor opens.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Cannot open the picture", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Shows the .jpg pictures of one folder as a grid, newest first, and opens a tapped one full
 * screen. onCreate wires up the grid, its click handler and a banner ad. onResume refills the
 * shared imagePaths list in place through loadImagePaths and then tells the adapter, which reads
 * that same list for its count, items and thumbnails. Because the list changes only in onResume, a
 * tapped position indexes the path shown at that position.
 */
package com.eldatra.indiaphotoeditor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldatra.indiaphotoeditor.Constant;
import com.eldatra.indiaphotoeditor.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the pictures the editors saved in Constant.HINDUGODFRAMES, newest first. Tapping one
 * opens it in FullImageActivity.
 */
public class YourCreationActivity extends BaseActivity {

	private GridView gridView;
	private GalleryAdapter adapter;
	/**
	 * The list is final and is refilled in place, so the adapter, which reads it directly, needs
	 * only notifyDataSetChanged after a reload.
	 */
	private final List<String> imagePaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// The loader held by the base activity is set up once with defaults, and setup is skipped
		// while one is already in place.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		gridView = (GridView) findViewById(R.id.gridview);
		// The adapter starts out empty here; onResume runs after onCreate and fills the list.
		adapter = new GalleryAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(YourCreationActivity.this, FullImageActivity.class);
				// The extra named "url" carries an absolute file path.
				intent.putExtra("url", imagePaths.get(position));
				startActivity(intent);
			}
		});

		AdView adView = (AdView) findViewById(R.id.adViewGallery);
		AdRequest request = new AdRequest.Builder()
				.setRequestAgent("android_studio:ad_template").build();
		adView.loadAd(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again each time, so a picture deleted in FullImageActivity is gone on return.
		loadImagePaths();
		adapter.notifyDataSetChanged();
	}

	private void loadImagePaths() {
		// Clearing first makes a reload replace the earlier list rather than add to it.
		imagePaths.clear();
		File[] files = new File(Constant.HINDUGODFRAMES).listFiles();
		// A missing folder gives null and so an empty grid.
		if (files == null) {
			return;
		}
		List<File> images = new ArrayList<File>();
		for (File f : files) {
			// The suffix test is case-sensitive, so a name ending in ".JPG" is left out, and so
			// are folders.
			if (f.isFile() && f.getName().endsWith(".jpg")) {
				images.add(f);
			}
		}
		// Newest first; pictures saved in the same instant fall back to the name, descending.
		Collections.sort(images, new Comparator<File>() {
			public int compare(File a, File b) {
				long ta = a.lastModified(), tb = b.lastModified();
				if (ta != tb) {
					// Returning 1 when a is older puts a after b; for a modified at 2000 and b at
					// 1000 the result is -1, so a comes first.
					return ta < tb ? 1 : -1;
				}
				return b.getName().compareTo(a.getName());
			}
		});
		for (File f : images) {
			imagePaths.add(f.getAbsolutePath());
		}
	}

	private class GalleryAdapter extends BaseAdapter {

		public int getCount() {
			return imagePaths.size();
		}

		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		public long getItemId(int position) {
			// Row ids are positions, so they shift whenever the list is reloaded.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				// The cast needs the root of the row layout to be an ImageView; a recycled view is
				// reused as it is.
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.row_gallery_item, parent, false);
			}
			imageLoader.displayImage("file://" + imagePaths.get(position), imageView);
			return imageView;
		}
	}
}

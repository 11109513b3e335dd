/*
 * Lets the user lay a picked photo over one of a set of bundled frame images, then save or share
 * the blend as a JPEG. onCreate reads the photo path from the "inputpath" extra and shows the
 * photo in a square view, sized to the screen width, over a ViewPager of frame drawables. It also
 * wires a seek bar to the photo's opacity. The pager listener keeps mPositionSelected up to date,
 * and at click time save() reads that frame and the seek bar's progress, composes them on a canvas
 * and hands the bitmap to saveOutput. The share branch turns the path that saveOutput returns into
 * a content Uri. Banner and interstitial ads load alongside.
 */
package com.eldatra.indiaphotoeditor.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.eldatra.indiaphotoeditor.CirclePageIndicator;
import com.eldatra.indiaphotoeditor.Constant;
import com.eldatra.indiaphotoeditor.ExifUtil;
import com.eldatra.indiaphotoeditor.R;
import com.eldatra.indiaphotoeditor.ThumbnailLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BlendActivity extends Activity implements View.OnClickListener{
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	
	/**
	 * Index of the frame page last selected; it starts at 0, matching the indicator's first item,
	 * and only onPageSelected changes it.
	 */
	private int mPositionSelected;
	private ImageView imageViewUserPhoto;
	/**
	 * Photo shown over the pager; save() draws this bitmap with its own paint alpha taken from the
	 * seek bar, not the view's alpha.
	 */
	private Bitmap UserBitmap = null;
	
	private RelativeLayout layoutViewPagerContainer;
	private AdapterPager adapter;
	private ThumbnailLoader mLoader = null;
	
	private SeekBar  seekBar;
	private LinearLayout layoutSeekBarOpacity;
	
	/**
	 * Screen size in pixels from getDisplaySize; x sizes the square views, and both values go to
	 * ThumbnailLoader.
	 */
	private Point point;
	
	private InterstitialAd mInterstitialAd;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blend);
		
	   mPager = (ViewPager) findViewById(R.id.pager);
	   layoutViewPagerContainer = (RelativeLayout) findViewById(R.id.layoutViewPagerContainer);
	   imageViewUserPhoto = (ImageView) findViewById(R.id.imageViewUserPhoto);
		
	   adapter = new AdapterPager(BlendActivity.this, Constant.blendframes);
		mPager.setAdapter(adapter);
		
		AdView adView = (AdView) findViewById(R.id.adViewBlendView);
		AdRequest request = new AdRequest.Builder()
				.setRequestAgent("android_studio:ad_template").build();
		adView.loadAd(request);
		
		mInterstitialAd = newInterstitialAd();
        loadInterstitial();
		
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		
		mIndicator.setCurrentItem(0);
		mPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
					public void onPageScrollStateChanged(int state) {
					}
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					public void onPageSelected(int position) {
						mPositionSelected = position;
						mIndicator.setCurrentItem(position);
					}
		});
		
		 WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		 point = getDisplaySize(wm.getDefaultDisplay());
		 
		 // The photo, the pager container and the pager are each made square at the screen width
		 // (for example 1080 by 1080 on a 1080-pixel-wide screen), so the photo lies exactly over
		 // the frame pages.
		 ViewGroup.LayoutParams layoutParams = imageViewUserPhoto.getLayoutParams();
	     layoutParams.width = point.x;
	     layoutParams.height = point.x;
	     imageViewUserPhoto.setLayoutParams(layoutParams);
	     
	     ViewGroup.LayoutParams layoutParam = layoutViewPagerContainer.getLayoutParams();
	     layoutParam.width = point.x;
	     layoutParam.height = point.x;
	     layoutViewPagerContainer.setLayoutParams(layoutParam);
	     
	     ViewGroup.LayoutParams layoutpager = mPager.getLayoutParams();
	     layoutpager.width = point.x;
	     layoutpager.height = point.x;
	     
	     mPager.setLayoutParams(layoutpager);
	     
	     
	     seekBar = (SeekBar) findViewById(R.id.seekBar);
	     
	     layoutSeekBarOpacity = (LinearLayout) findViewById(R.id.layoutSeekBarOpacity);
        
        layoutSeekBarOpacity.setVisibility(View.VISIBLE);
		 
		 //change the alpha value of image on the basis of seekbar position
	     seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
				
				if(fromUser){
					layoutSeekBarOpacity.setVisibility(View.VISIBLE);
					// Maps progress to a view alpha by dividing by 250, so progress 125 gives 0.5;
					// save() uses the raw progress as a 0..255 paint alpha, where 125 is about
					// 49%.
					float alpha = progress * 1.0f / 250;
						// Newer platforms take the float alpha; otherwise the raw progress goes to
						// the integer setAlpha overload.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
							imageViewUserPhoto.setAlpha(alpha);
						}
						else {
							imageViewUserPhoto.setAlpha(progress);
						}
					}
				}
		});
	     
	    
		// The path comes from MainActivity under "inputpath"; if the intent has no extras bundle,
		// this line throws.
		url = getIntent().getExtras().getString("inputpath");
		mLoader = new ThumbnailLoader(BlendActivity.this, point.x, point.y);
		// Loads the photo through a ThumbnailLoader built with the screen size, then passes it
		// with the same path to ExifUtil.rotateBitmap before showing it.
		Bitmap b = mLoader.getBitmap(url, true);
		b = ExifUtil.rotateBitmap(url, b);
	 	UserBitmap = b;
	 	imageViewUserPhoto.setImageBitmap(UserBitmap);
	 	
	 	
	}
	
	
	/**
	 * Returns the display size, falling back to getWidth and getHeight when Display.getSize is
	 * absent and the call throws NoSuchMethodError.
	 */
	@Deprecated
	private static Point getDisplaySize( final Display display ) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	 }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSave:
			save();
			break;
		case R.id.buttonShare:
			 // Sharing saves first and then sends the saved file as a FileProvider content Uri; a
			 // failed save sends nothing.
			 String path = save();
			 if (path == null)
				 break;
			 Intent share = new Intent(Intent.ACTION_SEND);
			 Uri uri =  FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
			 share.setData(uri);
			 share.setType("image/jpeg");
			 share.putExtra(Intent.EXTRA_STREAM, uri);
			 startActivity(Intent.createChooser(share, "Share image using"));
			break;

		}

	}

	/**
	 * Builds the blend at the frame's own size. The frame at mPositionSelected is decoded
	 * unscaled, and a new ARGB_8888 bitmap of its width and height is filled with it. The photo is
	 * then stretched into the same rectangle with the paint alpha set to the seek bar progress.
	 * Returns saveOutput's path, or null.
	 */
	private String save() {
		int resId = adapter.getItem(mPositionSelected);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap backgroundBitmap = getBitmap(resId,false);

		Bitmap result = Bitmap.createBitmap(backgroundBitmap.getWidth(),backgroundBitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect rct = new Rect(0,0,result.getWidth(),result.getHeight());

		// Both draws fill the whole result rectangle with a null source, so a 1080x1080 photo on a
		// 720x960 frame is squeezed to 720x960; the frame is drawn first, so the photo sits on
		// top.
		canvas.drawBitmap(backgroundBitmap, null,rct, p);
		// Paint alpha takes the progress directly on its 0..255 scale; the frame was drawn before
		// this with the same paint at full opacity.
		p.setAlpha(seekBar.getProgress());
		canvas.drawBitmap(UserBitmap, null,rct, p);

		return saveOutput(result);
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 into Constant.HINDUGODFRAMES and registers it
	 * with MediaStore. A failed write shows a toast and returns null.
	 */
	private String saveOutput(Bitmap bmp){
		OutputStream outputStream = null;
		String filePath = Constant.HINDUGODFRAMES;
		File dir = new File(filePath);
		if(!dir.exists())
			dir.mkdirs();
		// Names the file by the current millisecond count, so a count of 123 yields 123.jpg; path
		// is built from the same folder and name as file.
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File file = new File(filePath,fileName);
		String path = filePath + File.separator + fileName;
		Uri saveUri = Uri.fromFile(file);

		if (saveUri != null) {
		    try {
		        // The file Uri is opened through the content resolver; a null stream skips
		        // compression, but the file is still registered below.
		        outputStream = getContentResolver().openOutputStream(saveUri);
		        if (outputStream != null) {
		            bmp.compress(Bitmap.CompressFormat.JPEG, 100,
		                    outputStream);
		        }
		    } catch (IOException e) {
		        Log.e("KM", "Cannot open file: " + saveUri, e);
		        Toast.makeText(getApplicationContext(), "Cannot save " + fileName, Toast.LENGTH_SHORT).show();
		        return null;
		    } finally {
		        try {
		            outputStream.close();
		        } catch (Exception e) {
		        }
		    }

		    // Registers the written file with MediaStore so galleries list it: BUCKET_ID is the
		    // hash of the lowercased folder path, DATE_ADDED is in seconds, and SIZE is read after
		    // the write. A failed insert is only logged, and the path is still returned.
		    try {
				ContentValues image = new ContentValues();
				image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
				image.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
				image.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
				image.put(MediaStore.Images.Media.DATE_ADDED,
						System.currentTimeMillis() / 1000);
				image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
				image.put(MediaStore.Images.Media.ORIENTATION, 0);
				image.put(MediaStore.Images.ImageColumns.BUCKET_ID,dir.toString()
								.toLowerCase().hashCode());
				image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dir
						.getName().toLowerCase());
				image.put(MediaStore.Images.Media.SIZE, file.length());
				image.put("_data", path);

				getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						image);
				Toast.makeText(getApplicationContext(), "File  Saved in Gallery " + fileName, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
		}
		
		return path;
	}

	/**
	 * Decodes a drawable resource as RGB_565 with dithering; with isBitmapScaled false the
	 * resource's density scaling is skipped, so save() works at the image's stored pixel size. Any
	 * exception is logged and yields null.
	 */
	private Bitmap getBitmap(int resId,boolean isBitmapScaled) {
		Bitmap bmp = null;
		try { 
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if (isBitmapScaled) {
				options.inScaled = true;
			}
			else {
				options.inScaled = false;
			}
			bmp = BitmapFactory.decodeResource(getResources(), resId, options);
			
			return bmp;
		}

		catch(Exception e) 
		{
			Log.v("ERROR",e.toString());
			return null; 
		}
	}

	//For Loading Advertisment
	private void loadInterstitial() {
		AdRequest request = new AdRequest.Builder()
				.setRequestAgent("android_studio:ad_template").build();
		mInterstitialAd.loadAd(request);
	}

	/**
	 * Replaces the current interstitial with a fresh one and starts loading it; this runs after an
	 * ad closes and whenever showInterstitial finds no ad ready.
	 */
	private void goToNextLevel() {
		mInterstitialAd = newInterstitialAd();
		loadInterstitial();
	}

	private InterstitialAd newInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));
		// Only onAdClosed acts: it calls goToNextLevel, so a closed ad is followed by a newly
		// loaded one.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				goToNextLevel();
			}
		});
		return interstitialAd;
	}

	private void showInterstitial() {
		// Shows the ad only once it has loaded; otherwise it starts loading a new one rather than
		// waiting.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			goToNextLevel();
		}
	}

	
	//Browise the list of images
	public class AdapterPager extends PagerAdapter{
		
		private Activity mContext;
		/**
		 * Drawable resource ids, one per page; getItem returns the id that save() decodes.
		 */
		private int[] dataList;
		
		public AdapterPager(Activity con, int[] list)
		{
			mContext = con;
			dataList = list;
		}
		
		public int getCount() {
			return dataList.length;
		}
		
		public int getItem(int position) {
			return dataList[position];
		}

		/**
		 * Uses the View-based PagerAdapter callbacks; each page is a new ImageView stretched with
		 * FIT_XY to the square pager and returned as the page key.
		 */
		public Object instantiateItem(View collection, int position) 
		{   
		    ImageView iv = new ImageView(mContext);
		    iv.setScaleType(ImageView.ScaleType.FIT_XY);
		    iv.setImageResource(dataList[position]);
		    ((ViewPager) collection).addView(iv);
		    
		    return iv;
	    }
		
		public void destroyItem(View collection, int position, Object view) 
		{   
	        ((ViewPager) collection).removeView((ImageView) view);
	    }
		
		/**
		 * The key returned by instantiateItem is the view itself, so an identity check is enough.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public long getItemId(int position) {
			return position;
		}
	}
}

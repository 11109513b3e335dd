/*
 * Hosts a full-screen editor that shows a photo, passed in by file path, on a StickerView and lets
 * the user add stickers, text and colour filters, then export the result as a JPEG. onCreate wires
 * three collapsible panels: a sticker grid, filter thumbnails and text entry. Before opening or
 * closing its own panel, each panel button in onClick collapses the other two. On save or share,
 * AddStickers copies the view's base bitmap and repaints images, stickers, text and freehand
 * strokes into it, mapping each from screen coordinates to bitmap pixels with scale factors
 * derived from devicePoint and the view's gapRect. saveOutput writes that bitmap and registers it
 * with MediaStore. Filters run in FilterAsyncTask and replace the view's base bitmap, and
 * interstitial ads are reloaded whenever one closes or was not ready to show.
 */
package com.eldatra.indiaphotoeditor.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.eldatra.indiaphotoeditor.ConfirmDialogFragment;
import com.eldatra.indiaphotoeditor.Constant;
import com.eldatra.indiaphotoeditor.CustomAdapter;
import com.eldatra.indiaphotoeditor.CustomTouch;
import com.eldatra.indiaphotoeditor.DrawInfo;
import com.eldatra.indiaphotoeditor.ExifUtil;
import com.eldatra.indiaphotoeditor.FontUtils;
import com.eldatra.indiaphotoeditor.Image;
import com.eldatra.indiaphotoeditor.PhotoUtil;
import com.eldatra.indiaphotoeditor.R;
import com.eldatra.indiaphotoeditor.StickerView;
import com.eldatra.indiaphotoeditor.TextObject;
import com.eldatra.indiaphotoeditor.ThumbnailLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Implements the click, tap and dialog listener interfaces itself, so the sticker canvas and the
 * layout's button ids handled in onClick all call back into this one activity and share its
 * fields.
 */
public class PhotoStickerActivity extends FragmentActivity
        implements View.OnClickListener,
        StickerView.TapListener,
        StickerView.ClickListener, ConfirmDialogFragment.DialogClickListener {
    private static final String LOG_TAG = PhotoStickerActivity.class.getSimpleName();
    public static int mBrushSize = 50;
    private static final int REQUEST_IMAGE_GALLERY = 100;
    private static final int ACTION_REQUEST_EFFECTS = 200;
    private int mBrushColor = Color.WHITE;
    private int textureResId;
    /**
     * Output folder, created in onCreate if absent; saveOutput builds its own local File for the
     * same path rather than reading this field.
     */
    private static File mFolder;
    private ProgressBar progressBar;
    /**
     * Screen size in pixels. The sticker grid's cell sizes, the start positions of new stickers
     * and text, and every screen-to-bitmap mapping in AddStickers, convertToImageCordinate and
     * mapPoints are derived from it.
     */
    private Point devicePoint;
    private boolean launchDrawColorPicker;
    /**
     * Replaced by a fresh instance each time an ad closes or is requested before it has loaded.
     */
    private InterstitialAd mInterstitialAd;
    private ImageButton buttonAddText, buttonChangeCollage, buttonSave, buttonShare, buttonFilter;
    private String mOutputFilePath;
    /**
     * The editing canvas; it owns the base bitmap, the list of placed images and text, the
     * freehand draw paths and the gapRect offsets used by every coordinate mapping here.
     */
    private StickerView view;
    private GridView mGrid, mGridViewStickers;
    private Bitmap bg_btn;
    private TextView mTxtButton, mPreview;
    private LinearLayout layoutStickers, layoutAddText;
    private RelativeLayout layoutFilter;
    private ImageButton imageButton1, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6, imageButton7, imageButton8;
    private EditText edtText;
    private Spinner spinner, spinnerFontSize;
    /**
     * Set to whatever object the user last double-tapped on the canvas.
     */
    private Object CurrentObject;
    private String path;
    /**
     * Display density; font sizes from the size spinner are multiplied by it, so a listed size of
     * 20 becomes 40 pixels at density 2.0.
     */
    private float scale;
    private ImageView mImgHelp;
    /**
     * Decodes the input photo bounded to half the screen width and height; built in onCreate
     * before the photo is loaded.
     */
    ThumbnailLoader mLoader;
    /**
     * Font file paths in the same order as the font_names array, so the font spinner's selected
     * position indexes straight into it.
     */
    private String[] array_paths;
    private ArrayList<String> mUrlList = new ArrayList<String>();
    boolean isBottom = true;
    /**
     * Current text colour for the preview and for new text objects; onCreate sets it to the first
     * swatch's value so it agrees with the swatch marked selected.
     */
    private int color = Color.BLACK;

    @Deprecated
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private ArrayList<String> mListFont = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker);

        // Both the output folder and the temp folder are created up front so later writes do not
        // fail on a missing directory.
        mFolder = new File(Constant.HINDUGODFRAMES);
        if (!mFolder.exists())
            mFolder.mkdirs();


        File file = new File(Constant.TEMP);
        if (!file.exists())
            file.mkdirs();

        // Starts loading an interstitial at once so one may be ready by the first save, share or
        // done tap.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        ((AdView) findViewById(R.id.adViewStickerView)).loadAd(new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build());

        buttonChangeCollage = (ImageButton) findViewById(R.id.buttonChangeCollage);
        buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonFilter = (ImageButton) findViewById(R.id.buttonFilter);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until FilterAsyncTask shows it while a filter runs.
        progressBar.setVisibility(View.GONE);


        view = (StickerView) findViewById(R.id.sticker);
        view.setOnTapListener(this);
        view.setOnButtonClickListener(this);
        mGridViewStickers = (GridView) findViewById(R.id.gridViewStickers);
        layoutStickers = (LinearLayout) findViewById(R.id.includeStickers);
        layoutFilter = (RelativeLayout) findViewById(R.id.includedfilter);
        layoutAddText = (LinearLayout) findViewById(R.id.includeaddtext);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinnerFontSize = (Spinner) findViewById(R.id.spinnerFontSize);

        edtText = (EditText) findViewById(R.id.editText);
        mPreview = (TextView) findViewById(R.id.textViewPreview);

        imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
        imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
        imageButton3 = (ImageButton) findViewById(R.id.imageButton3);
        imageButton4 = (ImageButton) findViewById(R.id.imageButton4);
        imageButton5 = (ImageButton) findViewById(R.id.imageButton5);
        imageButton6 = (ImageButton) findViewById(R.id.imageButton6);
        imageButton7 = (ImageButton) findViewById(R.id.imageButton7);
        imageButton8 = (ImageButton) findViewById(R.id.imageButton8);

        final ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        final ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        final ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
        final ImageView imageView4 = (ImageView) findViewById(R.id.imageView4);

        final Button buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
            }
        });
        // Density-scaled placeholder background; it stays on screen only if no inputpath extra
        // arrives to replace it.
        final Bitmap bg_btn = getBitmap(R.drawable.bg_sticker, true);
        view.setBitmap(bg_btn);
        view.invalidate();
        Log.e("Sticker", "onCreate");
        // Must be computed before the ThumbnailLoader and the sticker grid adapter below, since
        // both size themselves from it.
        devicePoint = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        // Matches imageButton1's colour, and updateColorSelection(1) marks that swatch, so the
        // initial preview colour and the highlighted swatch agree.
        color = 0xFFF80808;
        updateColorSelection(1);

        addTextWatcher();

        mListFont.clear();
        String[] mFontsList = getResources().getStringArray(R.array.font_names);
        array_paths = getResources().getStringArray(R.array.font_path);

        for (int i = 0; i < mFontsList.length; i++) {
            mListFont.add(mFontsList[i]);
        }
        ArrayList<String> fontSizes = new ArrayList<String>();
        String[] mFontSizesList = getResources().getStringArray(R.array.fontSize);
        for (int i = 0; i < mFontSizesList.length; i++) {
            fontSizes.add(mFontSizesList[i]);
        }
        // The font spinner receives the font paths alongside the names; the size spinner gets the
        // size strings only.
        CustomAdapter adapter = new CustomAdapter(this, R.layout.spinner_row, mListFont, true, array_paths);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        CustomAdapter adapter2 = new CustomAdapter(this, R.layout.spinner_row, fontSizes, false, null);
        spinnerFontSize.setAdapter(adapter2);
        spinnerFontSize.setSelection(0);
        addSpinnerItemChangedListener();
        scale = getResources().getDisplayMetrics().density;


        // Needs devicePoint from above, and must exist before lenghtyTask uses it just below.
        mLoader = new ThumbnailLoader(this, devicePoint.x / 2, devicePoint.y / 2);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            path = data.getString("inputpath");
            // Replaces the placeholder with the decoded, EXIF-rotated input photo.
            lenghtyTask(path, 1);
        }

        // A separate 100 x 100 loader makes small copies for the filter thumbnails; each thumbnail
        // is run through the same PhotoUtil filter that FilterAsyncTask applies for its number, so
        // it previews what a tap will produce.
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this, 100, 100);
        Bitmap mBitmap = thumbnailLoader.getBitmap(path, true);
        mBitmap = ExifUtil.rotateBitmap(path, mBitmap);
        imageView1.setImageBitmap(PhotoUtil.changeToOld(mBitmap));
        imageView2.setImageBitmap(PhotoUtil.toGray(mBitmap));
        imageView3.setImageBitmap(PhotoUtil.toBlue(mBitmap));
        imageView4.setImageBitmap(PhotoUtil.toGreen(mBitmap));

        // Each thumbnail closes the filter panel and passes its filter number, 1 to 4, which must
        // match the cases in FilterAsyncTask.doInBackground.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(1);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(2);
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(3);
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(4);
            }
        });


        // A tapped sticker is highlighted in the grid, decoded at its own pixel size and placed
        // with its top-left at 10% of screen width and 30% of screen height; on a 1080 x 1920
        // screen that is (108, 576), with bounds as wide and tall as the sticker bitmap.
        mGridViewStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                ((GroupListAdapter) mGridViewStickers.getAdapter()).addSelectedItem(position);
                ((GroupListAdapter) mGridViewStickers.getAdapter()).notifyDataSetChanged();

                // getItem returns the drawable resource id boxed as an Integer, which this cast
                // unboxes.
                int itemId = (int) mGridViewStickers.getAdapter().getItem(position);
                // isScaled false skips density scaling, so the bounds below match the resource's
                // own pixel dimensions.
                Bitmap sticker = getBitmap(itemId, false);
                int left = (int) (devicePoint.x * 0.1);
                int top = (int) (devicePoint.y * 0.3);
                RectF bounds = new RectF(left, top, left + sticker.getWidth(), top + sticker.getHeight());
                Resources resources = getResources();
                Image image = new Image(sticker, resources);
                image.setClipping(false);
                // Flagged as a sticker with clipping off, so AddStickers draws it in the pass
                // above the base bitmap.
                image.setSticker(true);
                view.addImage(image);
                view.loadImages(getBaseContext(), bounds);
                view.invalidate();
            }
        });

        // Constant.stickers supplies the drawable ids shown in the grid and returned by getItem.
        GroupListAdapter customAdapter = new GroupListAdapter(this, R.layout.list_item, Constant.stickers);
        mGridViewStickers.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();

    }

    /**
     * Both spinners end up with the same listener, so choosing a font or a size each rebuilds the
     * preview through generatePreview.
     */
    private void addSpinnerItemChangedListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                generatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A picked size previews the same way as a picked font.
        spinnerFontSize.setOnItemSelectedListener(spinner.getOnItemSelectedListener());
    }

    /**
     * Reads the text, size, font and colour and applies them to the preview TextView. A size that
     * does not parse as an integer falls back to 20. The size is multiplied by density and set in
     * pixel units so it is not scaled a second time; "24" at density 3 becomes 72 px. The done
     * button computes the size the same way, so a new text object starts at the size the preview
     * showed.
     */
    protected void generatePreview() {

        String text = edtText.getText().toString();
        String s = spinnerFontSize.getSelectedItem().toString();
        int fontSize = 20;
        try {
            fontSize = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        fontSize = (int) (fontSize * scale);
        String path = "";
        // With no font paths loaded the font path stays empty.
        if (array_paths != null) {
            path = array_paths[spinner.getSelectedItemPosition()];
        }
        FontUtils.setTypeface(getBaseContext(), mPreview, path);
        mPreview.setText(text);
        mPreview.setTextColor(color);
        mPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    private void addTextWatcher() {

        // Only onTextChanged acts, refreshing the preview on every edit.
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                generatePreview();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Swaps in a new ad object and starts loading it; called after an ad closes and whenever one
     * was not ready to show.
     */
    private void goToNextLevel() {
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    /**
     * Only closing an ad triggers a reload; failed and finished loads do nothing, so after a
     * failure the next load starts only when showInterstitial finds no ad ready.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                goToNextLevel();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });

        return interstitialAd;
    }

    /**
     * Does not block the caller: save, share and done carry on straight away whether or not an ad
     * is shown.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            goToNextLevel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the first visible panel in the order stickers, filter, text, and leaves the activity
     * only when none is visible. onClick also calls this to close a panel after the user finishes
     * with it.
     */
    @Override
    public void onBackPressed() {
        if (layoutStickers.getVisibility() == View.VISIBLE) {
            collapse(layoutStickers);
        } else if (layoutFilter.getVisibility() == View.VISIBLE) {
            collapse(layoutFilter);
        } else if (layoutAddText.getVisibility() == View.VISIBLE) {
            collapse(layoutAddText);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes the composed bitmap as a quality-100 JPEG named by the current time in milliseconds.
     * It then inserts a MediaStore row so the gallery lists it. A failed write shows a toast and
     * returns null.
     */
    private String saveOutput(Bitmap bitmap) {

        String filesPath = Constant.HINDUGODFRAMES;

        File mFolder = new File(filesPath);

        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        // The name is the current time in milliseconds, so each save gets a fresh file in the
        // output folder.
        String fileName = System.currentTimeMillis() + ".jpg";
        String filePath = filesPath + File.separator + fileName;
        File file = new File(filePath);
        Uri saveUri = Uri.fromFile(file);
        if (saveUri != null) {
            OutputStream outputStream = null;
            try {
                // The file Uri goes through the ContentResolver, which opens a stream on the file
                // path.
                outputStream = getContentResolver().openOutputStream(saveUri);
                if (outputStream != null) {
                    // JPEG carries no alpha channel, so any transparent pixels in the composed
                    // bitmap are flattened.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (IOException e) {
                Log.e("KM", "Cannot open file: " + saveUri, e);
                Toast.makeText(getApplicationContext(), "Cannot save " + fileName, Toast.LENGTH_SHORT).show();
                return null;
            } finally {
                try {
                    // Closing happens in finally so the stream is released on both paths; an
                    // exception from close is swallowed.
                    outputStream.close();
                } catch (Exception e) {
                }
            }

            // A failure while inserting into MediaStore is only printed; the file stays written
            // and its path is still returned, so sharing can go ahead.
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by
                // 1000.
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                values.put(MediaStore.Images.Media.ORIENTATION, 0);
                // The bucket id is the hash of the lower-cased folder path, and the bucket name is
                // the folder's last segment in lower case.
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, mFolder.toString().toLowerCase().hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, mFolder.getName().toLowerCase());
                // Read after the stream is closed, so the size reflects the bytes actually
                // written.
                values.put(MediaStore.Images.Media.SIZE, file.length());
                // The raw "_data" column holds the absolute path of the image file.
                values.put("_data", filePath);
                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Toast.makeText(getApplicationContext(), "File  Saved in Gallery " + fileName, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the IOException branch returns null; every other path returns the file path.
        return filePath;
    }

    @Override
    public void onClickListener(int resId, int index) {

        onClickGallaryBtn(REQUEST_IMAGE_GALLERY);
    }

    /**
     * Asks for any image through a chooser; the pick comes back to onActivityResult with the given
     * request code.
     */
    public void onClickGallaryBtn(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any non-OK result marks this activity's own result as cancelled and returns before
        // either request is handled.
        if (resultCode != Activity.RESULT_OK) {
            try {
                setResult(Activity.RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_IMAGE_GALLERY:

                // Looks up the DATA column of the picked image; a null Uri, a null cursor or a
                // missing column all end in the catch, which only prints the error.
                try {
                    Uri selectedImage = (data != null) ? data.getData() : null;
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ACTION_REQUEST_EFFECTS:
                try {
                    // Defaults to true when the result carries no extras; a false flag is only
                    // logged, and the view is redrawn either way.
                    boolean bitmapChanged = true;
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bitmapChanged = extras.getBoolean("bitmapchanged");
                        }
                    }
                    if (!bitmapChanged) {
                        Log.w(LOG_TAG, "User did not modify the image, but just clicked on 'Done' button");
                    }
                    view.invalidate();
                    mOutputFilePath = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Decodes the photo at no more than half the screen size, rotates it by its EXIF orientation
     * so it shows upright, and makes it the view's base bitmap, which filters transform and
     * AddStickers exports.
     */
    private void lenghtyTask(String inputpath, final int existing) {

        Bitmap bitmap = mLoader.getBitmap(inputpath, true);
        bitmap = ExifUtil.rotateBitmap(inputpath, bitmap);
        view.setBitmap(bitmap);
        view.invalidate();
    }

    /**
     * %X prints all 32 bits, so an opaque colour prints eight digits including alpha:
     * 0xFFF80808 becomes "#FFF80808". The width of 6 only pads smaller values.
     */
    private String colorToHexString(int color) {
        return String.format("#%06X", color);
    }

    @Override
    public void onClick(View v) {
        // The three panel buttons follow one pattern: close the other two panels if they are open,
        // then toggle their own.
        switch (v.getId()) {
            case R.id.buttonStickers:
                if (layoutFilter.getVisibility() == View.VISIBLE) {
                    collapse(layoutFilter);
                }
                if (layoutAddText.getVisibility() == View.VISIBLE) {
                    collapse(layoutAddText);
                }

                if (layoutStickers.getVisibility() == View.VISIBLE) {
                    collapse(layoutStickers);
                } else {
                    expand(layoutStickers);
                }
                break;
            case R.id.buttonFilter:
                if (layoutStickers.getVisibility() == View.VISIBLE) {
                    collapse(layoutStickers);
                }
                if (layoutAddText.getVisibility() == View.VISIBLE) {
                    collapse(layoutAddText);
                }
                if (layoutFilter.getVisibility() == View.VISIBLE) {
                    collapse(layoutFilter);
                } else {
                    expand(layoutFilter);
                }
                break;
            case R.id.buttonAddText:
                if (layoutStickers.getVisibility() == View.VISIBLE) {
                    collapse(layoutStickers);
                }
                if (layoutFilter.getVisibility() == View.VISIBLE) {
                    collapse(layoutFilter);
                }
                if (layoutAddText.getVisibility() == View.VISIBLE) {
                    collapse(layoutAddText);
                } else {
                    expand(layoutAddText);
                }
                break;
            // The ad call returns at once, so the save runs while any interstitial is showing.
            case R.id.buttonSave:
                showInterstitial();
                saveOutput(AddStickers());
                break;
            case R.id.buttonShare:
                showInterstitial();
                // A null path means the JPEG could not be written, and sharing stops there.
                String path = saveOutput(AddStickers());
                if (path == null)
                    break;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The authority must match the app's declared FileProvider, or getUriForFile
                // throws for this file.
                final Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
                shareIntent.setData(uri);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
                break;
            // Each swatch sets its colour, refreshes the preview and moves the selection mark; the
            // number passed to updateColorSelection must be that button's own number.
            case R.id.imageButton1:
                color = 0xFFF80808;
                generatePreview();
                updateColorSelection(1);
                break;
            case R.id.imageButton2:
                color = 0xFFF8D408;
                generatePreview();
                updateColorSelection(2);
                break;
            case R.id.imageButton3:
                color = 0xFF08F810;
                generatePreview();
                updateColorSelection(3);
                break;
            case R.id.imageButton4:
                color = 0xFF08F8E0;
                generatePreview();
                updateColorSelection(4);
                break;
            case R.id.imageButton5:
                color = 0xFF082CF8;
                generatePreview();
                updateColorSelection(5);
                break;
            case R.id.imageButton6:
                color = 0xFFF808EC;
                generatePreview();
                updateColorSelection(6);
                break;
            case R.id.imageButton7:
                color = 0xFF030303;
                generatePreview();
                updateColorSelection(7);
                break;
            case R.id.imageButton8:
                color = 0xFF94F808;
                generatePreview();
                updateColorSelection(8);
                break;


            // Places the new text at a random point in the middle 30% of the screen each way. On a
            // 1080 x 1920 screen marginX is 378 and right is 702, so left is 378 plus
            // nextInt(324), giving 378 to 701; top ranges from 672 to 1247 in the same way.
            case R.id.buttonDone:
                showInterstitial();
                Random rand = new Random();
                int marginX = (int) (devicePoint.x * 0.35);
                int marginY = (int) (devicePoint.y * 0.35);
                int right = devicePoint.x - marginX;
                int bottom = devicePoint.y - marginY;
                int left = marginX + rand.nextInt(right - marginX);
                int top = marginY + rand.nextInt(bottom - marginY);

                String text = edtText.getText().toString();
                Resources resources = getResources();
                // The text object receives the colour both as an int and as a "#AARRGGBB" string.
                String colorCode = colorToHexString(color);
                String s = spinnerFontSize.getSelectedItem().toString();
                int fontSize = 20;
                try {
                    fontSize = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Scaled by density exactly as in generatePreview, so the text starts at the
                // previewed size.
                fontSize = (int) (fontSize * scale);
                String fontPath = "";
                if (array_paths != null) {
                    fontPath = array_paths[spinner.getSelectedItemPosition()];
                }
                TextObject textObject = new TextObject(text, fontPath, fontSize, color, colorCode, resources, getBaseContext());
                // Flagged as both sticker and text; AddStickers picks out TextObject instances and
                // draws them in their own pass.
                textObject.setSticker(true);
                textObject.setText(true);
                view.addImage(textObject);
                // The text starts in a 100 x 50 box whose bottom edge is at top.
                RectF bounds = new RectF(left, top - 50, left + 100, top);
                view.loadImages(this, bounds);
                view.invalidate();
                // The text panel is the open one at this point, so this collapses it instead of
                // leaving the activity.
                onBackPressed();
                break;
            // Closes the sticker panel and clears every grid highlight so the next visit starts
            // with nothing selected.
            case R.id.imageButtonStickersDone:
                onBackPressed();
                ((GroupListAdapter) mGridViewStickers.getAdapter()).removeAllSelections();
                ((GroupListAdapter) mGridViewStickers.getAdapter()).notifyDataSetChanged();
                showInterstitial();
                break;
        }
    }

    /**
     * Resets all eight swatches to the normal image before marking one; a value outside 1 to 8
     * leaves none marked.
     */
    private void updateColorSelection(int a) {
        imageButton1.setImageResource(R.mipmap.bg_color_normal);
        imageButton2.setImageResource(R.mipmap.bg_color_normal);
        imageButton3.setImageResource(R.mipmap.bg_color_normal);
        imageButton4.setImageResource(R.mipmap.bg_color_normal);
        imageButton5.setImageResource(R.mipmap.bg_color_normal);
        imageButton6.setImageResource(R.mipmap.bg_color_normal);
        imageButton7.setImageResource(R.mipmap.bg_color_normal);
        imageButton8.setImageResource(R.mipmap.bg_color_normal);
        switch (a) {
            case 1:
                imageButton1.setImageResource(R.mipmap.bg_color_select);
                break;
            case 2:
                imageButton2.setImageResource(R.mipmap.bg_color_select);
                break;
            case 3:
                imageButton3.setImageResource(R.mipmap.bg_color_select);
                break;
            case 4:
                imageButton4.setImageResource(R.mipmap.bg_color_select);
                break;
            case 5:
                imageButton5.setImageResource(R.mipmap.bg_color_select);
                break;
            case 6:
                imageButton6.setImageResource(R.mipmap.bg_color_select);
                break;
            case 7:
                imageButton7.setImageResource(R.mipmap.bg_color_select);
                break;
            case 8:
                imageButton8.setImageResource(R.mipmap.bg_color_select);
                break;
        }
    }

    /**
     * Builds the export image in the base bitmap's pixel space. Non-sticker images are drawn first
     * with clipping and rotation, then the base bitmap at the origin, then stickers, then text,
     * and last the freehand strokes. Every object is placed by taking its screen bounds, removing
     * the gapRect offset and multiplying by the bitmap-to-screen ratio.
     */
    public Bitmap AddStickers() {
        // A mutable ARGB_8888 copy, so the Canvas can draw into it while the view's own bitmap is
        // left as it is.
        Bitmap output = view.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        List<DrawInfo> clonableDrawPathList;
        // If the paths cannot be cloned, the plain copy comes back with no images, text or strokes
        // drawn on it.
        try {
            clonableDrawPathList = view.getClonableDrawPathList();
        } catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
            return output;
        }
        ArrayList<DrawInfo> mNewDrawPathList = new ArrayList<DrawInfo>();
        Iterator<DrawInfo> iterator = clonableDrawPathList.iterator();
        // Each stroke's points are mapped into bitmap pixels and rebuilt as a smoothed path:
        // moveTo the first point, lineTo the last, and for each middle point a quadTo with the
        // previous point as control and the midpoint of the previous and current points as end.
        // For points A(0,0), B(10,0), C(10,10) this gives moveTo A, quadTo A to (5,0), lineTo C. A
        // one-point stroke is just a moveTo.
        while (iterator.hasNext()) {
            DrawInfo drawinfo = iterator.next();
            Path path = new Path();
            List<PointF> myPath = convertToImageCordinate(drawinfo.getmPoint().iterator());
            int i = 0;
            while (i < myPath.size()) {
                if (i == 0) {
                    path.moveTo(myPath.get(i).x, myPath.get(i).y);
                } else if (i == myPath.size() - 1) {
                    path.lineTo(myPath.get(i).x, myPath.get(i).y);
                } else {
                    path.quadTo(myPath.get(i - 1).x, myPath.get(i - 1).y, (myPath.get(i).x + myPath.get(i - 1).x) / 2,
                            (myPath.get(i).y + myPath.get(i - 1).y) / 2);
                }
                i++;
            }
            // The path and paint are copied, so scaling the stroke width at the end changes only
            // these copies, not the paints the view draws with.
            DrawInfo dr = new DrawInfo(new Path(path), new Paint(drawinfo.getPaint()));
            mNewDrawPathList.add(dr);
        }

        // Text objects are gathered here and drawn in a separate pass after every image.
        final ArrayList<Object> mImages = view.getImages();
        ArrayList<Object> mTextObjects = new ArrayList<Object>();
        for (int i = 0; i < mImages.size(); i++) {
            Object t = mImages.get(i);
            if (t instanceof TextObject) {
                mTextObjects.add(t);
            }
        }
        Canvas canvas = new Canvas(output);
        // The base area is the screen minus gapRect.left on both sides and gapRect.top above and
        // below, and each scale is bitmap size over that area. With a 1080 x 1920 screen, gapRect
        // left 40 and top 300, and a 2000 x 2640 bitmap, the base is 1000 x 1320 and both scales
        // are 2, so screen x 540 maps to (540 - 40) * 2 = 1000.
        float bWidth = devicePoint.x;
        float bHeight = devicePoint.y;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        int currentCompositionHeight = output.getHeight();
        int currentCompositionWidth = output.getWidth();
        int baseHeight = (int) ((bHeight) - (view.gapRect.top * 2));
        int baseWidth = (int) ((bWidth) - (view.gapRect.left * 2));

        scaleY = 1.0f * currentCompositionHeight / baseHeight;
        scaleX = 1.0f * currentCompositionWidth / baseWidth;
        // Non-sticker images go below the base bitmap, stickers and text above it
        for (Object t : mImages) {

            float angle = 0;
            Bitmap bitmap = null;
            RectF rect = null;
            boolean clipping = false;
            float minX = 0, maxX = 0, maxY = 0, minY = 0;
            Paint p = null;
            Image mi = null;
            // Only Image entries fill these values; others keep the zero defaults.
            if (t instanceof Image) {
                mi = (Image) t;
                p = mi.getPaint();
                bitmap = mi.getBitmap();
                clipping = mi.isClipping();
                rect = mi.getOriginalRect();
                angle = mi.getAngle();
                minX = mi.getMinX();
                maxX = mi.getMaxX();
                maxY = mi.getMaxY();
                minY = mi.getMinY();
            }
            // The destination's left and top subtract gapRect.left and gapRect.top, its right and
            // bottom subtract gapRect.right and gapRect.bottom, and all four are multiplied by the
            // scales.
            if (!(t instanceof TextObject) && !mi.isSticker()) {
                RectF destination = new RectF((minX - view.gapRect.left) * scaleX, (minY - view.gapRect.top) * scaleY,
                        (maxX - view.gapRect.right) * scaleX, (maxY - view.gapRect.bottom) * scaleY);
                // save and restore bracket each image so its clip and rotation do not carry over
                // to the next one.
                canvas.save();

                float cx = (destination.right + destination.left) / 2;
                float cy = (destination.bottom + destination.top) / 2;
                if (clipping) {
                    canvas.clipRect(rect);
                }
                // The stored angle is in radians, so it is converted to the degrees Canvas.rotate
                // expects, and the translate pair makes the rotation pivot on the destination
                // centre.
                canvas.translate(cx, cy);
                // The stored angle is in radians, so this converts to the
                // degrees Canvas.rotate expects. The translate pair makes the rotation pivot on
                // the destination centre.
                canvas.rotate(angle * 180 / (float) Math.PI);
                canvas.translate(-cx, -cy);

                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, destination, p);
                }

                canvas.restore();
            }
        }

        // Draws the base bitmap at its own size at the origin, over whatever the first pass drew.
        canvas.drawBitmap(view.getBitmap(), 0, 0, null);
        for (Object t : mImages) {

            float angle = 0;
            Bitmap bitmap = null;

            float minX = 0, maxX = 0, maxY = 0, minY = 0;
            Paint p = null;
            Image mi = null;
            if (t instanceof Image) {
                mi = (Image) t;
                p = mi.getPaint();
                bitmap = mi.getBitmap();

                angle = mi.getAngle();
                minX = mi.getMinX();
                maxX = mi.getMaxX();
                maxY = mi.getMaxY();
                minY = mi.getMinY();
            }
            // Same mapping and rotation as the first pass, but without clipping, so stickers are
            // never clipped to their original rect.
            if (!(t instanceof TextObject) && mi.isSticker()) {
                RectF destination = new RectF((minX - view.gapRect.left) * scaleX, (minY - view.gapRect.top) * scaleY,
                        (maxX - view.gapRect.right) * scaleX, (maxY - view.gapRect.bottom) * scaleY);
                canvas.save();

                float cx = (destination.right + destination.left) / 2;
                float cy = (destination.bottom + destination.top) / 2;

                canvas.translate(cx, cy);
                canvas.rotate(angle * 180 / (float) Math.PI);
                canvas.translate(-cx, -cy);

                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, destination, p);
                }

                canvas.restore();
            }
        }

        // Text is drawn with its baseline on the bottom-left corner of its mapped box, rotated
        // about the box centre like the images.
        for (Object t : mTextObjects) {

            float angle = 0;

            float minX = 0, maxX = 0, maxY = 0, minY = 0;
            TextObject textObject = null;
            String text = "";
            if (t instanceof TextObject) {
                textObject = (TextObject) t;
                angle = textObject.getAngle();
                minX = textObject.getMinX();
                maxX = textObject.getMaxX();
                maxY = textObject.getMaxY();
                minY = textObject.getMinY();
                text = textObject.text;
            }

            RectF destination = new RectF((minX - view.gapRect.left) * scaleX, (minY - view.gapRect.top) * scaleY,
                    (maxX - view.gapRect.right) * scaleX, (maxY - view.gapRect.bottom) * scaleY);
            canvas.save();

            float cx = (destination.right + destination.left) / 2;
            float cy = (destination.top + destination.bottom) / 2;

            canvas.translate(cx, cy);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-cx, -cy);

            // A new anti-aliased paint is built for each text with its colour and font; the size
            // is the object's paint size times scaleX, so 40 px on screen becomes 80 px when
            // scaleX is 2.
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textObject.color);
            textPaint.setTypeface(FontUtils.getTypeface(getBaseContext(), textObject.getFont()));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(textObject.getPaint().getTextSize() * scaleX);
            // Adds a black shadow with radius 2, offset 1 pixel down, behind each letter.
            textPaint.setShadowLayer(2, 0, 1, Color.BLACK);
            canvas.drawText(text, destination.left, destination.bottom, textPaint);
            canvas.restore();
        }

        // Strokes are drawn last, over the text, with their width multiplied by scaleX so they
        // stay as thick relative to the photo as on screen; width 10 at scaleX 2 draws 20.
        for (DrawInfo dr : mNewDrawPathList) {

            Paint p = dr.getPaint();
            p.setStrokeWidth(p.getStrokeWidth() * scaleX);
            canvas.drawPath(dr.getPath(), p);

        }
        return output;

    }

    /**
     * Maps each touch point from screen to bitmap pixels with the same formula AddStickers uses
     * for destinations: subtract gapRect.left or gapRect.top, then multiply by the bitmap-to-base
     * ratio, recomputed for each point from the view's current bitmap. With the figures above,
     * screen point (540, 960) becomes (1000, 1320).
     */
    private List<PointF> convertToImageCordinate(Iterator<PointF> mPoint) {

        List<PointF> pointList = new ArrayList<PointF>();

        while (mPoint.hasNext()) {
            PointF point = mPoint.next();

            float bWidth = devicePoint.x;
            float bHeight = devicePoint.y;
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            Bitmap bitmap = view.getBitmap();
            int currentCompositionHeight = bitmap.getHeight();
            int currentCompositionWidth = bitmap.getWidth();
            int baseHeight = (int) ((bHeight) - (view.gapRect.top * 2));
            int baseWidth = (int) ((bWidth) - (view.gapRect.left * 2));

            scaleY = 1.0f * currentCompositionHeight / baseHeight;
            scaleX = 1.0f * currentCompositionWidth / baseWidth;


            float x = (point.x - view.gapRect.left) * scaleX;
            float y = (point.y - view.gapRect.top) * scaleY;
            PointF mPointF = new PointF(x, y);
            pointList.add(mPointF);
        }
        return pointList;
    }

    /**
     * isScaled chooses whether the decoder scales to screen density. Returns null when decoding
     * throws.
     */
    private Bitmap getBitmap(int imageResId, boolean isScaled) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inDither = true;
            // RGB_565 takes two bytes per pixel and has no alpha channel; it is a preference the
            // decoder may override.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            if (isScaled) {
                opt.inScaled = true;
            } else {
                opt.inScaled = false;
            }

            bitmap = BitmapFactory.decodeResource(getResources(), imageResId, opt);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Keeps the double-tapped object as the current one; the touch point is ignored.
     */
    @Override
    public void onDoubleTapListener(Object obj,
                                    CustomTouch.PointInfo info) {
        CurrentObject = obj;

    }

    /**
     * Measures the view at its parent's exact width and unbounded height to find its natural
     * height, then grows it from 0 to that height. At the final frame the height becomes
     * WRAP_CONTENT so later content changes still resize it. The duration is the height in dp,
     * used as milliseconds: 600 px at density 3 takes 200 ms.
     */
    public static void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = view.getMeasuredHeight();

        // Height 0 with visibility set to VISIBLE makes the panel start closed but already in the
        // layout.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        float density = view.getContext().getResources().getDisplayMetrics().density;
        a.setDuration((int) (targetHeight / density));
        view.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shrinks the view from its current measured height towards 0 and sets it GONE on the final
     * frame, using the same dp-per-millisecond duration as expand; the leftover small height is
     * reset when expand sets 0 again.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        float density = view.getContext().getResources().getDisplayMetrics().density;
        a.setDuration((int) (initialHeight / density));
        view.startAnimation(a);
    }

    @Override
    public void onFilterClick(int id) {
        final Bitmap bitmap = view.getBitmap();
        collapse(layoutFilter);
        new FilterAsyncTask().execute(id, bitmap);
    }

    /**
     * Grid adapter over drawable ids laid out four to a row. Each cell is a quarter of the screen
     * wide, and its height is 90% of the screen height divided by the number of full rows; 40
     * stickers on a 1920 px screen give 10 rows of 172 px by 270 px.
     */
    public class GroupListAdapter extends BaseAdapter {

        int[] resources = null;
        /**
         * Positions tapped since the last removeAllSelections; a position tapped twice is stored
         * twice, which only repeats the same highlight.
         */
        ArrayList<Integer> selectedItem = new ArrayList<Integer>();
        private LayoutInflater inflater;
        private int resource;
        private Context mcontext;
        private ViewHolder mHolder;
        int mGridHeight;
        int mGridWidth;

        public GroupListAdapter(Context context, int resource, int[] objects) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resource = resource;
            this.mcontext = context;
            this.resources = objects;

            int rows = resources.length / 4;
            double dheight = devicePoint.y - (devicePoint.y * 0.1);
            mGridHeight = (int) (dheight) / rows;
            mGridWidth = devicePoint.x / 4;
        }

        public void addSelectedItem(int itemId) {
            selectedItem.add(itemId);
        }

        public int getCount() {
            if (resources == null)
                return 0;
            return resources.length;
        }

        /**
         * Returns the drawable resource id itself, which the grid's click handler uses to decode
         * the sticker.
         */
        public Object getItem(int position) {
            return resources[position];
        }

        public long getItemId(int index) {
            return index;
        }

        /**
         * The background is cleared to transparent on every call, since a recycled cell may still
         * carry another position's highlight; then a 125-alpha white tint marks the selected
         * positions.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(resource, null);

                mHolder = new ViewHolder();
                mHolder.imageView = ((ImageView) convertView.findViewById(R.id.imgview_grid_item));
                convertView.setTag(mHolder);
                // Cell size is set only on fresh inflation; recycled views keep the size they were
                // given.
                convertView.setLayoutParams(new GridView.LayoutParams(mGridWidth, mGridHeight));
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                // Shows the launcher icon until the real sticker image is set a few steps below.
                mHolder.resetViews();
            }


            convertView.setBackgroundColor(Color.argb(0, 255, 255, 255));
            for (int i = 0; i < selectedItem.size(); i++) {

                if (position == selectedItem.get(i))
                    convertView.setBackgroundColor(Color.argb(125, 255, 255, 255));
            }


            mHolder.imageView.setImageResource(resources[position]);


            return convertView;

        }

        private class ViewHolder {
            public ImageView imageView;

            public ViewHolder() {

            }

            public void resetViews() {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }
        }

        public void removeAllSelections() {
            selectedItem.clear();
        }
    }

    /**
     * A simpler grid adapter that inflates grid_item for each cell and shows one drawable id per
     * position; every item id is 0.
     */
    class CustomGrid extends BaseAdapter {
        private Context mContext;
        private final int[] resid;

        public CustomGrid(Context c, int[] arr) {
            mContext = c;
            resid = arr;
        }

        @Override
        public int getCount() {
            return resid.length;
        }

        @Override
        public Object getItem(int position) {
            return resid[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View grid;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                grid = inflater.inflate(R.layout.grid_item, null);
            } else {
                grid = convertView;
            }

            ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
            imageView.setImageResource(resid[position]);

            return grid;
        }
    }

    /**
     * Runs a filter off the main thread. params[0] is the filter number as an Integer and
     * params[1] the source bitmap. Numbers 1 to 4 match the filter thumbnails; any other number
     * returns null, and onPostExecute then keeps the current bitmap. The progress bar is shown on
     * the main thread before the work and hidden after it.
     */
    class FilterAsyncTask extends AsyncTask<Object, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            int type = (Integer) params[0];
            Bitmap source = (Bitmap) params[1];

            switch (type) {
                case 1:
                    return PhotoUtil.changeToOld(source);
                case 2:
                    return PhotoUtil.toGray(source);
                case 3:
                    return PhotoUtil.toBlue(source);
                case 4:
                    return PhotoUtil.toGreen(source);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null)
                view.setBitmap(result);
            progressBar.setVisibility(View.GONE);
            view.invalidate();
        }
    }

    /**
     * Maps a rectangle from bitmap pixels back to screen coordinates, the inverse of AddStickers'
     * mapping: scale by base area over bitmap size, then add the gapRect offsets. With a 1000 px
     * wide base and a 2000 px wide bitmap the scale is 0.5, so a left edge of 1000 becomes 40 +
     * 500 = 540 when gapRect.left is 40. Right and bottom add gapRect.right and gapRect.bottom.
     */
    public RectF mapPoints(Point devicePoint, RectF entity) {

        RectF returnRectf = new RectF();
        float bWidth = devicePoint.x;
        float bHeight = devicePoint.y;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        Bitmap bitmap = view.getBitmap();
        int currentCompositionHeight = bitmap.getHeight();
        int currentCompositionWidth = bitmap.getWidth();
        int baseHeight = (int) ((bHeight) - (view.gapRect.top * 2));
        int baseWidth = (int) ((bWidth) - (view.gapRect.left * 2));

        scaleY = 1.0f * baseHeight / currentCompositionHeight;
        scaleX = 1.0f * baseWidth / currentCompositionWidth;
        float left = entity.left;
        float right = entity.right;
        float top = entity.top;
        float bottom = entity.bottom;
        float x = view.gapRect.left + left * scaleX;
        float width = view.gapRect.right + right * scaleX;
        float y = view.gapRect.top + top * scaleY;
        float height = view.gapRect.bottom + bottom * scaleY;
        returnRectf.set(x, y, width, height);
        return returnRectf;
    }

}

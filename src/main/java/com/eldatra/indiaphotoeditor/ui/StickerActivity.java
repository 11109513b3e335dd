/*
 * Hosts a photo-framing editor. It places the photo named by the "inputpath" extra into a frame
 * slot on a StickerView, then lets the user swap frames, add stickers and text, apply one of four
 * filters, and save or share the result. Sticker, frame, filter and text panels slide open and
 * shut through expand and collapse, and onBackPressed closes whichever one is open. Positions live
 * in two spaces, screen pixels and frame-bitmap pixels: mapPoints goes from bitmap to screen,
 * while AddStickers and convertToImageCordinate go back, all through devicePoint and the view's
 * gapRect. AddStickers paints photos, frame, stickers, text and drawn paths in that order onto a
 * copy of the frame, and saveOutput writes that as a JPEG, which the share button then offers
 * through a FileProvider URI.
 */
package com.eldatra.indiaphotoeditor.ui;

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
import android.util.DisplayMetrics;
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
import android.widget.AbsListView;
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
 * Serves as click handler for its own buttons and as tap and button listener for the StickerView.
 * The view reports taps through onDoubleTapListener and button presses through onClickListener.
 */
public class StickerActivity extends FragmentActivity implements View.OnClickListener,
        StickerView.TapListener, StickerView.ClickListener, ConfirmDialogFragment.DialogClickListener {
    private static final String LOG_TAG = StickerActivity.class.getSimpleName();
    public static int mBrushSize = 50;
    private static File mFolder;
    private static final int REQUEST_IMAGE_GALLERY = 100;
    private static final int ACTION_REQUEST_EFFECTS = 200;
    private Bitmap bg_btn;
    /**
     * Holds the object the StickerView last passed to onDoubleTapListener.
     */
    private Object CurrentObject;
    private boolean launchDrawColorPicker;
    /**
     * Display density. Font sizes from the size spinner are multiplied by it to get pixels.
     */
    private float scale;
    private Spinner spinner, spinnerFontSize;
    private TextView mPreview;
    /**
     * Full display size in pixels, read once in onCreate. Every screen-to-bitmap conversion and
     * the placement of stickers and text use it.
     */
    private Point devicePoint;
    private EditText edtText;
    private ArrayList<String> mUrlList = new ArrayList<>();
    private StickerView view;
    private GridView mGridViewStickers;
    boolean isBottom = true;
    private RelativeLayout mlayoutCollage;
    private LinearLayout layoutStickers, layoutCollages, containerCollage, layoutAddText;
    private ProgressBar progressBar;
    ThumbnailLoader mLoader;
    /**
     * File path of the source photo, from the "inputpath" extra. Filters and frame changes reload
     * the photo from this path, so it has to stay set while the activity lives.
     */
    private String path;
    private RelativeLayout layoutFilter;
    private ImageButton buttonSave, buttonShare, buttonChangeCollage, buttonFilter, buttonAddText;
    private String mOutputFilePath;
    private TextView mTxtButton;
    private ArrayList<String> mListFont = new ArrayList<>();
    /**
     * Font file paths, index-aligned with mListFont. The font spinner's position picks the entry.
     */
    private String[] array_paths;
    private ImageView mImgHelp;
    private ImageButton imageButton1, imageButton2, imageButton3, imageButton4, imageButton5, imageButton6, imageButton7, imageButton8;
    /**
     * Current text color as ARGB, used by the preview and by new text objects. The palette buttons
     * overwrite it.
     */
    private int color = Color.BLACK;
    private GridView mGrid;
    private InterstitialAd mInterstitialAd;
    private int mBrushColor = Color.WHITE;
    private int textureResId;
    /**
     * Wires the screen in this order: window flags, folders, ads, view lookups, default frame,
     * palette, collage strip, fonts, photo placement, filter previews and sticker grid.
     * devicePoint and mLoader are both set before lenghtyTask reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window requests come before setContentView, because the title feature can't be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker);
        // Creates the output folder used by saveOutput and the temp folder if they are missing.
        mFolder = new File(Constant.HINDUGODFRAMES);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        File file = new File(Constant.TEMP);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Creates the first interstitial and starts loading it, so one may be ready when save or
        // share is pressed.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
        AdView mAdView = (AdView) findViewById(R.id.adViewStickerView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);
        buttonChangeCollage = (ImageButton) findViewById(R.id.buttonChangeCollage);
        buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        buttonShare = (ImageButton) findViewById(R.id.buttonShare);
        buttonFilter = (ImageButton) findViewById(R.id.buttonFilter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        view = (StickerView) findViewById(R.id.sticker);
        view.setOnTapListener(this);
        view.setOnButtonClickListener(this);
        mGridViewStickers = (GridView) findViewById(R.id.gridViewStickers);
        layoutStickers = (LinearLayout) findViewById(R.id.includeStickers);

        mlayoutCollage = (RelativeLayout) findViewById(R.id.layoutCollages);
        containerCollage = (LinearLayout) findViewById(R.id.containerCollages);
        layoutCollages = (LinearLayout) findViewById(R.id.includeCollages);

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
        ImageView mFilter1 = (ImageView) findViewById(R.id.imageView1);
        ImageView mFilter2 = (ImageView) findViewById(R.id.imageView2);
        ImageView mFilter3 = (ImageView) findViewById(R.id.imageView3);
        ImageView mFilter4 = (ImageView) findViewById(R.id.imageView4);
        Button buttonClose = (Button) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
            }
        });

        // Frame 1 is the default frame, decoded with density scaling. Its bitmap size defines the
        // pixel space that lenghtyTask's slot coordinates are mapped from.
        Bitmap frame = getBitmap(R.drawable.frame1,true);
        view.setBitmap(frame);
        view.invalidate();
        Log.e("Sticker", "onCreate");
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        devicePoint = getDisplaySize(windowManager.getDefaultDisplay());
        // Starts with the first palette color and highlights button 1 to match it.
        color = 0xFFF80808;
        updateColorSelection(1);
        addCollages();
        addTextWatcher();
        mListFont.clear();
        String[] myResArray = getResources().getStringArray(R.array.font_names);
        array_paths = getResources().getStringArray(R.array.font_path);
        // Copies the font names into a list for the spinner adapter; array_paths keeps the
        // matching file paths at the same indexes.
        for (int j = 0; j < myResArray.length; j++) {
            mListFont.add(myResArray[j]);
        }
        ArrayList<String> mListFontSize = new ArrayList<>();
        String[] myResArrayFontSize = getResources().getStringArray(R.array.fontSize);
        for (int j = 0; j < myResArrayFontSize.length; j++) {
            mListFontSize.add(myResArrayFontSize[j]);
        }
        CustomAdapter customAdapter = new CustomAdapter(this,
                R.layout.spinner_row, mListFont, true, array_paths);
        spinner.setAdapter(customAdapter);
        spinner.setSelection(0);

        CustomAdapter customAdapterSize = new CustomAdapter(this,
                R.layout.spinner_row, mListFontSize, false, null);
        spinnerFontSize.setAdapter(customAdapterSize);
        spinnerFontSize.setSelection(0);
        addSpinnerItemChangedListener();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        scale = metrics.density;
        // Photo loader given half the screen size as its target. lenghtyTask and FilterAsyncTask
        // both load the photo through it.
        mLoader = new ThumbnailLoader(this, devicePoint.x / 2, devicePoint.y / 2);
        Bundle bundle = getIntent().getExtras();
        // Without an extras bundle no photo is placed, and path stays null.
        if (bundle != null) {
            path = bundle.getString("inputpath");
            // Places the photo into slot 1 of the default frame.
            lenghtyTask(path, 1);
        }
        // A separate 100 by 100 loader makes small previews for the four filter buttons. They use
        // the same PhotoUtil functions that FilterAsyncTask applies for ids 1 to 4.
        int size = 100;
        ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this, size,
                size);
        Bitmap mLoadThumb = thumbnailLoader.getBitmap(path, true);
        // Passed through ExifUtil.rotateBitmap, the same as the placed photo, so the previews and
        // the photo get the same treatment.
        mLoadThumb = ExifUtil.rotateBitmap(path, mLoadThumb);
        mFilter1.setImageBitmap(PhotoUtil.changeToOld(mLoadThumb));
        mFilter2.setImageBitmap(PhotoUtil.toGray(mLoadThumb));
        mFilter3.setImageBitmap(PhotoUtil.toBlue(mLoadThumb));
        mFilter4.setImageBitmap(PhotoUtil.toGreen(mLoadThumb));
        // Each preview closes the filter panel and passes its 1-based filter id to onFilterClick.
        mFilter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(1);
            }
        });
        mFilter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(2);
            }
        });
        mFilter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(3);
            }
        });
        mFilter4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(layoutFilter);
                onFilterClick(4);
            }
        });


        mGridViewStickers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                ((GroupListAdapter) mGridViewStickers.getAdapter()).addSelectedItem(position);
                ((GroupListAdapter) mGridViewStickers.getAdapter()).notifyDataSetChanged();
                // The tapped cell is marked selected before this so its highlight shows. getItem
                // returns the drawable id boxed, and the cast unboxes it.
                int resId = (int) mGridViewStickers.getAdapter().getItem(position);
                // Stickers are decoded without density scaling, so they keep the drawable's own
                // pixel size.
                Bitmap sticker = getBitmap(resId,false);

                // The target area starts 10% in from the left and covers the middle band of the
                // screen. On a 1080 by 1920 screen it runs from (108, 576) to (1080, 1344).
                int left = (int) (devicePoint.x * 0.1);
                int top = (int) (devicePoint.y * 0.3);
                int right = devicePoint.x;
                int bottom = devicePoint.y - top;
                RectF location = new RectF(left, top, right, bottom);
                Resources res = getResources();
                Image image = new Image(sticker, res);
                // Stickers are not clipped to a slot, and the sticker flag makes AddStickers draw
                // them after the frame.
                image.setClipping(false);
                image.setSticker(true);
                view.addImage(image);
                view.loadImages(getBaseContext(), location);
                view.invalidate();
            }

        });
        // Constant.stickers supplies the drawable ids shown in the sticker grid.
        GroupListAdapter adapter = new GroupListAdapter(this,R.layout.list_item,Constant.stickers);
        mGridViewStickers.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds the preview whenever a font is picked.
     */
    private void addSpinnerItemChangedListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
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
     * Renders the typed text in the preview with the chosen font, size and color. A size item that
     * isn't an integer leaves 20. The int is then multiplied by density and the fraction is
     * dropped, so "24" at density 2.75 gives 66 px.
     */
    protected void generatePreview() {
        String text = edtText.getText().toString();
        String szFontSize = spinnerFontSize.getSelectedItem().toString();
        int fontsize = 20;
        try {
            fontsize = Integer.parseInt(szFontSize);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        fontsize *= scale;

        String path = "";
        // The font spinner's position indexes array_paths directly, so the name and path arrays
        // need the same length.
        if (array_paths != null) {
            int selected = spinner.getSelectedItemPosition();
            path = array_paths[selected];
        }
        FontUtils.setTypeface(getBaseContext(), mPreview, path);
        this.mPreview.setText(text);
        this.mPreview.setTextColor(this.color);
        // Size is set in raw pixels because density was already applied above.
        this.mPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

    }

    /**
     * Every keystroke refreshes the preview; of the three callbacks, only onTextChanged acts.
     */
    private void addTextWatcher() {
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                generatePreview();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Loads the current interstitial with a fresh request.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Replaces the interstitial with a new one and starts loading it. It runs when an ad closes or
     * when none was ready to show.
     */
    private void goToNextLevel() {
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    /**
     * Builds an interstitial with the app's ad unit id. Closing it chains to goToNextLevel, so the
     * next save or share finds a new ad loading.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial_ad_unit_id));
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

    /**
     * Shows the ad only if it has loaded; otherwise it starts loading a replacement. It doesn't
     * wait, so the caller's save goes ahead either way.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            goToNextLevel();
        }
    }

    /**
     * Reads the display size in pixels. On platforms where Display.getSize doesn't exist, the call
     * throws NoSuchMethodError and the deprecated getWidth and getHeight are used instead.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    private static Point getDisplaySize(final Display display) {
        Point screenSize = new Point();
        try {
            display.getSize(screenSize);
        } catch (NoSuchMethodError error) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        }
        return screenSize;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
     * Back closes at most one open panel, checking stickers, collages, filter and text in that
     * order. Only when all four are hidden does it leave the activity. The Done buttons call it to
     * close their panel.
     */
    @Override
    public void onBackPressed() {

        if (layoutStickers.getVisibility() == View.VISIBLE) {
            collapse(layoutStickers);
        } else if (layoutCollages.getVisibility() == View.VISIBLE) {
            collapse(layoutCollages);
        } else if (layoutFilter.getVisibility() == View.VISIBLE) {
            collapse(layoutFilter);
        } else if (layoutAddText.getVisibility() == View.VISIBLE) {
            collapse(layoutAddText);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes a JPEG at quality 100, named by the current time in milliseconds, into
     * Constant.HINDUGODFRAMES. It then registers the file with MediaStore so it appears in the
     * gallery. A failed write shows a toast and returns null.
     */
    private String saveOutput(Bitmap croppedImage) {
        String path = Constant.HINDUGODFRAMES;

        File pictureFileDir = new File(path);

        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }
        // Millisecond timestamps keep names apart unless two saves land in the same millisecond.
        String ImageName = System.currentTimeMillis() + ".jpg";
        String _path = path + File.separator + ImageName;
        Uri saveUri = Uri.fromFile(new File(_path));
        if (saveUri != null) {
            OutputStream outputStream = null;
            try {
                // Opens the file URI through the content resolver. compress writes the whole JPEG
                // before the stream is closed in finally.
                outputStream = getContentResolver().openOutputStream(saveUri);
                if (outputStream != null) {
                    croppedImage.compress(
                            Bitmap.CompressFormat.JPEG,
                            100,
                            outputStream);

                }
            } catch (IOException ex) {
                Log.e("KM",
                        "Cannot open file: " + saveUri,
                        ex);
                Toast.makeText(getApplicationContext(), "Cannot save " + ImageName, Toast.LENGTH_SHORT).show();
                return null;
            } finally {
                try {
                    outputStream.close();

                } catch (Exception e) {
                }

            }

            // Registers the file with MediaStore. DATE_ADDED is in seconds, the bucket id is the
            // hash of the lowercased folder path, and _size is read from the file just written. A
            // failure here is only logged, and the path is still returned.
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DISPLAY_NAME, ImageName);
                values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, pictureFileDir.toString()
                        .toLowerCase().hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, pictureFileDir.getName()
                        .toLowerCase());
                values.put("_size", new File(_path).length());
                values.put("_data", _path);
                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
                Toast.makeText(getApplicationContext(), "File  Saved in Gallery " + ImageName, Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _path;
    }

    /**
     * Every button press the StickerView reports opens the image picker, whatever the event and
     * index.
     */
    @Override
    public void onClickListener(int event, int i) {
        onClickGallaryBtn(REQUEST_IMAGE_GALLERY);
    }
    /**
     * Opens a chooser over apps that can pick an image. The result comes back to onActivityResult
     * under the given request code.
     */
    public void onClickGallaryBtn(int mRequestCode) {
        Intent intent = new Intent();
        // type of the file will be Image
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                mRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed pick sets RESULT_CANCELED on this activity and returns without
        // touching the canvas.
        if (resultCode != RESULT_OK) {
            try {
                setResult(RESULT_CANCELED);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_IMAGE_GALLERY:
                try {
                    // Looks up the picked image's file path in the MediaStore DATA column of the
                    // returned URI. Any exception during the lookup is caught and logged.
                    Uri selectedImageUri = (intent != null) ? intent.getData()
                            : null;
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImageUri,
                            filePathColumn, null, null, null);
                    // moves the cursor to the first item on the list
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_REQUEST_EFFECTS:
                try {
                    // Counts as changed unless the result carries extras. When extras are present,
                    // a missing "bitmapchanged" key reads as false.
                    boolean changed = true;
                    if (intent != null) {
                        Bundle mExtra = intent.getExtras();
                        if (mExtra != null) {
                            changed = mExtra.getBoolean("bitmapchanged");
                        }
                    }
                    if (!changed) {
                        Log.w(LOG_TAG, "User did not modify the image, but just clicked on 'Done' button");


                    }
                    // Redraws and clears mOutputFilePath whatever the flag says.
                    view.invalidate();
                    mOutputFilePath = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Places the photo at inputpath into frame slot id, which is 1-based: id 1 reads row 0 of
     * Constant.cordinates as x, y, width and height in frame-bitmap pixels. A row (100, 200, 300,
     * 400) gives the rect (100, 200, 400, 600), which mapPoints turns into screen pixels for
     * loadImages. The bitmap rect is kept as the original rect, which AddStickers clips to when
     * the image clips, and slot button i is removed.
     */
    private void lenghtyTask(String inputpath, int id) {
        int i = id - 1;
        float[][] coordinates = Constant.cordinates;
        float x = coordinates[i][0];
        float y = coordinates[i][1];
        float width = coordinates[i][2];
        float height = coordinates[i][3];
        RectF location = new RectF(x, y, x + width, y + height);
        Bitmap photo = mLoader.getBitmap(inputpath, true);
        photo = ExifUtil.rotateBitmap(inputpath, photo);
        RectF location2 = mapPoints(devicePoint, location);
        Resources res = getResources();
        Image image = new Image(photo, res);
        image.setOriginalRect(location);
        image.setUrl(inputpath);
        image.setBorder(false);
        image.setAssociatedButtonNo(id);
        view.addImage(image);
        view.loadImages(getBaseContext(), location2);
        view.removeButton(i);
        view.invalidate();

    }

    /**
     * Formats the color as hex. Color ints with alpha set are negative, and %X prints them as
     * eight unsigned digits, so Color.BLACK gives "#FF000000"; the 06 width only pads smaller
     * values.
     */
    private String colorToHexString(int color) {
        return String.format("#%06X", color);
    }

    /**
     * Handles every button on the screen by view id. Panel buttons close some or all of the other
     * panels and toggle their own; palette buttons set the color, refresh the preview and move the
     * highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonChangeCollage:
                if (layoutCollages.getVisibility() == View.VISIBLE) {
                    collapse(layoutCollages);
                } else {
                    expand(layoutCollages);
                }
                if (layoutFilter.getVisibility() == View.VISIBLE) {
                    collapse(layoutFilter);
                }

                break;
            case R.id.buttonSave:
                // Save renders the composite and writes it; the ad call before it does not block
                // the save.
                showInterstitial();
                saveOutput(AddStickers());
                break;
            case R.id.buttonShare:
                showInterstitial();
                // Share saves first and stops if saving returned null. The file is then offered
                // through the FileProvider authority packageName plus ".fileprovider", so
                // receiving apps get a content URI rather than a file path.
                String filename = saveOutput(AddStickers());
                if (filename == null)
                    break;
                Intent intent = new Intent(Intent.ACTION_SEND);
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filename));
                intent.setData(uri );
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri );
                startActivity(Intent.createChooser(intent,"Share image using"));
                break;
            // Closes the other three panels, then toggles the sticker panel.
            case R.id.buttonStickers:
                if (layoutFilter.getVisibility() == View.VISIBLE) {
                    collapse(layoutFilter);
                }
                if (layoutAddText.getVisibility() == View.VISIBLE) {
                    collapse(layoutAddText);
                }
                if (layoutCollages.getVisibility() == View.VISIBLE) {
                    collapse(layoutCollages);
                }
                if (layoutStickers.getVisibility() == View.VISIBLE) {
                    collapse(layoutStickers);
                } else {
                    expand(layoutStickers);
                }
                break;
            case R.id.buttonAddText:
                if (layoutStickers.getVisibility() == View.VISIBLE) {
                    collapse(layoutStickers);
                }
                if (layoutCollages.getVisibility() == View.VISIBLE) {
                    collapse(layoutCollages);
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
            case R.id.buttonDone:
                Random rand = new Random();
                // Text lands at a random point in the central 30% of the screen. On a 1080-wide
                // screen marginX = 378 and right = 702, so x falls in 378..701. nextInt needs
                // right - marginX to be positive.
                int marginX = (int) (devicePoint.x * 0.35);
                int marginY = (int) (devicePoint.y * 0.35);
                int right = devicePoint.x - marginX;
                int bottom = devicePoint.y - marginY;
                int x = marginX + rand.nextInt(right - marginX);
                int y = marginY + rand.nextInt(bottom - marginY);
                String text = edtText.getText().toString();
                Resources res = getResources();
                // The text object gets both the int color and its hex string. Font size and font
                // path are derived the same way as in generatePreview, so the placed text matches
                // the preview.
                String colorCode = colorToHexString(color);
                String szFontSize = spinnerFontSize.getSelectedItem().toString();
                int fontsize = 20;
                try {
                    fontsize = Integer.parseInt(szFontSize);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                fontsize *= scale;
                String path = "";
                if (array_paths != null) {
                    int selected = spinner.getSelectedItemPosition();
                    path = array_paths[selected];
                }
                TextObject item = new TextObject(text, path, fontsize, color,
                        colorCode, res, getBaseContext());
                item.setSticker(true);
                item.setText(true);
                view.addImage(item);
                // The initial box is 100 px wide and 50 px tall, with its bottom edge at y.
                RectF location = new RectF(x, y - 50, x + 100, y);
                view.loadImages(StickerActivity.this, location);
                view.invalidate();
                // Closes the text panel through the back logic.
                onBackPressed();
                break;
            // Each palette button sets the text color, refreshes the preview, and highlights its
            // own index through updateColorSelection.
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
            case R.id.buttonFilter:
                if (layoutStickers.getVisibility() == View.VISIBLE) {
                    collapse(layoutStickers);
                }
                if (layoutAddText.getVisibility() == View.VISIBLE) {
                    collapse(layoutAddText);
                }
                if (layoutCollages.getVisibility() == View.VISIBLE) {
                    collapse(layoutCollages);
                }
                if (layoutFilter.getVisibility() == View.VISIBLE) {
                    collapse(layoutFilter);
                } else {
                    expand(layoutFilter);
                }
                break;
            // Closing the sticker panel also clears every grid highlight, so the next time it
            // opens nothing is selected.
            case R.id.imageButtonStickersDone:
                onBackPressed();
                ((GroupListAdapter)mGridViewStickers.getAdapter()).removeAllSelections();
                ((GroupListAdapter)mGridViewStickers.getAdapter()).notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    /**
     * Resets all eight palette buttons to the normal image, then marks button i. An i outside 1 to
     * 8 leaves none marked.
     */
    private void updateColorSelection(int i) {

        imageButton1.setImageResource(R.mipmap.bg_color_normal);
        imageButton2.setImageResource(R.mipmap.bg_color_normal);
        imageButton3.setImageResource(R.mipmap.bg_color_normal);
        imageButton4.setImageResource(R.mipmap.bg_color_normal);
        imageButton5.setImageResource(R.mipmap.bg_color_normal);
        imageButton6.setImageResource(R.mipmap.bg_color_normal);
        imageButton7.setImageResource(R.mipmap.bg_color_normal);
        imageButton8.setImageResource(R.mipmap.bg_color_normal);
        switch (i) {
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
     * Renders the final picture at the frame bitmap's resolution onto a mutable ARGB_8888 copy.
     * Layers go on in order: non-sticker images, the frame, stickers, text, then the drawn paths,
     * so each layer covers the ones before it. If the draw paths can't be cloned, the plain frame
     * copy is returned.
     */
    public Bitmap AddStickers() {
        Bitmap bitmap = view.getBitmap();
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        List<DrawInfo> pathList = null;
        try {
            pathList = view.getClonableDrawPathList();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return bitmap;
        }
        ArrayList<DrawInfo> drawInfoList = new ArrayList<DrawInfo>();

        // Path points are converted from screen to bitmap pixels and rebuilt as smoothed paths.
        // The paints are copied, so the stroke scaling further down doesn't change the view's own
        // paint.
        for (DrawInfo info : pathList) {
            Path path1 = new Path();
            List<PointF> mPointList = convertToImageCordinate(info.getmPoint().iterator());
            for (int m = 0; m < mPointList.size(); m++) {
                if (m == 0) {
                    path1.moveTo(mPointList.get(m).x, mPointList.get(m).y);
                } else if (m == mPointList.size() - 1) {
                    path1.lineTo(mPointList.get(m).x, mPointList.get(m).y);
                } else {

                    // Each segment curves with the previous point as control and ends halfway
                    // between the previous and current points. For (0,0), (10,0), (10,10): moveTo
                    // (0,0), then quadTo with control (0,0) to (5,0), then the last step draws a
                    // straight line to (10,10).
                    path1.quadTo(mPointList.get(m - 1).x, mPointList.get(m - 1).y,
                            (mPointList.get(m).x + mPointList.get(m - 1).x)/2, (mPointList.get(m).y + mPointList.get(m - 1).y)/2);
                }
            }

            drawInfoList.add(new DrawInfo(new Path(path1),new Paint(info.getPaint())));
        }

        ArrayList<Object> list = view.getImages();
        ArrayList<Object> keeper = new ArrayList<Object>();

        // Collects the text objects for the final text pass; images are taken from list again in
        // the passes below.
        for (int i = 0; i < list.size(); ++i) {

            Object im = list.get(i);

            if (!(im instanceof Image)) {
                if (im instanceof TextObject) {
                    keeper.add(im);
                }
            }
        }
        Canvas canvas = new Canvas(bitmap);

        // Scale from screen to bitmap: the drawable area is the screen minus the gapRect top and
        // left on both sides. With a 1080 by 1920 screen, a left gap of 0, a top gap of 60 and a
        // 720 by 1200 frame, aW = 1080, aH = 1800, w1 = 720/1080 = 0.667 and h1 = 1200/1800 =
        // 0.667.
        float dw = devicePoint.x;
        float dh = devicePoint.y;
        float cw = bitmap.getWidth();
        float ch = bitmap.getHeight();
        int aH = (int) ((dh - 2 * view.gapRect.top));
        int aW = (int) ((dw - 2 * view.gapRect.left));
        float h1 = ch * 1.0f / aH * 1.0f;
        float w1 = cw * 1.0f / aW * 1.0f;

        for (Object im : list) {
            float angle = 0F;
            float minX = 0;
            float maxX = 0;
            float maxY = 0;
            float minY = 0;
            boolean isClipping = false;
            Image img = null;
            Paint paint = null;
            Bitmap bitmapImg = null;
            RectF originalRect = null;

            if (im instanceof Image) {
                img = (Image) im;
                paint = img.getPaint();
                bitmapImg = img.getBitmap();
                isClipping = img.isClipping();
                originalRect = img.getOriginalRect();
                angle = img.getAngle();
                minX = img.getMinX();
                maxX = img.getMaxX();
                maxY = img.getMaxY();
                minY = img.getMinY();
            }
            // The first pass draws only non-sticker images, which are the photos.
            if (im instanceof TextObject || img.isSticker()) {
                continue;
            }

            // Coordinates go from screen to bitmap: remove the gap offset, then scale. A photo
            // edge at screen x 540 with a left gap of 0 lands at x 360 when w1 is 0.667.
            minX -= view.gapRect.left;
            maxX -= view.gapRect.right;
            minY -= view.gapRect.top;
            maxY -= view.gapRect.bottom;

            minX *= w1;
            maxX *= w1;
            minY *= h1;
            maxY *= h1;

            RectF rectF = new RectF(minX, minY, maxX, maxY);
            canvas.save();
            float x = (maxX + minX) / 2;
            float y = (maxY + minY) / 2;
            // The clip uses the slot rect in bitmap pixels from lenghtyTask. It is set before the
            // rotation, so the clip itself stays axis-aligned.
            if (isClipping) {
                canvas.clipRect(originalRect);
            }
            // Rotates about the rect's center. The stored angle is in radians, so pi/2 becomes 90
            // degrees.
            canvas.translate(x, y);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-x, -y);
            if (bitmapImg != null) {
                canvas.drawBitmap(bitmapImg, null, rectF, paint);
            }
            canvas.restore();
        }
        // The frame is drawn again over the photos and before the stickers and text.
        canvas.drawBitmap(view.getBitmap(), 0, 0, null);

        for (Object im : list) {
            float angle = 0F;
            float minX = 0;
            float maxX = 0;
            float maxY = 0;
            float minY = 0;

            Image img = null;
            Paint paint = null;
            Bitmap bitmapImg = null;

            if (im instanceof Image) {
                img = (Image) im;
                paint = img.getPaint();
                bitmapImg = img.getBitmap();
                angle = img.getAngle();
                minX = img.getMinX();
                maxX = img.getMaxX();
                maxY = img.getMaxY();
                minY = img.getMinY();
            }
            // The second pass draws only stickers, with no clipping.
            if (im instanceof TextObject || !img.isSticker()) {
                continue;
            }

            minX -= view.gapRect.left;
            maxX -= view.gapRect.right;
            minY -= view.gapRect.top;
            maxY -= view.gapRect.bottom;

            minX *= w1;
            maxX *= w1;
            minY *= h1;
            maxY *= h1;

            RectF rectF = new RectF(minX, minY, maxX, maxY);
            canvas.save();
            float x = (maxX + minX) / 2;
            float y = (maxY + minY) / 2;
            canvas.translate(x, y);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-x, -y);
            if (bitmapImg != null) {
                canvas.drawBitmap(bitmapImg, null, rectF, paint);
            }
            canvas.restore();
        }

        // Text pass: each text is drawn with its left edge at minX and its baseline at maxY,
        // rotated like the images.
        for (Object im : keeper) {
            float angle = 0F;
            float minX = 0;
            float maxX = 0;
            float maxY = 0;
            float minY = 0;

            TextObject textObject = null;
            String text = "";
            if (im instanceof TextObject) {
                textObject = (TextObject) im;
                angle = textObject.getAngle();
                minX = textObject.getMinX();
                maxX = textObject.getMaxX();
                maxY = textObject.getMaxY();
                minY = textObject.getMinY();
                text = textObject.text;
            }

            minX -= view.gapRect.left;
            maxX -= view.gapRect.right;
            minY -= view.gapRect.top;
            maxY -= view.gapRect.bottom;

            minX *= w1;
            maxX *= w1;
            minY *= h1;
            maxY *= h1;

            canvas.save();
            float x = (maxX + minX) / 2;
            float y = (maxY + minY) / 2;
            canvas.translate(x, y);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-x, -y);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(textObject.color);
            paint.setTypeface(FontUtils.getTypeface(getBaseContext(),
                    textObject.getFont()));
            paint.setStyle(Paint.Style.FILL);
            // Text size is scaled by w1 like the positions, and a small black shadow sits one
            // pixel below the text.
            paint.setTextSize(textObject.getPaint().getTextSize() * w1);
            paint.setShadowLayer(2.0f, 0, 1, Color.BLACK);

            canvas.drawText(text, minX, maxY, paint);
            canvas.restore();
        }

        // Stroke widths are scaled by w1 as well, so 50 px on screen becomes about 33 px at w1
        // 0.667. This changes the copied paints built above.
        for (DrawInfo info : drawInfoList) {
            Paint paint = info.getPaint();
            float strokeWidth = paint.getStrokeWidth();

            paint.setStrokeWidth(strokeWidth * w1);
            canvas.drawPath(info.getPath(), paint);
        }

        return bitmap;
    }

    /**
     * Maps screen points to frame-bitmap pixels by removing the gapRect left and top offsets, then
     * scaling by bitmap size over drawable screen size; this is the reverse of mapPoints. With
     * gaps of 0 and 60 and both factors at 0.667, (540, 960) becomes (360, 600). The factors are
     * recomputed from the current bitmap for every point.
     */
    private List<PointF> convertToImageCordinate(Iterator<PointF> iterator) {
        List<PointF> mPointList = new ArrayList<PointF>();
        while (iterator.hasNext()) {
            PointF pointF = iterator.next();
            Bitmap bitmap = view.getBitmap();
            float dw = devicePoint.x;
            float dh = devicePoint.y;
            float cw = bitmap.getWidth();
            float ch = bitmap.getHeight();
            int aH = (int) ((dh - 2 * view.gapRect.top));
            int aW = (int) ((dw - 2 * view.gapRect.left));
            float h1 = ch * 1.0f / aH * 1.0f;
            float w1 = cw * 1.0f / aW * 1.0f;
            float x = pointF.x - view.gapRect.left;
            float y = pointF.y - view.gapRect.top;
            PointF point = new PointF(x * w1, y * h1);
            mPointList.add(point);
        }
        return mPointList;
    }

    /**
     * Adds one tappable thumbnail to the collage strip for each frame in Constant.items. A tap
     * clears the list that view.getImages returns, shows the chosen frame, and places the photo
     * again into that frame's slot, so index 0 uses row 0 of Constant.cordinates.
     */
    private void addCollages() {
        mlayoutCollage.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < Constant.items.length; i++) {
            RelativeLayout mFrame = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
            // view id encodes the index into Constant.items, offset by 9000
            mFrame.setId(9000 + i);
            mFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int item = Constant.items[v.getId() - 9000];
                    collapse(layoutCollages);
                    view.getImages().clear();
                    Bitmap frame = getBitmap(item,true);
                    view.setBitmap(frame);
                    view.invalidate();
                    view.invalidate();
                    lenghtyTask(path, v.getId() - 9000 + 1);
                }
            });
            ImageView mImgCategory = (ImageView) mFrame.findViewById(R.id.imageViewCategoryIcon);
            mImgCategory.setBackgroundResource(Constant.items[i]);
            containerCollage.addView(mFrame);
        }
    }

    /**
     * Decodes a drawable as RGB_565 with dithering. isScaled true lets the decoder scale for
     * screen density; false keeps the file's pixel size. Any exception is logged and null is
     * returned.
     */
    private Bitmap getBitmap(int mId, boolean isScaled) {
        Bitmap mBitmap = null;
        try {
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.inDither = true;
            mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            if (isScaled)
                mOptions.inScaled = true;
            else
                mOptions.inScaled = false;
            mBitmap = BitmapFactory.decodeResource(getResources(), mId, mOptions);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }
        return mBitmap;
    }

    @Override
    public void onDoubleTapListener(Object obj, CustomTouch.PointInfo info) {
        CurrentObject = obj;
    }

    /**
     * Converts a rect from frame-bitmap pixels to screen pixels: first scale by drawable screen
     * size over bitmap size, then add the gapRect offsets. With aW 1080 and a 720-wide bitmap, w1
     * = 1.5, so a left edge of 100 becomes 150 plus gapRect.left.
     */
    public RectF mapPoints(Point point, RectF location) {
        RectF location2 = new RectF();
        Bitmap bitmap = view.getBitmap();
        float dw = point.x;
        float dh = point.y;
        float cw = bitmap.getWidth();
        float ch = bitmap.getHeight();
        int aH = (int) ((dh - 2 * view.gapRect.top));
        int aW = (int) ((dw - 2 * view.gapRect.left));
        float h1 = aH * 1.0f / ch * 1.0f;
        float w1 = aW * 1.0f / cw * 1.0f;

        float minX = location.left;
        float maxX = location.right;
        float minY = location.top;
        float maxY = location.bottom;

        minX *= w1;
        maxX *= w1;
        minY *= h1;
        maxY *= h1;

        minX += view.gapRect.left;
        maxX += view.gapRect.right;
        minY += view.gapRect.top;
        maxY += view.gapRect.bottom;

        location2.set(minX, minY, maxX, maxY);
        return location2;
    }

    /**
     * Slides a view open. It measures the view at its parent's width to get its natural height,
     * starts it at height 0, and grows it to that height, switching to WRAP_CONTENT at the end so
     * later content can resize it. Duration is one millisecond per density-independent pixel, so
     * 600 px at density 3 takes 200 ms. The parent must already be laid out, or a width of 0 goes
     * into the measurement.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shrinks a view from its last measured height to zero over the same per-dp duration, then
     * hides it with GONE. The height param keeps its last animated value, which is why expand
     * resets it to 0 before growing.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(anim);
    }

    /**
     * Filters the photo, the one Image that is not a sticker. It is not always element 0: the
     * canvas moves the object last touched to the end of its list.
     */
    @Override
    public void onFilterClick(int i) {
        Image mImage = null;
        // If several images are not stickers, the last one found is kept.
        for (Object im : view.getImages()) {
            if (im instanceof Image && !((Image) im).isSticker()) {
                mImage = (Image) im;
            }
        }
        collapse(layoutFilter);
        // Filtering runs off the UI thread, and the progress bar shows until it finishes.
        FilterAsyncTask task = new FilterAsyncTask();
        task.execute(i, mImage);
    }

    /**
     * Grid adapter for sticker drawables, four cells per row, with 90% of the screen height split
     * among resources.length/4 rows. It keeps the tapped positions so it can highlight them.
     */
    public class GroupListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ViewHolder mHolder;
        private int resource;
        private Context mcontext;
        int[] resources = null;
        ArrayList<Integer> selectedItem = new ArrayList<>();
        int mGridHeight, mGridWidth;
        /**
         * Appends without checking, so a position can appear more than once; getView only checks
         * whether any entry matches.
         */
        public void addSelectedItem(int position){
            selectedItem.add(position);
        }
        public GroupListAdapter(Context context, int resource,
                                int[] resources) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resource = resource;
            this.mcontext = context;
            this.resources = resources;
            // Needs at least four resources, otherwise row is 0 and the integer division throws.
            // With 20 stickers on a 1080 by 1920 screen: row = 5, cell height = 1728/5 = 345 and
            // cell width = 270.
            int row = resources.length/4;
            mGridHeight = (int) (devicePoint.y - (devicePoint.y * 0.1)) / row;
            mGridWidth = devicePoint.x/4;
        }

        public int getCount() {
            if (resources == null)
                return 0;
            else
                return resources.length;
        }

        public Object getItem(int position) {
            return resources[position];
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells get a fixed size; reused cells get the placeholder first, and the real
            // drawable is set below.
            if (convertView == null) {
                convertView = inflater.inflate(resource, null);
                mHolder = new ViewHolder();
                mHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.imgview_grid_item);
                convertView.setTag(mHolder);
                convertView.setLayoutParams(new AbsListView.LayoutParams(mGridWidth, mGridHeight));
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                mHolder.resetViews();
            }
            // Every cell starts transparent, and a selected cell gets a half-transparent white
            // overlay at alpha 125.
            convertView.setBackgroundColor(Color.argb(0,255,255,255));
            for(int i = 0;i<selectedItem.size();i++) {
                if (position == selectedItem.get(i)){
                    convertView.setBackgroundColor(Color.argb(125,255,255,255));
                }
            }
            mHolder.imageView.setImageResource(resources[position]);
            return convertView;
        }

        private class ViewHolder {

            ImageView imageView;

            public void resetViews() {
                imageView.setImageResource(R.mipmap.ic_launcher);
            }
        }

        public void removeAllSelections() {
            selectedItem.clear();
        }
    }
    /**
     * Image grid adapter over drawable ids. It inflates grid_item cells and reuses convertView
     * when one is passed in.
     */
    class CustomGrid extends BaseAdapter{
        private Context mContext;
        private final int[] resIds;

        public CustomGrid(Context c, int[] resIds) {
            mContext = c;
            this.resIds = resIds;
        }


        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Object getItem(int position) {
            return resIds[position];
        }

        /**
         * Every item reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                grid = inflater.inflate(R.layout.grid_item, null);

            } else {
                grid = convertView;
            }
            ImageView imageView = (ImageView)grid.findViewById(R.id.grid_image);
            imageView.setImageResource(resIds[position]);
            return grid;
        }

        /**
         * Holds the last view built in getView and is overwritten on each call.
         */
        View grid;
    }

    /**
     * Takes its params as a filter id from 1 to 4 and the target Image. It reloads the photo from
     * path and rotates it, so each filter starts from the unfiltered photo and filters don't
     * stack. An unknown id leaves the image unchanged.
     */
    class FilterAsyncTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Object... params) {
            int i = (Integer) params[0];
            Image mImage = (Image) params[1];
            Bitmap mBitmap = mLoader.getBitmap(path, true);
            mBitmap = ExifUtil.rotateBitmap(path, mBitmap);
            Bitmap result = null;
            switch (i) {
                case 1: {
                    result = PhotoUtil.changeToOld(mBitmap);
                }
                break;
                case 2: {
                    result = PhotoUtil.toGray(mBitmap);
                }
                break;
                case 3: {
                    result = PhotoUtil.toBlue(mBitmap);
                }
                break;
                case 4: {
                    result = PhotoUtil.toGreen(mBitmap);
                }
            }
            if (result != null) {
                // The new bitmap is set on the worker thread, and the redraw waits for
                // onPostExecute on the UI thread.
                mImage.setBitmap(result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            view.invalidate();
        }
    }

}

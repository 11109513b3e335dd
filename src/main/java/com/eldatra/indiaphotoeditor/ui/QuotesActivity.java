/*
 * Runs a full-screen editor where the user picks a background frame, types text or chooses a
 * quote, styles it with a font list and an HSV colour picker, and places it as stickers on a
 * StickerView. The picker keeps its state in currentColorHsv and alpha. getColor() combines them
 * for the live preview in generatePreview() and for each new sticker built in onClick. Save and
 * share run AddStickers(), which maps view coordinates into frame-bitmap pixels through gapRect
 * and draws the layers in a fixed order; saveOutput() then writes a JPEG and registers it with
 * MediaStore. Panels slide via expand() and collapse(), and Back closes them one at a time.
 */
package com.eldatra.indiaphotoeditor.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.eldatra.indiaphotoeditor.AmbilWarnaSquare;
import com.eldatra.indiaphotoeditor.Constant;
import com.eldatra.indiaphotoeditor.CustomAdapter;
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

/**
 * Implements View.OnClickListener so one onClick, switching on the view id, handles the tab
 * labels, panel toggles, save, share and both done buttons.
 */
@SuppressLint("InflateParams")
@SuppressWarnings({"MagicConstant", "deprecation", "FieldCanBeLocal", "unchecked"})
public class QuotesActivity extends Activity implements View.OnClickListener {

    private final static String LOG_TAG = QuotesActivity.class.getSimpleName();
    // Static, so it is shared by every instance; onCreate points it at Constant.HINDUGODFRAMES and
    // creates that directory, the same folder saveOutput writes into.
    private static File mFolder;
    private String path;
    ThumbnailLoader mLoader;
    // Display density read in onCreate; onClick multiplies 20 by it for sticker text size, so
    // density 3 gives 60 px.
    private float scale;
    private int choice;
    // Resource id of the current frame drawable, set in onCreate and by frame picks in
    // addCollages; the text and quote panels reuse it as their background, so typed text is
    // previewed over the same frame.
    private int resourceID, textureResId;
    private Bitmap bg_btn;
    private String mOutputFilePath;


    public static int mBrushSize = 50;
    private ImageView mImgHelp;
    private TextView mTxtButton;
    private TextView textViewKeyboard;
    private TextView textViewStyles;
    private TextView textViewFont;
    private TextView textViewColor;
    private LinearLayout layoutCollages;
    private LinearLayout layoutAddText;
    private LinearLayout layouteditTextBg;
    ListView listViewFont;
    ListView listViewQuotes;
    private LinearLayout layoutQuotesList;
    private LinearLayout layoutAddQuotes;

    private LinearLayout containerCollage;
    private ImageButton buttonChangeCollage;
    private ImageButton buttonSave;
    private ImageButton buttonShare;
    private EditText editTextInputAddQuotes;
    private EditText editTextInput;

    ImageView viewTarget;
    ImageView viewAlphaCheckered;
    ViewGroup viewContainer;
    ImageView viewCursor;
    ImageView viewAlphaCursor;
    View viewOldColor;
    View viewNewColor;
    View viewHue;
    AmbilWarnaSquare viewSatVal;
    View viewAlphaOverlay;
    // Holds a font path, not a display name: it is taken from array_paths by list position and
    // passed to FontUtils for both the preview fields and sticker typefaces.
    private String selctedFont;
    private String selctedQuote;
    private String[] array_paths;

    FrameLayout ambilwarna_dialogView;

    // Sticker canvas holding the frame bitmap, the placed Image and TextObject items and the
    // freehand paths; its gapRect is the basis of every coordinate conversion in this class.
    private StickerView view;
    private int layout;
    private ProgressBar progressBar;
    private GridView mGrid;
    private int mBrushColor = Color.WHITE;
    // Full display size in pixels from getDisplaySize; onClick, AddStickers and
    // convertToImageCordinate treat it as the sticker view's size, so it must be set before any of
    // them runs.
    private Point devicePoint;
    private ArrayList<String> mUrlList = new ArrayList<String>();
    private ArrayList<String> mListFont = new ArrayList<String>();
    private ArrayList<String> mListQuotes = new ArrayList<String>();

    boolean isBottom = true;
    // Replaced rather than reloaded after every close, and whenever a show finds it not ready; see
    // goToNextLevel.
    private InterstitialAd mInterstitialAd;


    // Initial picker colour, opaque white; addColorPickerView copies it into currentColorHsv and
    // alpha.
    private int color = 0xFFFFFFFF;
    // Hue in degrees in [0,360), saturation and value in [0,1]; together with alpha these are the
    // only source of the picked colour.
    float[] currentColorHsv = new float[3];
    int alpha;
    // Fixed at false here, so the alpha strip, overlay and checkerboard stay hidden, no alpha
    // touch listener is attached, and alpha stays at the 255 taken from color.
    boolean supportsAlpha = false;

    private boolean launchDrawColorPicker;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressWarnings("StringArrayFormatInvalid")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before setContentView, or the framework throws;
        // FLAG_FULLSCREEN also hides the status bar.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_quotes);
        mFolder = new File(Constant.HINDUGODFRAMES);

        // Creates the output and temporary folders up front; saveOutput repeats the existence
        // check for its own folder before writing.
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        File file = new File(Constant.TEMP);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Starts loading the first interstitial now, so it may be ready by the time save, share or
        // quote-done call showInterstitial.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        AdView mAdViewCollage = findViewById(R.id.adViewQuotes);
        AdRequest adRequestCollage = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mAdViewCollage.loadAd(adRequestCollage);

        textViewKeyboard = (TextView) findViewById(R.id.textViewKeyboard);
        textViewStyles = (TextView) findViewById(R.id.textViewStyles);
        textViewFont = (TextView) findViewById(R.id.textViewFont);
        textViewColor = (TextView) findViewById(R.id.textViewColor);
        buttonChangeCollage = (ImageButton) findViewById(R.id.buttonChangeCollage);

        textViewKeyboard.setOnClickListener(this);
        textViewStyles.setOnClickListener(this);
        textViewFont.setOnClickListener(this);
        textViewColor.setOnClickListener(this);
        ambilwarna_dialogView = (FrameLayout) findViewById(R.id.ambilwarna_dialogView);

        editTextInputAddQuotes = (EditText) findViewById(R.id.editTextInputAddQuotes);
        editTextInput = (EditText) findViewById(R.id.editTextInput);
        listViewFont = (ListView) findViewById(R.id.listFonts);
        listViewQuotes = (ListView) findViewById(R.id.listQuotes);
        buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        view = (StickerView) findViewById(R.id.sticker);
        // A software layer is set only on API 11 through 17 (HONEYCOMB up to but not including
        // JELLY_BEAN_MR2); other levels keep the default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        containerCollage = (LinearLayout) findViewById(R.id.containerCollages);

        layoutAddText = (LinearLayout) findViewById(R.id.includeaddtext);
        layouteditTextBg = (LinearLayout) findViewById(R.id.layouteditTextBg);
        layoutCollages = (LinearLayout) findViewById(R.id.includeCollages);

        layoutQuotesList = (LinearLayout) findViewById(R.id.includedquoteslist);
        layoutAddQuotes = (LinearLayout) findViewById(R.id.includedaddquotes);

        // Starts on the first blend frame, decoded with density scaling, as the canvas background.
        resourceID = R.drawable.blend1;
        Bitmap bitmapMain = getBitmap(resourceID, true);
        view.setBitmap(bitmapMain);
        view.invalidate();
        Log.e("Sticker", "onCreate");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The display size is needed later by onClick, AddStickers and the thumbnail loader at the
        // end of this method.
        devicePoint = getDisplaySize(display);
        // Order matters: the picker attaches a layout listener to the sticker view found above,
        // and addTextWatcher needs editTextInput already bound.
        addColorPickerView();
        addCollages();
        addTextWatcher();
        // font_names and font_path are parallel arrays. The list shows the names, and a click at
        // position i selects array_paths[i], so both need the same length and order; the first
        // path is the default font.
        mListQuotes.clear();
        mListFont.clear();
        String[] list_font = getResources().getStringArray(R.array.font_names);
        array_paths = getResources().getStringArray(R.array.font_path);
        for (int i = 0; i < list_font.length; i++) {
            mListFont.add(list_font[i]);
        }
        selctedFont = array_paths[0];
        CustomAdapter adp = new CustomAdapter(QuotesActivity.this, R.layout.spinner_row, mListFont, true, array_paths);
        String[] list_quotes = getResources().getStringArray(R.array.quotes);
        for (int i = 0; i < list_quotes.length; i++) {
            mListQuotes.add(list_quotes[i]);
        }

        listViewFont.setAdapter(adp);

        CustomAdapter adpq = new CustomAdapter(QuotesActivity.this, R.layout.spinner_row, mListQuotes, false, null);
        listViewQuotes.setAdapter(adpq);

        listViewQuotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a quote locks it into the read-only field, swaps the list panel for the
                // add-quote panel, and restyles the field with the current font and colour.
                selctedQuote = mListQuotes.get(position);
                editTextInputAddQuotes.setText(selctedQuote);
                editTextInputAddQuotes.setEnabled(false);
                QuotesActivity.collapse(layoutQuotesList);
                QuotesActivity.expand(layoutAddQuotes);
                generatePreview();
            }
        });

        listViewFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes array_paths directly, relying on the parallel-array rule
                // noted above.
                selctedFont = array_paths[position];
                generatePreview();
            }
        });
        scale = getResources().getDisplayMetrics().density;

        // Thumbnail loader limited to half the display on each axis, e.g. 540 x 960 on a 1080 x
        // 1920 screen; FilterAsyncTask reads its source bitmap through it.
        mLoader = new ThumbnailLoader(this, devicePoint.x / 2, devicePoint.y
                / 2);
    }

    // Fills the frame strip with one inflated item per Constant.blendframes entry and makes the
    // panel visible.
    private void addCollages() {
        layoutCollages.setVisibility(View.VISIBLE);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < Constant.blendframes.length; i++) {
            final RelativeLayout listItem = (RelativeLayout) mInflater.inflate(
                    R.layout.layout_category, null);
            // The view id stores the frame index: the click handler subtracts 9000 to get it back,
            // so id 9002 selects blendframes[2].
            listItem.setId(9000 + i);
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idx = v.getId() - 9000;
                    int resId = Constant.blendframes[idx];
                    // resourceID is updated before the redraw, so text and quote panels opened
                    // later use the new frame as their background.
                    resourceID = resId;
                    collapse(layoutCollages);
                    Bitmap bitmapMain = getBitmap(resId, true);
                    view.setBitmap(bitmapMain);
                    view.invalidate();
                    view.invalidate();

                }
            });
            ImageView imageView = (ImageView) listItem.findViewById(R.id.imageViewCategoryIcon);
            imageView.setBackgroundResource(Constant.blendframes[i]);
            containerCollage.addView(listItem);
        }
    }


    // Binds the picker views, seeds currentColorHsv and alpha from color, and installs touch
    // listeners that turn finger positions into hue, saturation, value and alpha. Each listener
    // refreshes the new-colour swatch and calls generatePreview, so the text fields follow the
    // colour live.
    private void addColorPickerView() {
        if (!supportsAlpha) {
            // Setting all bits makes color 0xFFFFFFFF, opaque white, whenever alpha is not
            // supported.
            color |= 0xFFFFFFFF;
        }
        Color.colorToHSV(color, currentColorHsv);
        alpha = Color.alpha(color);
        viewHue = findViewById(R.id.ambilwarna_viewHue);
        viewSatVal = (AmbilWarnaSquare) findViewById(R.id.ambilwarna_viewSatBri);
        viewCursor = (ImageView) findViewById(R.id.ambilwarna_cursor);
        viewOldColor = findViewById(R.id.ambilwarna_oldColor);
        viewNewColor = findViewById(R.id.ambilwarna_newColor);
        viewTarget = (ImageView) findViewById(R.id.ambilwarna_target);
        viewContainer = (ViewGroup) findViewById(R.id.ambilwarna_viewContainer);
        viewAlphaOverlay = findViewById(R.id.ambilwarna_overlay);
        viewAlphaCursor = (ImageView) findViewById(R.id.ambilwarna_alphaCursor);
        viewAlphaCheckered = (ImageView) findViewById(R.id.ambilwarna_alphaCheckered);

        // Alpha widgets are shown only when supportsAlpha is true; otherwise they take no layout
        // space.
        viewAlphaOverlay.setVisibility(supportsAlpha ? View.VISIBLE : View.GONE);
        viewAlphaCursor.setVisibility(supportsAlpha ? View.VISIBLE : View.GONE);
        viewAlphaCheckered.setVisibility(supportsAlpha ? View.VISIBLE : View.GONE);

        // The saturation/value square is tinted to the current hue before any touch arrives.
        viewSatVal.setHue(getHue());
        viewOldColor.setBackgroundColor(color);
        viewNewColor.setBackgroundColor(color);

        viewHue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN, MOVE and UP are all handled, so a tap and a drag both pick; returning true
                // on DOWN keeps the rest of the gesture coming to this view.
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP) {

                    float y = event.getY();
                    if (y < 0.f) y = 0.f;
                    if (y > viewHue.getMeasuredHeight())
                        y = viewHue.getMeasuredHeight() - 0.001f;  // to avoid looping from end to start.
                    // Top maps to hue 360 and bottom to 0, linearly: on a 300 px strip, y = 75
                    // gives 360 - 1.2 * 75 = 270. A result of exactly 360 is folded to 0 so hue
                    // stays in [0,360).
                    float hue = 360.f - 360.f / viewHue.getMeasuredHeight() * y;
                    if (hue == 360.f) hue = 0.f;
                    setHue(hue);

                    // update view
                    viewSatVal.setHue(getHue());
                    // After a hue change, the cursor, the new-colour swatch and the alpha gradient
                    // are all rebuilt from currentColorHsv.
                    moveCursor();
                    viewNewColor.setBackgroundColor(getColor());
                    updateAlphaView();
                    generatePreview();

                    return true;
                }
                return false;
            }
        });

        // This listener is attached only when alpha is supported.
        if (supportsAlpha) {
            viewAlphaCheckered.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE ||
                            event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_UP) {

                        float y = event.getY();
                        if (y < 0.f) y = 0.f;
                        if (y > viewAlphaCheckered.getMeasuredHeight())
                            y = viewAlphaCheckered.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
                        // Top gives 255 and bottom about 0: on a 255 px strip, y = 51 gives
                        // round(255 - 51) = 204.
                        int a = Math.round(255.f - ((255.f / viewAlphaCheckered.getMeasuredHeight()) * y));
                        setAlpha(a);

                        // update view
                        moveAlphaCursor();
                        int c = getColor();
                        int colorWithAlpha = Color.argb(a, Color.red(c), Color.green(c), Color.blue(c));
                        viewNewColor.setBackgroundColor(colorWithAlpha);
                        generatePreview();
                        return true;
                    }
                    return false;
                }
            });
        }

        viewSatVal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP) {

                    float x = event.getX();
                    float y = event.getY();

                    // Clamping keeps saturation and value within [0,1] even when the finger leaves
                    // the square.
                    if (x < 0.f) x = 0.f;
                    if (x > viewSatVal.getMeasuredWidth())
                        x = viewSatVal.getMeasuredWidth();
                    if (y < 0.f) y = 0.f;
                    if (y > viewSatVal.getMeasuredHeight())
                        y = viewSatVal.getMeasuredHeight();

                    // x maps to saturation and inverted y to value: in a 200 x 200 square, (50,
                    // 150) gives sat 0.25 and val 1 - 0.75 = 0.25.
                    setSat(1.f / viewSatVal.getMeasuredWidth() * x);
                    setVal(1.f - (1.f / viewSatVal.getMeasuredHeight() * y));

                    // update view
                    moveTarget();


                    viewNewColor.setBackgroundColor(getColor());
                    generatePreview();
                    return true;
                }
                return false;
            }
        });
        // Measured sizes are zero until layout, so cursor and target placement waits for the
        // sticker view's first global layout; the listener then removes itself, so it runs only
        // once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                moveCursor();
                if (supportsAlpha) {
                    moveAlphaCursor();
                }
                moveTarget();

                if (supportsAlpha) {
                    updateAlphaView();
                }

                //noinspection deprecation
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

    }

    // Applies the selected font and getColor() to both text fields. It is called from every picker
    // touch event, from font and quote picks, and on each edit of editTextInput, so it runs very
    // often.
    protected void generatePreview() {

        int color = getColor();
        FontUtils.setTypeface(getBaseContext(), editTextInput, selctedFont);
        FontUtils.setTypeface(getBaseContext(), editTextInputAddQuotes, selctedFont);
        editTextInput.setTextColor(color);
        editTextInputAddQuotes.setTextColor(color);
    }

    private void addTextWatcher() {

        // Only onTextChanged does any work. The quote field gets no watcher; it is styled by the
        // quote click handler instead.
        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                generatePreview();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        editTextInput.addTextChangedListener(mTextEditorWatcher);
    }

    // Loads into whatever mInterstitialAd holds at the moment; the result is consulted only
    // through isLoaded in showInterstitial.
    private void loadInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Called both when an ad closes and when showInterstitial finds no ad ready, so both paths
    // discard the old instance.
    private void goToNextLevel() {

        // Replace the ad and load a fresh one.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    // Each instance gets a listener whose onAdClosed swaps in a fresh ad, so a shown ad is never
    // shown again; the load and failure callbacks do nothing.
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

    private void showInterstitial() {
        // Show the ad if it's ready, otherwise load a new one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // When not loaded, the pending instance is replaced by a new one, even if its request
            // was still in progress.
            goToNextLevel();
        }
    }


    // getSize fills the point with the display size in pixels; the catch falls back to the older
    // width and height getters.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Deprecated
    private static Point getDisplaySize(final Display display) {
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

    // Back closes one open panel at a time, checked in the order frames, quote list, add-quote,
    // add-text. Only when none is visible does the default handler finish the activity. Both done
    // buttons in onClick call this to close their panel.
    @Override
    public void onBackPressed() {
        if (layoutCollages.getVisibility() == View.VISIBLE) {
            collapse(layoutCollages);
        } else if (layoutQuotesList.getVisibility() == View.VISIBLE) {
            collapse(layoutQuotesList);
        } else if (layoutAddQuotes.getVisibility() == View.VISIBLE) {
            collapse(layoutAddQuotes);
        } else if (layoutAddText.getVisibility() == View.VISIBLE) {
            collapse(layoutAddText);
        } else {
            super.onBackPressed();
        }
    }


    // Writes the bitmap as a quality-100 JPEG named after the current time in milliseconds into
    // Constant.HINDUGODFRAMES, then adds a MediaStore row for it. Returns the file path, or null
    // when opening the stream throws; the share branch relies on that null.
    private String saveOutput(Bitmap croppedImage) {
        @SuppressLint("SdCardPath") String folderName = Constant.HINDUGODFRAMES;
        File folder = new File(folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        long timeStamp = System.currentTimeMillis();
        String mFileName = timeStamp + ".jpg";
        String path = folderName + File.separator + mFileName;
        Uri mImageCaptureUri = Uri.fromFile(new File(path));
        if (mImageCaptureUri != null) {
            OutputStream outputStream = null;
            try {
                // Opening a file Uri through the ContentResolver writes straight to that path.
                outputStream = getContentResolver().openOutputStream(mImageCaptureUri);
                if (outputStream != null) {
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }

            } catch (IOException ex) {
                Log.e("KM", "Cannot open file: " + mImageCaptureUri, ex);
                Toast.makeText(getApplicationContext(), "Cannot save " + mFileName, Toast.LENGTH_SHORT).show();
                return null;
            } finally {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            // Reached only when the JPEG could be opened. A failed insert is only printed, and the
            // path is still returned.
            try {
                ContentValues image = new ContentValues();
                image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                image.put(MediaStore.Images.Media.DISPLAY_NAME, mFileName);
                image.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
                // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by
                // 1000.
                image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                image.put(MediaStore.Images.Media.ORIENTATION, 0);
                // BUCKET_ID is the hash of the lowercased folder path and BUCKET_DISPLAY_NAME its
                // lowercased last segment, so every file saved here lands in one gallery bucket.
                image.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder.toString()
                        .toLowerCase().hashCode());
                image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName()
                        .toLowerCase());
                // _size and _data are the raw column names for byte length and absolute path; the
                // length is read after the stream was closed, so it counts the whole JPEG.
                image.put("_size", new File(path).length());
                image.put("_data", path);
                ContentResolver cr = getContentResolver();
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                Toast.makeText(getApplicationContext(), "File  Saved in Gallery " + mFileName, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return path;
    }

    // %06X pads to at least six hex digits, but Java formats a negative int as unsigned, so opaque
    // 0xFF112233 gives #FF112233 while 0x00112233 gives #112233.
    private String colorToHexString(int color) {
        return String.format("#%06X", color);
    }

    // Recomputes a placement rectangle and text size on each click before switching on the id.
    // center spans 10% to 100% of the width and 30% to 70% of the height: on 1080 x 1920 it is
    // (108, 576, 1080, 1344).
    @Override
    public void onClick(View v) {
        Resources res = getResources();
        double widthD = devicePoint.x;
        double heightD = devicePoint.y;
        int top = (int) (heightD * 0.3);
        int bottom = devicePoint.y - top;
        int right = devicePoint.x;
        int left = (int) (widthD * 0.1);
        RectF center = new RectF(left, top, right, bottom);

        // Colour and size are captured at click time, so a sticker keeps the colour picked when
        // done is pressed; 20 * scale is 60 px at density 3.
        int color = getColor();
        int txtSize = (int) (20 * scale);
        switch (v.getId()) {
            // Keyboard and Styles share one branch. It highlights both labels, shows the keyboard
            // area, hides the font list and colour picker, and asks the IME to show for
            // editTextInput.
            case R.id.textViewKeyboard:
            case R.id.textViewStyles:
                ((TextView) findViewById(R.id.textViewFont)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.textViewStyles)).setTextColor(Color.YELLOW);
                ((TextView) findViewById(R.id.textViewColor)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.textViewKeyboard)).setTextColor(Color.YELLOW);
                findViewById(R.id.layoutKeyboard).setVisibility(View.VISIBLE);
                findViewById(R.id.listFonts).setVisibility(View.GONE);
                ambilwarna_dialogView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextInput, InputMethodManager.SHOW_IMPLICIT);

                break;
            // Font tab: shows the font list, hides the other two areas and dismisses the soft
            // keyboard.
            case R.id.textViewFont:
                ((TextView) findViewById(R.id.textViewFont)).setTextColor(Color.YELLOW);
                ((TextView) findViewById(R.id.textViewStyles)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.textViewColor)).setTextColor(Color.WHITE);
                findViewById(R.id.layoutKeyboard).setVisibility(View.GONE);
                findViewById(R.id.listFonts).setVisibility(View.VISIBLE);
                ambilwarna_dialogView.setVisibility(View.GONE);
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(ambilwarna_dialogView.getWindowToken(), 0);
                break;
            // Colour tab: shows the picker, hides the other two areas and dismisses the soft
            // keyboard.
            case R.id.textViewColor:
                ((TextView) findViewById(R.id.textViewFont)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.textViewStyles)).setTextColor(Color.WHITE);
                ((TextView) findViewById(R.id.textViewColor)).setTextColor(Color.YELLOW);
                findViewById(R.id.layoutKeyboard).setVisibility(View.GONE);
                findViewById(R.id.listFonts).setVisibility(View.GONE);
                ambilwarna_dialogView.setVisibility(View.VISIBLE);
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(ambilwarna_dialogView.getWindowToken(), 0);
                break;
            // Toggles the frame strip and always closes the add-text panel, so the two are never
            // left open together by this button.
            case R.id.buttonChangeCollage:
                if (layoutCollages.getVisibility() == View.VISIBLE) {
                    collapse(layoutCollages);
                } else {
                    expand(layoutCollages);
                }
                if (layoutAddText.getVisibility() == View.VISIBLE)
                    collapse(layoutAddText);
                break;
            // The interstitial is requested first; the save runs whether or not an ad was shown.
            case R.id.buttonSave:
                showInterstitial();
                saveOutput(AddStickers());

                break;
            case R.id.buttonShare:
                showInterstitial();
                // A null path means the JPEG stream could not be opened, so nothing is shared. The
                // file goes out through a FileProvider whose authority is the package name plus
                // .fileprovider, which has to match the provider declared for the app.
                String imagePath = saveOutput(AddStickers());
                if (imagePath == null)
                    break;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri screenshotUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
                shareIntent.setData(screenshotUri);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
                break;
            // Closes the frames panel, then toggles add-text, setting the current frame as its
            // background when opening.
            case R.id.buttonAddText:
                if (layoutCollages.getVisibility() == View.VISIBLE)
                    collapse(layoutCollages);
                if (layoutAddText.getVisibility() == View.VISIBLE) {
                    collapse(layoutAddText);
                } else {
                    layouteditTextBg.setBackgroundResource(resourceID);
                    expand(layoutAddText);
                }
                break;
            // Closes frames and add-text first, then toggles the quote list with the current frame
            // as background.
            case R.id.buttonAddQuotes:
                if (layoutCollages.getVisibility() == View.VISIBLE)
                    collapse(layoutCollages);
                if (layoutAddText.getVisibility() == View.VISIBLE)
                    collapse(layoutAddText);
                if (layoutQuotesList.getVisibility() == View.VISIBLE) {
                    collapse(layoutQuotesList);
                } else {
                    layouteditTextBg.setBackgroundResource(resourceID);
                    expand(layoutQuotesList);
                }
                break;
            case R.id.imageButtonAddTextDone:
                // The typed text becomes a TextObject carrying font path, size and colour, flagged
                // as sticker and text, and is handed to view.loadImages with center. onBackPressed
                // then closes the first panel still visible in its fixed order.
                String content = editTextInput.getText().toString();
                String fontName = selctedFont;
                TextObject obj = new TextObject(content, fontName, txtSize, color, "", res, getBaseContext());
                obj.setSticker(true);
                obj.setText(true);
                view.addImage(obj);
                view.loadImages(this, center);
                view.invalidate();

                onBackPressed();
                break;
            // A quote is rendered into a bitmap and added as an Image flagged as sticker, so
            // AddStickers draws it in its sticker pass after the frame rather than in the text
            // pass.
            case R.id.imageButtonAddQuoteDone:
                showInterstitial();
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(color);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTypeface(FontUtils.getTypeface(this, selctedFont));
                textPaint.setTextSize(txtSize);
                String text = editTextInputAddQuotes.getText().toString();


                // Lines wrap at 85% of the display width (918 px on a 1080 px screen), centred,
                // with no extra spacing. The bitmap is full width and half the height, and the
                // text is drawn 10 px in from its top-left corner.
                StaticLayout mTextLayout = new StaticLayout(text, textPaint, (int) (devicePoint.x - (devicePoint.x * 0.15)), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                Bitmap mBitmap = Bitmap.createBitmap(devicePoint.x, devicePoint.y / 2, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(mBitmap);
                canvas.save();
                canvas.translate(10, 10);
                mTextLayout.draw(canvas);
                canvas.restore();

                Image iobj = new Image(mBitmap, res);
                // No clipping and no border are set on this sticker image.
                iobj.setClipping(false);
                iobj.setBorder(false);
                iobj.setSticker(true);
                view.addImage(iobj);
                view.loadImages(getBaseContext(), center);
                view.invalidate();
                onBackPressed();
                break;

        }
    }

    // Builds the export bitmap at the frame's own resolution. View coordinates become bitmap
    // pixels by subtracting the gapRect offset and multiplying by the ratio of bitmap size to the
    // view area inside the gap. Layers go in order: non-sticker images, the frame, sticker images,
    // text objects, then freehand paths, so later layers cover earlier ones.
    public Bitmap AddStickers() {
        Bitmap canvasBitmap = view.getBitmap();
        // A Canvas can only draw into a mutable bitmap, so an ARGB_8888 copy is made; the view's
        // own bitmap is left untouched.
        canvasBitmap = canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);

        List<DrawInfo> lstDrawPath = null;
        // If cloning throws, the plain frame copy is returned with no images, text or paths on it.
        try {
            lstDrawPath = view.getClonableDrawPathList();
        } catch (CloneNotSupportedException e1) {
            e1.printStackTrace();
            return canvasBitmap;
        }

        ArrayList<DrawInfo> finalDrawPath = new ArrayList<DrawInfo>();

        for (DrawInfo drawInfo : lstDrawPath) {
            Paint finalPaint;
            Path finalPath = new Path();
            // Points are converted to bitmap pixels, then joined: the first starts the path, each
            // middle point j adds a quadratic curve with control point j-1 ending halfway between
            // j-1 and j, and the last is a straight line. For (0,0), (10,0), (10,10) this gives
            // moveTo(0,0), quadTo(0,0,5,0), lineTo(10,10).
            List<PointF> ptF = convertToImageCordinate(drawInfo.getmPoint().iterator());

            for (int j = 0; j < ptF.size(); j++) {
                if (j == 0) {
                    finalPath.moveTo(ptF.get(j).x, ptF.get(j).y);
                } else {
                    if (j == ptF.size() - 1) {
                        finalPath.lineTo(ptF.get(j).x, ptF.get(j).y);
                    } else {
                        finalPath.quadTo(ptF.get(j - 1).x, ptF.get(j - 1).y, (ptF.get(j).x + ptF.get(j - 1).x) / 2, (ptF.get(j).y + ptF.get(j - 1).y) / 2);
                    }
                }
            }
            Path path = new Path(finalPath);
            // The paint is copied, so the stroke-width scaling at the end of this method changes
            // only the export paint.
            finalPaint = new Paint(drawInfo.getPaint());
            finalDrawPath.add(new DrawInfo(path, finalPaint));
        }

        // Text objects are collected in their own list and drawn only after every image.
        ArrayList<Object> images = view.getImages();
        ArrayList<Object> textList = new ArrayList<Object>();
        for (int i = 0; i < images.size(); i++) {
            Object obj = images.get(i);
            if (obj instanceof TextObject) {
                textList.add(obj);
            }
        }
        Canvas canvas = new Canvas(canvasBitmap);
        float width = devicePoint.x;
        float height = devicePoint.y;

        // xAspect and yAspect scale view pixels to bitmap pixels over the display minus
        // gapRect.left on both sides and gapRect.top above and below: a 720 px wide bitmap on a
        // 1080 px display with gapRect.left 90 gives 720 / 900 = 0.8.
        int bHeight = canvasBitmap.getHeight();
        int bWidth = canvasBitmap.getWidth();

        int oHeight = (int) (height - (view.gapRect.top * 2));
        int oWidth = (int) (width - (view.gapRect.left * 2));

        float yAspect = (bHeight * 1.0f) / (oHeight * 1.0f);
        float xAspect = (bWidth * 1.0f) / (oWidth * 1.0f);

        // Non-sticker images are drawn beneath the frame bitmap
        for (Object obj : images) {
            float angle = 0.f;
            Bitmap bit = null;
            Paint paint = null;
            boolean tempClipping = false;
            RectF originalRect = null;
            Image img = null;
            float minx = 0;
            float maxx = 0;
            float miny = 0;
            float maxy = 0;
            if (obj instanceof Image) {
                img = (Image) obj;
                paint = img.getPaint();
                bit = img.getBitmap();
                tempClipping = img.isClipping();
                originalRect = img.getOriginalRect();

                angle = img.getAngle();

                minx = img.getMinX();
                maxx = img.getMaxX();
                maxy = img.getMaxY();
                miny = img.getMinY();
            }
            if (obj instanceof TextObject) {
                continue;
            }

            if (img.isSticker()) {
                continue;
            }
            // Edges are shifted by the gap and then scaled: with gapRect.left 90 and xAspect 0.8,
            // a left edge at 540 becomes 360. The right and bottom edges subtract gapRect.right
            // and gapRect.bottom.
            float distx = minx - view.gapRect.left;
            float disty = miny - view.gapRect.top;
            float disty1 = maxy - view.gapRect.bottom;
            float distx1 = maxx - view.gapRect.right;

            distx = distx * xAspect;
            disty = disty * yAspect;
            distx1 = distx1 * xAspect;
            disty1 = disty1 * yAspect;

            RectF recto;

            recto = new RectF(distx, disty, distx1, disty1);
            canvas.save();


            // Rotation is about the centre of the mapped bounds: translate to the centre, rotate,
            // translate back. Angles are kept in radians, so π/2 becomes 90 degrees.
            float px = (distx + distx1) / 2;
            float py = (disty + disty1) / 2;

            // Clipping uses originalRect as stored, without the gap and aspect conversion applied
            // to recto.
            if (tempClipping) {
                canvas.clipRect(originalRect);
            }
            canvas.translate(px, py);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-px, -py);
            if (bit != null)
                canvas.drawBitmap(bit, null, recto, paint);
            canvas.restore();
        }

        // The frame is drawn at the origin over the images from the first pass, hiding them
        // wherever it is opaque.
        canvas.drawBitmap(view.getBitmap(), 0, 0, null);

        for (Object obj : images) {
            float angle = 0.f;
            Bitmap bit = null;
            Paint paint = null;
            Image img = null;
            float minx = 0;
            float maxx = 0;
            float miny = 0;
            float maxy = 0;


            if (obj instanceof Image) {
                img = (Image) obj;
                paint = img.getPaint();
                bit = img.getBitmap();
                angle = img.getAngle();

                minx = img.getMinX();
                maxx = img.getMaxX();
                maxy = img.getMaxY();
                miny = img.getMinY();
            }

            if (obj instanceof TextObject) {
                continue;
            }
            // This pass takes only sticker images, such as rendered quotes, and draws them above
            // the frame with the same mapping and rotation but no clipping.
            if (!img.isSticker()) {
                continue;
            }
            float distx = minx - view.gapRect.left;
            float disty = miny - view.gapRect.top;
            float disty1 = maxy - view.gapRect.bottom;
            float distx1 = maxx - view.gapRect.right;

            distx = distx * xAspect;
            disty = disty * yAspect;
            distx1 = distx1 * xAspect;
            disty1 = disty1 * yAspect;

            RectF recto;


            recto = new RectF(distx, disty, distx1, disty1);
            canvas.save();

            float px = (distx + distx1) / 2;
            float py = (disty + disty1) / 2;

            canvas.translate(px, py);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-px, -py);
            if (bit != null)
                canvas.drawBitmap(bit, null, recto, paint);
            canvas.restore();
        }


        // Text is drawn with Canvas.drawText, not through the TextObject: the baseline sits at the
        // mapped bottom-left corner (distx, disty1), and a black shadow of radius 5 is offset 10
        // px right and down.
        for (Object obj : textList) {
            float angle = 0.f;
            TextObject textObject = null;
            float minx = 0;
            float maxx = 0;
            float miny = 0;
            float maxy = 0;


            String text = "";

            if (obj instanceof TextObject) {
                textObject = (TextObject) obj;
                angle = textObject.getAngle();
                minx = textObject.getMinX();
                maxx = textObject.getMaxX();
                maxy = textObject.getMaxY();
                miny = textObject.getMinY();
                text = textObject.text;
            }

            else {
                continue;
            }

            float distx = minx - view.gapRect.left;
            float disty = miny - view.gapRect.top;
            float disty1 = maxy - view.gapRect.bottom;
            float distx1 = maxx - view.gapRect.right;

            distx = distx * xAspect;
            disty = disty * yAspect;
            distx1 = distx1 * xAspect;
            disty1 = disty1 * yAspect;

            canvas.save();

            float px = (distx + distx1) / 2;
            float py = (disty + disty1) / 2;

            canvas.translate(px, py);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-px, -py);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textObject.color);
            textPaint.setTypeface(FontUtils.getTypeface(getBaseContext(), textObject.getFont()));
            textPaint.setStyle(Paint.Style.FILL);
            // Text size scales by xAspect only, so 60 px text becomes 48 px at 0.8.
            textPaint.setTextSize(textObject.getPaint().getTextSize() * xAspect);
            textPaint.setShadowLayer(5, 10, 10, Color.BLACK);
            canvas.drawText(text, distx, disty1, textPaint);
            canvas.restore();

        }

        // Freehand strokes go last, with stroke width scaled by xAspect, so a 10 px stroke becomes
        // 8 px at 0.8.
        for (DrawInfo info : finalDrawPath) {
            Paint paint = info.getPaint();
            paint.setStrokeWidth(paint.getStrokeWidth() * xAspect);
            canvas.drawPath(info.getPath(), paint);
        }
        return canvasBitmap;
    }

    // Applies the same gap offset and bitmap-to-view ratio as AddStickers to each point and
    // returns new PointF objects in input order; an empty iterator yields an empty list. The ratio
    // is recomputed for every point from the view's current bitmap.
    private List<PointF> convertToImageCordinate(Iterator<PointF> iterator) {
        List<PointF> ptList = new ArrayList<PointF>();
        while (iterator.hasNext()) {
            PointF point = iterator.next();
            Bitmap canvasBitmap = view.getBitmap();
            float width = devicePoint.x;
            float height = devicePoint.y;

            int bHeight = canvasBitmap.getHeight();
            int bWidth = canvasBitmap.getWidth();

            int oHeight = (int) (height - (view.gapRect.top * 2));
            int oWidth = (int) (width - (view.gapRect.left * 2));

            float yAspect = (bHeight * 1.0f) / (oHeight * 1.0f);
            float xAspect = (bWidth * 1.0f) / (oWidth * 1.0f);

            float x = point.x - view.gapRect.left;
            float y = point.y - view.gapRect.top;
            PointF pt = new PointF();
            pt.x = x * xAspect;
            pt.y = y * yAspect;
            ptList.add(pt);
        }

        return ptList;
    }

    // Decodes a drawable asking for RGB_565, two bytes per pixel instead of four, with dithering.
    // inScaled follows isScaled, so true scales the image to the screen density. Any Exception is
    // logged and returns null.
    private Bitmap getBitmap(int resId, boolean isScaled) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDither = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;//important
            if (isScaled) {
                o.inScaled = true;
            } else {
                o.inScaled = false;
            }

            bitmap = BitmapFactory.decodeResource(getResources(),
                    resId, o);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
            bitmap = null;
        }
        return bitmap;
    }

    // Applies one PhotoUtil effect to an Image off the UI thread. param[0] is an Integer code (1
    // changeToOld, 2 toGray, 3 toBlue, 4 toGreen) and param[1] the Image to update; any other code
    // leaves the image unchanged.
    class FilterAsyncTask extends AsyncTask<Object, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Object... param) {
            final Bitmap bitmap;
            int type = (Integer) param[0];
            Image img = (Image) param[1];


            // Reads the activity's path field, so it must hold the source image path before
            // execute; the bitmap is rotated by ExifUtil before the effect.
            bitmap = mLoader.getBitmap(path, true);
            Bitmap outputBitmap = ExifUtil.rotateBitmap(path, bitmap);
            Bitmap processedBitmap = null;
            switch (type) {
                case 1:
                    processedBitmap = PhotoUtil.changeToOld(outputBitmap);
                    break;

                case 2:
                    processedBitmap = PhotoUtil.toGray(outputBitmap);
                    break;
                case 3:
                    processedBitmap = PhotoUtil.toBlue(outputBitmap);
                    break;

                case 4:

                    processedBitmap = PhotoUtil.toGreen(outputBitmap);
                    break;
            }
            if (processedBitmap != null) {
                img.setBitmap(processedBitmap);
            }

            return null;
        }


        /**
         * Runs on the UI thread after the work: it hides the progress bar and redraws so the new
         * image bitmap appears.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            view.invalidate();
        }

    }

    // Inverse of the AddStickers mapping: scales a rectangle from bitmap pixels to view pixels and
    // adds the gap back. With ratio 900 / 720 = 1.25 and gapRect.left 90, a left edge at 360 maps
    // to 450 + 90 = 540. displaySize plays the role devicePoint plays elsewhere.
    public RectF mapPoints(Point displaySize, RectF originalRect) {
        RectF bounds = new RectF();


        Bitmap canvasBitmap = view.getBitmap();
        float width = displaySize.x;
        float height = displaySize.y;

        int bHeight = canvasBitmap.getHeight();
        int bWidth = canvasBitmap.getWidth();

        int oHeight = (int) (height - (view.gapRect.top * 2));
        int oWidth = (int) (width - (view.gapRect.left * 2));

        // Scale from bitmap coordinates back to view coordinates
        float yAspect = (oHeight * 1.0f) / (bHeight * 1.0f);
        float xAspect = (oWidth * 1.0f) / (bWidth * 1.0f);


        float minx = originalRect.left;
        float maxx = originalRect.right;
        float miny = originalRect.top;
        float maxy = originalRect.bottom;


        float distx = minx * xAspect;
        float disty = miny * yAspect;
        float distx1 = maxx * xAspect;
        float disty1 = maxy * yAspect;


        distx = distx + view.gapRect.left;
        disty = disty + view.gapRect.top;
        distx1 = distx1 + view.gapRect.right;
        disty1 = disty1 + view.gapRect.bottom;


        bounds.set(distx, disty, distx1, disty1);


        return bounds;
    }

    // Measures v at its parent's exact width with unbounded height to get its full content height,
    // then animates its height from 0 to that value. On the final frame the height becomes
    // WRAP_CONTENT, so later content changes still resize it. The parent must already be laid out,
    // because its width drives the measure.
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration is the height in dp as milliseconds: 600 px at density 3 takes 200 ms.
        v.startAnimation(a);
        a.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                v.clearAnimation();
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });

    }

    // Shrinks v from its last measured height toward 0 and sets GONE on the final frame. The
    // layout-params height stays at the last animated value; expand resets it to 0 before
    // reopening.
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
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

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    // Inverse of the hue touch mapping, y = h - hue * h / 360, so hue 270 on a 300 px strip puts
    // the cursor at 75. Hue 0 would land at the bottom and is moved to the top, matching the touch
    // handler. Margins centre the cursor on the strip's left edge, net of container padding.
    protected void moveCursor() {
        float y = viewHue.getMeasuredHeight() - (getHue() * viewHue.getMeasuredHeight() / 360.f);
        if (y == viewHue.getMeasuredHeight()) y = 0.f;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCursor.getLayoutParams();
        layoutParams.leftMargin = (int) (viewHue.getLeft() - Math.floor(viewCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewHue.getTop() + y - Math.floor(viewCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
        viewCursor.setLayoutParams(layoutParams);
    }


    // Centres the target on (sat * width, (1 - val) * height) inside the square, the inverse of
    // the touch mapping: sat 0.25 and val 0.25 on 200 x 200 gives (50, 150).
    public void moveTarget() {
        float x = getSat() * viewSatVal.getMeasuredWidth();
        float y = (1.f - getVal()) * viewSatVal.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTarget.getLayoutParams();
        layoutParams.leftMargin = (int) (viewSatVal.getLeft() + x - Math.floor(viewTarget.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewSatVal.getTop() + y - Math.floor(viewTarget.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
        viewTarget.setLayoutParams(layoutParams);
    }

    // Inverse of the alpha touch mapping: 255 sits at the top and 0 at the bottom, so alpha 204 on
    // a 255 px strip puts the cursor at 51.
    public void moveAlphaCursor() {
        float y = viewAlphaCheckered.getMeasuredHeight() -
                ((getAlpha() * viewAlphaCheckered.getMeasuredHeight()) / 255.f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewAlphaCursor.getLayoutParams();
        layoutParams.leftMargin = (int) (viewAlphaCheckered.getLeft() - Math.floor(viewAlphaCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewAlphaCheckered.getTop() + y - Math.floor(viewAlphaCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
        viewAlphaCursor.setLayoutParams(layoutParams);
    }

    //returns the color the user has selected
    private int getColor() {
        // HSVToColor gives an opaque colour, and its alpha byte is then replaced by alpha: hue 0,
        // sat 1, val 1 with alpha 128 gives 0xFFFF0000, then 0x80FF0000.
        int argb = Color.HSVToColor(currentColorHsv);
        return alpha << 24 | (argb & 0x00ffffff);
    }

    private float getHue() {
        return currentColorHsv[0];
    }

    private float getAlpha() {
        return alpha;
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    private void setAlpha(int a) {
        alpha = a;
    }

    private void setVal(float val) {
        currentColorHsv[2] = val;
    }

    // Paints the alpha overlay as a top-to-bottom gradient from the opaque current colour to
    // transparent, matching the alpha strip where the top means 255.
    private void updateAlphaView() {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.HSVToColor(currentColorHsv),
                        Color.TRANSPARENT});
        viewAlphaOverlay.setBackgroundDrawable(gd);
    }


}

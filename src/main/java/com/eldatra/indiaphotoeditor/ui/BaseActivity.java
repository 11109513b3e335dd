package com.eldatra.indiaphotoeditor.ui;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Abstract base activity holding the shared image loader	
 *
 */
abstract public class BaseActivity extends Activity {

	/**
	 * Every subclass shares the single loader returned by getInstance.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}

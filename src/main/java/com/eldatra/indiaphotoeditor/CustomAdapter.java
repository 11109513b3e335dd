package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of text for the spinners and lists of the editors. With isFont each row shows its name in
 * the font at the same position of fontPaths.
 */
public class CustomAdapter extends ArrayAdapter<String> {
	private final int mLayout;
	private final boolean mIsFont;
	private final String[] mFontPaths;

	public CustomAdapter(Context context, int layout, ArrayList<String> items, boolean isFont,
			String[] fontPaths) {
		super(context, layout, items);
		mLayout = layout;
		mIsFont = isFont;
		mFontPaths = fontPaths;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mLayout, parent, false));
		row.setText(getItem(position));
		if (mIsFont) {
			FontUtils.setTypeface(getContext(), row, mFontPaths[position]);
		}
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}

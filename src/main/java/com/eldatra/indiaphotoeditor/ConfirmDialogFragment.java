package com.eldatra.indiaphotoeditor;

import android.support.v4.app.DialogFragment;

/**
 * The filter choice: the editors implement its listener, and onFilterClick(1..4) applies filter
 * 1 old, 2 gray, 3 blue or 4 green.
 */
public class ConfirmDialogFragment extends DialogFragment {

	public interface DialogClickListener {
		void onFilterClick(int i);
	}
}

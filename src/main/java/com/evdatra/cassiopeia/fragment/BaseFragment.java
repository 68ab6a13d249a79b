/*
 * Shared helpers for the app's fragments: filling and hiding parts of a title bar that lives in
 * the fragment's own view, showing or hiding the soft keyboard, and stepping back one entry on the
 * fragment back stack. The view helpers look up ids in getView(), so they work only after
 * onCreateView has returned and only if that layout contains the ids.
 */
package com.evdatra.cassiopeia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;

public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Uses INVISIBLE, so the button keeps its space in the title bar.
	 */
	public void setLeftTitleButtonGone() {
		LinearLayout leftllb = (LinearLayout) getView().findViewById(
				R.id.left_button);
		leftllb.setVisibility(View.INVISIBLE);
	}

	public void setTitle(String title) {
		TextView titleTextView = (TextView) getView().findViewById(
				R.id.title_textview);
		titleTextView.setText(title);
	}

	public void addFragment(Fragment frament, String ftag) {
	}

	public void replaceFragmentContent(Fragment fragment, String tag) {
	}

	/**
	 * Hides the keyboard only while the input method is active; a null v makes getWindowToken
	 * throw, and that exception is caught and logged.
	 */
	public void closeInputKeyboard(View v) {
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the keyboard, showing it if hidden and hiding it if shown, with HIDE_NOT_ALWAYS as
	 * the hide flag.
	 */
	public void openInputKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		try {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	/**
	 * Closes the keyboard while v is still on screen, then returns to the previous back stack
	 * entry.
	 */
	public void clickLeftButton(View v) {
		closeInputKeyboard(v);
		getFragmentManager().popBackStack();
	}
}

/*
 * newInstance packs the four texts into the fragment's arguments, and onCreateDialog reads them
 * back, so the texts survive when the system re-creates the fragment. positiveClick is an instance
 * field that is not stored in the arguments, so a fragment re-created by the system has it null.
 * It is read when the dialog is built, which is why callers set it before show.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Confirm dialog: a title, a message, a positive and a negative button. Callers set positiveClick
 * before show; the negative button only closes the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive";
	private static final String ARG_NEGATIVE = "negative";

	/**
	 * Runs on the positive button; null means the button only closes the dialog.
	 */
	public DialogInterface.OnClickListener positiveClick;

	/**
	 * Texts are stored under the ARG_ keys that onCreateDialog reads.
	 */
	public static AlertDialogFragment newInstance(String title, String message, String positive,
			String negative) {
		AlertDialogFragment adf = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE, positive);
		args.putString(ARG_NEGATIVE, negative);
		adf.setArguments(args);
		return adf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments are always set by newInstance; a fragment built another way would have none
		// here.
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_MESSAGE))
				.setPositiveButton(args.getString(ARG_POSITIVE), positiveClick)
				.setNegativeButton(args.getString(ARG_NEGATIVE), null)
				.create();
	}
}

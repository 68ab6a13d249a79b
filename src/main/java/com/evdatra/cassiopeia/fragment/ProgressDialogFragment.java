/*
 * Wraps an indeterminate, cancelable ParsecProgressDialog in a support DialogFragment and hands it
 * the cancel listener stored by setOcl.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
	DialogInterface.OnCancelListener ocl;
	
	public ProgressDialogFragment() {
		super();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ParsecProgressDialog progressDialog = new ParsecProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(ocl);
		return progressDialog;
	};

	/**
	 * The listener is read only when onCreateDialog builds the dialog, so call this before
	 * showing; a later call does not reach a dialog already built.
	 */
	public void setOcl(DialogInterface.OnCancelListener ocl) {
		this.ocl = ocl;
	}
}

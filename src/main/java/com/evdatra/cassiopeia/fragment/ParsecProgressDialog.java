/*
 * Replaces ProgressDialog's own content with dialog_parsec_progressbar and clears the window
 * background. requestWindowFeature must come before any content is set, so it runs ahead of
 * super.onCreate, which installs ProgressDialog's layout. The later setContentView then replaces
 * that layout.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.evdatra.cassiopeia.R;

/**
 * The app's waiting dialog (dialog_parsec_progressbar): a spinning bar over a short text, on a
 * dimmed screen. Cancel and cancel listener work as in ProgressDialog.
 */
public class ParsecProgressDialog extends ProgressDialog {

	public ParsecProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 换成自己的布局
		setContentView(R.layout.dialog_parsec_progressbar);
		// 只露出布局自己的深色底
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}

/*
 * Bottom-anchored, untitled dialog with two choice buttons and a cancel button. A choice button
 * reports its fixed string to the listener registered by setOnSexSelectListener and then
 * dismisses; cancel only dismisses.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evdatra.cassiopeia.R;

public class SelectSexPopupWindow extends AlertDialog implements View.OnClickListener {
	public static final String TAG = "SelectPicPopupWindow";
	private Button btn_male, btn_female, btn_cancel;
	OnSexSelectListener sexSelectListener;
	/**
	 * Optional; without a listener the choice buttons still close the dialog but report nothing.
	 */
	public void setOnSexSelectListener(OnSexSelectListener listener) {
		this.sexSelectListener = listener;
	}
	Activity mActivity;
	Fragment mFragment;

	/**
	 * Only an Activity constructor exists, so the dialog always takes its context from that
	 * activity.
	 */
	public SelectSexPopupWindow(Activity context) {
		super(context);
		mActivity = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_sex_alert_dialog);
		getWindow().setGravity(Gravity.BOTTOM);

		getWindow().setWindowAnimations(R.style.dialog_aniamtion);

		// The layout reuses these button ids, so btn_take_photo is the first choice and
		// btn_pick_photo the second; onClick switches on the same ids.
		btn_male = (Button) findViewById(R.id.btn_take_photo);
		btn_female = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(this);
		btn_female.setOnClickListener(this);
		btn_male.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first button (btn_male) reports the first literal and the second (btn_female) the
		// second. Listeners receive exactly these strings.
		case R.id.btn_take_photo:
			if(sexSelectListener!=null)
				sexSelectListener.onSexSelect("男");
			this.dismiss();

			break;

		case R.id.btn_pick_photo:
			if(sexSelectListener!=null)
				sexSelectListener.onSexSelect("女");
			this.dismiss();
			break;
		case R.id.btn_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnSexSelectListener{
		void onSexSelect(String sex);
	}
}

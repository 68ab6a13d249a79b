/*
 * onCreate lays out three buttons at the bottom of the window with a slide animation. Each choice
 * is started from mActivity rather than the dialog, so the result reaches the activity's
 * onActivityResult, where REQUEST_TAKE_PHOTO and REQUEST_PICK_PHOTO tell the two apart. The dialog
 * dismisses itself after starting either choice or on cancel.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evdatra.cassiopeia.R;

/**
 * Bottom dialog to choose a picture: take a photo with the camera or pick one from the gallery.
 * The picture comes back to the activity's onActivityResult, which hands it on through
 * ISelectPicture: the camera's thumbnail in the "data" extra, the gallery's content URI in getData.
 */
public class SelectPicPopupWindow extends AlertDialog implements View.OnClickListener {
	/**
	 * Request codes for onActivityResult; they must differ from any other request code the same
	 * activity uses.
	 */
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_PICK_PHOTO = 2;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	/**
	 * The activity that starts the camera or gallery and receives the result.
	 */
	Activity mActivity;

	public SelectPicPopupWindow(Activity context) {
		super(context);
		mActivity = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because window features cannot be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert_dialog);
		// Bottom gravity and the animation style make the dialog slide up from the screen's lower
		// edge.
		getWindow().setGravity(Gravity.BOTTOM);

		getWindow().setWindowAnimations(R.style.dialog_aniamtion);

		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 拍照，不指定输出文件时相机在 "data" 里返回缩略图
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Started from the activity, since a dialog cannot receive results.
			mActivity.startActivityForResult(takeIntent, REQUEST_TAKE_PHOTO);
			dismiss();
			break;
		case R.id.btn_pick_photo:
			// 从相册选，返回图片的 content URI
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("image/*");
			mActivity.startActivityForResult(pickIntent, REQUEST_PICK_PHOTO);
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the chosen picture: success is false when nothing was chosen.
	 */
	public interface ISelectPicture {
		/**
		 * data is the result Intent from onActivityResult.
		 */
		void onPictureSelected(Intent data, boolean success);
	}
}

/*
 * Base screen for the app's activities, providing the title bar with its left and right buttons,
 * helpers for the soft keyboard, and notification clearing.
 */
package com.evdatra.cassiopeia.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;

/**
 * @ClassName: BaseActivity
 * @Description: 基本Activity，实现一些基本的方法
 * 
 */
public class BaseActivity extends FragmentActivity {

	public void clickLeftButton(View v) {
		finish();
	}
	
	/**
	 * Expects left_button to be a LinearLayout whose first child is an ImageView, and replaces
	 * only that child's image.
	 */
	public void setLeftButtonView(int viewId) {
		((ImageView)((LinearLayout)findViewById(R.id.left_button)).getChildAt(0)).setImageResource(viewId);
	}

	public void setRightButtonView(int viewId) {
		LinearLayout rightButton = ((LinearLayout)findViewById(R.id.right_button));
		rightButton.setVisibility(View.VISIBLE);
		// Old children are removed first, so repeated calls replace the icon instead of stacking
		// images.
		rightButton.removeAllViews();
		ImageView image = new ImageView(rightButton.getContext());
		image.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setImageResource(viewId);
		rightButton.addView(image);
	}

	/**
	 * Overloads the framework setTitle with a String parameter. A null title, or a layout without
	 * title_textview, leaves the title unchanged.
	 */
	public void setTitle(String title) {
		TextView titleTextView = ((TextView) findViewById(R.id.title_textview));
		if (titleTextView != null && title != null) {
			titleTextView.setText(title);
		}
	}

	/**
	 * 关闭输入软键盘
	 * 
	 * @param v
	 */
	public void closeInputKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				// If v is null, this line throws and the exception is caught, so the keyboard
				// simply stays open.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
	}

	/**
	 * 打开输入软键盘
	 * 
	 * @param v
	 */
	public void openInputKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				// This toggles the keyboard, so calling it while the keyboard is already shown
				// hides it.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Title: clearNotification
	 * @Description: 清除通知
	 */
	public void clearNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the notification that was posted with id 0.
		mNotificationManager.cancel(0);
	}

}

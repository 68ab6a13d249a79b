/*
 * Shows a profile home screen whose header and menu depend on the cached login user. onCreateView
 * inflates the layout, keeps the name label, the avatar and each menu row, and makes this fragment
 * their click listener. onResume reads the cache each time the fragment comes to the front and
 * fills the header for the user or for the logged-out state. onClick checks the same cache: with
 * no user, any tap opens login; otherwise the tapped view's id picks the activity to start.
 */
package com.evdatra.cassiopeia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.AllScoreActivity;
import com.evdatra.cassiopeia.activity.CarListActivity;
import com.evdatra.cassiopeia.activity.ConsumeScoreActivity;
import com.evdatra.cassiopeia.activity.LoginActivity;
import com.evdatra.cassiopeia.activity.MemberCardActivity;
import com.evdatra.cassiopeia.activity.MessageListActivity;
import com.evdatra.cassiopeia.activity.MyCouponActivity;
import com.evdatra.cassiopeia.activity.MyScoreCouponActivity;
import com.evdatra.cassiopeia.activity.SystemInfoActivity;
import com.evdatra.cassiopeia.activity.UserinfoActivity;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.view.RoundImageView;

public class MyHomeFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout electron_member_card;
	private LinearLayout car_record;
	private LinearLayout my_message;
	private Button go_user_info;
	private LinearLayout my_preferential;
	private LinearLayout consumption_record;
	private LinearLayout score_record;
	private LinearLayout my_score;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Avatar view; onResume sets it to the downloaded user icon or the default head drawable, and
	 * a tap opens the same user info screen as go_user_info.
	 */
	private RoundImageView show_head_photo;

	/**
	 * Holds the user name when logged in; when logged out it shows a prompt and is made clickable,
	 * so a tap goes through onClick to the login screen.
	 */
	private TextView show_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; attaching it here as well would add it twice.
		View rootView = inflater.inflate(R.layout.activity_myhome, container, false);
		show_name = (TextView) rootView.findViewById(R.id.show_name);
		go_user_info = (Button) rootView.findViewById(R.id.go_user_info);
		go_user_info.setOnClickListener(this);
		show_head_photo = (RoundImageView) rootView.findViewById(R.id.show_head_photo);
		show_head_photo.setOnClickListener(this);
		electron_member_card = (LinearLayout) rootView.findViewById(R.id.electron_member_card);
		electron_member_card.setOnClickListener(this);
		car_record = (LinearLayout) rootView.findViewById(R.id.car_record);
		car_record.setOnClickListener(this);
		consumption_record = (LinearLayout) rootView.findViewById(R.id.consumption_record);
		consumption_record.setOnClickListener(this);
		score_record = (LinearLayout) rootView.findViewById(R.id.score_record);
		score_record.setOnClickListener(this);
		my_preferential = (LinearLayout) rootView.findViewById(R.id.my_preferential);
		my_preferential.setOnClickListener(this);
		my_message = (LinearLayout) rootView.findViewById(R.id.my_message);
		my_message.setOnClickListener(this);
		my_score = (LinearLayout) rootView.findViewById(R.id.my_score);
		my_score.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(getActivity());
		if (mobileUser != null) {
			
			show_name.setText(mobileUser.getUserName());
			// Removes the listener set by the logged-out branch, so once a user is known the name
			// no longer acts as a login link.
			show_name.setOnClickListener(null);
			// Requests the icon decoded to head_pic_height on both sides, a square target, and
			// writes the result into show_head_photo from the listener instead of binding the load
			// to a view.
			ImageLoader.getInstance().loadImage(mobileUser.getIcon(),
					new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_height), getResources()
							.getDimensionPixelSize(R.dimen.head_pic_height)), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The default picture shows while loading; the failure and cancel
							// callbacks set nothing, so in those cases it stays.
							show_head_photo.setImageResource(R.drawable.myhome_head);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							show_head_photo.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			
			// All three header parts are reset here because an earlier resume may have filled them
			// for a user who has since logged out.
			show_name.setText(getResources().getString(R.string.please_visit));
			show_name.setOnClickListener(this);
			show_head_photo.setImageResource(R.drawable.myhome_head);
		}
	}	

	public void onClick(View v) {
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(getActivity());
		// Any tap, including one on a menu row, sends a logged-out user to login; the early return
		// means the tapped destination is not opened afterwards.
		if (mobileUser == null) {
			login();
			return;
		}
		switch (v.getId()) {
		case R.id.go_user_info:
			userInfo();
			break;
		case R.id.show_head_photo:
			userInfo();
			break;
		case R.id.electron_member_card:
			memberCard();
			break;
		case R.id.car_record:
			Intent intent = new Intent(getActivity(), CarListActivity.class);
			startActivity(intent);
			break;
		case R.id.consumption_record:
			consumeScore();
			break;
		case R.id.score_record:
			allScore();
			break;
		case R.id.my_preferential:
			myCoupon();
			break;
		case R.id.my_message:
			messagelist();
			break;
		case R.id.my_score:
			myScoreCoupon();
			// Ids without a case do nothing; show_name has no case, but it only has a listener
			// while logged out, and that state is handled by the check above.
			break;

		}
	}

	/**
	 * This helper and the ones below build an explicit intent for one activity and start it from
	 * the host activity with no extras and no result request.
	 */
	private void myScoreCoupon() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyScoreCouponActivity.class);
		startActivity(intent);

	}

	private void aboutSystem() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SystemInfoActivity.class);
		startActivity(intent);
	}

	private void memberCard() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MemberCardActivity.class);
		startActivity(intent);
	}

	private void userInfo() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), UserinfoActivity.class);
		startActivity(intent);
	}

	private void allScore() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), AllScoreActivity.class);
		startActivity(intent);
	}

	private void consumeScore() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ConsumeScoreActivity.class);
		startActivity(intent);
	}

	private void myCoupon() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyCouponActivity.class);
		startActivity(intent);
	}

	/**
	 * No result is awaited; when the user comes back from login, onResume reads the cache again
	 * and refreshes the header.
	 */
	private void login() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	private void messagelist() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MessageListActivity.class);
		startActivity(intent);
	}

}

/*
 * Screen with three buttons: complaints, company information and logout. Its layout holds its own
 * title bar, which onActivityCreated fills once the view exists. Every button press first checks
 * the cached user; without one, any press opens the login screen, and logout asks for confirmation
 * before clearing the cached login.
 */
package com.evdatra.cassiopeia.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.ComplainActivity;
import com.evdatra.cassiopeia.activity.LoginActivity;
import com.evdatra.cassiopeia.activity.SystemInfoActivity;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private Button complaint_and_suggestion, about_company, logout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater
				.inflate(R.layout.activity_more, container, false);
		complaint_and_suggestion = (Button) rootView
				.findViewById(R.id.complaint_and_suggestion);
		about_company = (Button) rootView.findViewById(R.id.about_company);

		complaint_and_suggestion.setOnClickListener(this);
		about_company.setOnClickListener(this);
		logout = (Button) rootView.findViewById(R.id.logout);
		logout.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() inside these helpers returns the inflated layout.
		setTitle(getResources().getString(R.string.more));
		setLeftTitleButtonGone();
	}

	@Override
	public void onClick(View v) {
		// The check runs before the switch, so even the company information button needs a
		// logged-in user.
		MobileUser mobileUser = LoginCacheUtil.getMobileUser(getActivity());
		if (mobileUser == null) {
			login();
		} else {
			switch (v.getId()) {
			case R.id.complaint_and_suggestion:
				complain();
				break;
			case R.id.about_company:
				aboutCompany();
				break;

			case R.id.logout:
				logout();
				break;
			}
		}

	}

	private void login() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);

		startActivity(intent);
	}

	private void complain() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ComplainActivity.class);
		startActivity(intent);
	}

	private void aboutCompany() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SystemInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds a two-button confirmation; only OK clears the cached login and shows a success toast,
	 * while cancel just closes the dialog.
	 */
	private void logout() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.confirm_login_out))
				.setMessage(
						getResources()
								.getString(R.string.confirm_operation))
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Login data is cleared before the toast, so a later press on any
								// button here finds no user and goes to the login screen.
								LoginCacheUtil
										.clearLoginInfo(MoreFragment.this
												.getActivity());
								dialog.dismiss();
								Toast.makeText(
										MoreFragment.this.getActivity(),
										getResources()
												.getString(
														R.string.logout_success),
										Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}
}

/*
 * Shows the cached user's card number and, once the layout is measured, sets the card background's
 * height to the screen width minus 20 divided by 1.55.
 */
package com.evdatra.cassiopeia.activity;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.util.DeviceInfoUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

/**
 * 电子会员卡
 */
public class MemberCardActivity extends BaseActivity {

	private LinearLayout card_bg;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_member_card);
		setTitle(getResources().getString(R.string.electron_member_card));

		MobileUser mobileUser = LoginCacheUtil.getMobileUser(this);
		
		TextView cardNo = (TextView) findViewById(R.id.card_no);
		// With no cached user, the card number stays empty.
		if (mobileUser != null) {
			cardNo.setText(mobileUser.getCardNo());
		}
		card_bg = (LinearLayout) findViewById(R.id.card_bg);

		// 获取到控件的View Tree, 获取这个view树的view树观察者, 监听这个树的布局何时被绘制.
		ViewTreeObserver observer = card_bg.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes it run only once, even though setLayoutParams
				// below starts another layout pass.
				card_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 当布局被显示时回调的的方法, 这里我们猜想布局已进入了绘制流程
				int buttonWidth = DeviceInfoUtil.getScreenWidth(MemberCardActivity.this) - 20;

				LinearLayout.LayoutParams gblp = (LinearLayout.LayoutParams) card_bg
						.getLayoutParams();
				// For example, a 720-pixel screen gives 700 / 1.55 ≈ 451.6, which truncates to 451
				// pixels.
				gblp.height = (int) (buttonWidth / 1.55);

				card_bg.setLayoutParams(gblp);

			}
		});

	}

}

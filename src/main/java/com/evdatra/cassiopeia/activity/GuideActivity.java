/*
 * Builds one guide page and one dot for each entry of GUIDE_IMAGES, so mPageViews, mDots and the
 * pager positions share the same index. The pager calls onPageSelected on every swipe, and
 * onCreate calls it once itself so the first dot and the button are set before any swipe. The
 * button click stores the seen flag and replaces this screen with FirstFrameActivity.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.InformationPagerAdapter;
import com.evdatra.cassiopeia.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide, opened by SplashActivity. The guide pages swipe in a ViewPager with one dot
 * each below them. The button on the last page records the guide as seen for this version and
 * opens the main frame.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/** Picture and caption of each page, in page order. */
	private static final int[] GUIDE_IMAGES = { R.drawable.new01, R.drawable.new02, R.drawable.new03 };
	/**
	 * Must be at least as long as GUIDE_IMAGES, because the page loop reads both arrays by the
	 * image count.
	 */
	private static final int[] GUIDE_TEXTS = { R.drawable.new_text1, R.drawable.new_text2, R.drawable.new_text3 };

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	private Button mGuideButton;
	/**
	 * Page views handed to the pager adapter; index i is pager position i.
	 */
	private List<View> mPageViews;
	/**
	 * The inner dot view of each layout_dot, in page order, so dot i is selected for page i.
	 */
	private List<View> mDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mDotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
		mGuideButton = (Button) findViewById(R.id.guide_btn);
		mGuideButton.setOnClickListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		mPageViews = new ArrayList<View>();
		mDots = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			// Inflated with no parent, because InformationPagerAdapter adds each page to the pager
			// when it is instantiated.
			View page = inflater.inflate(R.layout.item_guide, null);
			((ImageView) page.findViewById(R.id.iguide_img)).setImageResource(GUIDE_IMAGES[i]);
			((ImageView) page.findViewById(R.id.iguide_text)).setImageResource(GUIDE_TEXTS[i]);
			mPageViews.add(page);

			// Inflated against mDotsLayout but not attached, so layout_dot's layout params apply,
			// then added by hand below.
			View dotLayout = inflater.inflate(R.layout.layout_dot, mDotsLayout, false);
			// Only the inner R.id.dot view is kept, since the selected state is set on it and not
			// on its wrapper.
			mDots.add(dotLayout.findViewById(R.id.dot));
			mDotsLayout.addView(dotLayout);
		}

		mViewPager.setAdapter(new InformationPagerAdapter(mPageViews));
		mViewPager.setOnPageChangeListener(this);
		// Sets the initial state by hand: dot 0 is selected, and with three pages the button stays
		// hidden because 0 is not 2.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		// The dot of the shown page is selected, the others not. The button shows only on the last
		// page.
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setSelected(i == position);
		}
		// With three pages only position 2 shows the button.
		if (position == mPageViews.size() - 1) {
			mGuideButton.setVisibility(View.VISIBLE);
		} else {
			mGuideButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_btn:
			// Stored with this version code, so SplashActivity skips the guide until the next
			// version.
			SplashActivity.setGuideInfor(this, AppUtil.getVersionCode(this), true);
			Intent intent = new Intent(this, FirstFrameActivity.class);
			startActivity(intent);
			// Finishing keeps the guide out of the back stack, so Back from the main frame does
			// not return to it.
			finish();
			break;

		default:
			break;
		}
	}

}

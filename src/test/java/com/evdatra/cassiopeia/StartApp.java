/*
 * Walks the app's startup screens in order. It launches SplashActivity, waits until a screen has
 * started the next one, builds that one from the captured intent, and repeats until a screen
 * starts nothing. Each screen passes through show, which idles the looper once and prints the
 * texts that collect finds in its visible views.
 */
package com.evdatra.cassiopeia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatra.cassiopeia.activity.GuideActivity;
import com.evdatra.cassiopeia.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app the way a user does (README: mvn -q test -Dtest=StartApp): the server replacement
 * in-process, SplashActivity, then each screen it opens, printing the screen and its texts.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		System.out.println("Server: " + System.getProperty("cassiopeia.url"));
		Activity screen = show(Robolectric.setupActivity(SplashActivity.class));
		while (true) {
			Activity current = screen;
			// Only SplashActivity is waited on until it starts another screen; for every other
			// screen the condition already holds, so the wait is one looper pass.
			waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current instanceof GuideActivity
					|| !(current instanceof SplashActivity));
			if (screen instanceof GuideActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_viewpager);
				// Turns to the guide's last page and prints it before guide_btn is clicked to move
				// on.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				show(screen);
				screen.findViewById(R.id.guide_btn).performClick();
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// A screen that has started nothing after its wait ends the walk.
			if (next == null)
				break;
			screen = show(Robolectric.buildActivity(classOf(next), next).setup().get());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity show(Activity activity) {
		// The always-true condition makes this a single idle of the main looper before the texts
		// are read.
		waitFor(() -> true);
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("  " + String.join(" | ", texts));
		return activity;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}

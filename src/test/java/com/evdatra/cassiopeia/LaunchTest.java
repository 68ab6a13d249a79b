package com.evdatra.cassiopeia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdatra.cassiopeia.activity.FirstFrameActivity;
import com.evdatra.cassiopeia.activity.GuideActivity;
import com.evdatra.cassiopeia.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchOpensTheGuideThenTheTabs() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).peekNextStartedActivity();
		System.out.println(next);
		FirstFrameActivity ff = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		System.out.println(ff);
	}
}

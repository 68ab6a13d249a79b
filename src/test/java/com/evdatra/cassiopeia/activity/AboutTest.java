/*
 * Checks SystemInfoActivity against the stub server. It shows the installed version and then an
 * update dialog fragment once the server's version answer arrives, and it registers its
 * download-complete receiver while open and unregisters it on destroy.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.evdatra.cassiopeia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The about screen shows the app's version and offers the newer one. */
public class AboutTest extends AppTest {

	@Test
	public void showsTheVersionAndOffersTheNewerOne() {
		SystemInfoActivity activity = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
		assertEquals("1.0", text(activity, com.evdatra.cassiopeia.R.id.version_textview));
		// The dialog is found by its fragment tag and appears only after the background version
		// check, so the test waits for it.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("程序更新") != null);
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("程序更新")).getDialog();
		assertEquals("程序有新版本:1.1.0，确认更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	/** Leaving the screen with no download started lets go of its download and network listener. */
	@Test
	public void closedScreenStopsListening() {
		ActivityController<SystemInfoActivity> controller = Robolectric.buildActivity(SystemInfoActivity.class).setup();
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Counts the application's receivers for the download-complete broadcast: one while the
		// screen lives, none after pause, stop and destroy.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
	}
}

package com.evdatra.cassiopeia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdatra.cassiopeia.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the app's tests: one in-process server replacement for the whole run, with the app's
 * settings pointed at it before Constants is read.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	static {
		startServer();
	}

	/** Starts the server replacement once per JVM and points cassiopeia.url and cassiopeia.weather.url at it. */
	public static synchronized void startServer() {
		if (System.getProperty("cassiopeia.url") == null) {
			StubServer server = StubServer.start(0);
			System.setProperty("cassiopeia.url", server.baseUrl());
			System.setProperty("cassiopeia.weather.url", server.baseUrl().replace("cassiopeia/", ""));
		}
	}

	/** Runs the main looper until the condition holds: BaseTask works on a thread pool and posts back. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met within 10 s");
	}
}

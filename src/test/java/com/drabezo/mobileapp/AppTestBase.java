package com.drabezo.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabezo.server.DrabeZoServer;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the server stand-in runs on a free port of this machine and the app is
 * pointed at it; background work (AsyncTask threads) is waited for while the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final int SERVER_VERSION = 1;
	protected static DrabeZoServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = DrabeZoServer.start(0, SERVER_VERSION);
		}
		System.setProperty("drabezo.server", "127.0.0.1:" + server.port());
		System.setProperty("drabezo.shortener", "127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Idles the main looper until the condition holds, or fails after 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the background work that is running now end, and its results reach the main looper. */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

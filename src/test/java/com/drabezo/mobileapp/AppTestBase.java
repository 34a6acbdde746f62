/*
 * Sets up the environment every app test runs in: one server per test class, and no background
 * state left over from the previous test. Before each test, the server address and the shortener
 * address go into system properties, either from a server given on the command line or from a
 * local server started on demand. The sync singleton is torn down by reflection. After each test,
 * the AsyncTask pool is drained. The static helpers waitFor and settle drive the main looper by
 * hand, because posted results only run when the test idles it.
 */
package com.drabezo.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.drabezo.mobileapp.utils.DrabeZoSync;
import com.drabezo.server.DrabeZoServer;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the server stand-in runs on a free port of this machine (unless
 * -Ddrabezo.server gives a running server) and the app is pointed at it; background work
 * (AsyncTask threads) is waited for while the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final int SERVER_VERSION = 1;
	protected static DrabeZoServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null && System.getProperty("drabezo.server") != null) {
			// given on the command line: that server is used, and its shortener unless one is given
			System.setProperty("drabezo.shortener", System.getProperty("drabezo.shortener", System.getProperty("drabezo.server")));
			return;
		}
		if (server == null) {
			// Port 0 lets the OS pick a free port; the static field keeps one server for the whole
			// class until stopServer.
			server = DrabeZoServer.start(0, SERVER_VERSION);
		}
		// Re-set before every test, so a test that changes these properties cannot leak its value
		// into the next one.
		System.setProperty("drabezo.server", "127.0.0.1:" + server.port());
		System.setProperty("drabezo.shortener", "127.0.0.1:" + server.port());
	}

	/** The sync thread of an earlier test holds that test's application: it is stopped and dropped. */
	@Before
	public void dropSyncThread() throws Exception {
		Field f = DrabeZoSync.class.getDeclaredField("singleton");
		f.setAccessible(true);
		DrabeZoSync old = (DrabeZoSync) f.get(null);
		if (old != null && old.handler != null) {
			// The handler may be null, so only a started instance has its looper quit, which ends
			// that sync thread.
			old.handler.getLooper().quit();
		}
		f.set(null, null);
	}

	/** Background work a test started ends in that test, not in the next one. */
	@After
	public void finishBackgroundWork() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both parts are needed: zero active threads alone would miss tasks still queued. waitFor
		// also idles the main looper, so the tasks' results are delivered before the next test.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	@AfterClass
	public static void stopServer() {
		// Properties are cleared only when this class started the server; a server given on the
		// command line keeps its settings.
		if (server != null) {
			server.stop();
			server = null;
			System.clearProperty("drabezo.server");
			System.clearProperty("drabezo.shortener");
		}
	}

	/** Idles the main looper until the condition holds, or fails after 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The order is idle, then check, then deadline, so the condition is always tried once more
		// before failing; a null result counts as not reached.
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
		// Ten rounds of idle plus 50 ms is about half a second with no condition to stop early, so
		// work that runs longer may still be in flight afterwards.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

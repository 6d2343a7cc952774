/*
 * Polling helper that lets tests wait on the app's asynchronous results.
 */
package com.bravano.pricematchhelperlite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

// Shared by the tests: waits for the app's background work (AsyncTask, Parse callbacks).
final class TestSupport {

	/** Runs the main looper (its clock too, for delayed posts) until the condition holds, failing after 30 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Deadline in wall-clock time, so the timeout counts real waiting rather than looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idleFor moves the looper clock forward and runs posts that fall due, and the sleep
			// gives background threads real time. The condition is checked first, so one that
			// already holds returns without idling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(50);
		}
	}
}

// Stand-in for Google's App Indexing entry point; records nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
	/**
	 * A plain Object here, where Google's is an Api that addApi takes.
	 */
	public static final Object API = new Object();

	public static class AppIndexApi {
		// Starts an action: does nothing.
		public static void start(GoogleApiClient client, Action action) {
		}

		// Ends an action: does nothing.
		public static void end(GoogleApiClient client, Action action) {
		}
	}
}

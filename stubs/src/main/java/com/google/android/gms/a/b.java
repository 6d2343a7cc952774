// Stand-in for the obfuscated Google App Indexing entry point; records nothing.
package com.google.android.gms.a;

public class b {
	// The App Indexing API.
	public static final Object a = new Object();

	public static class c {
		// Starts an action: does nothing.
		public static void a(com.google.android.gms.common.api.c client, a_2 action) {
		}

		// Ends an action: does nothing.
		public static void b(com.google.android.gms.common.api.c client, a_2 action) {
		}
	}
}

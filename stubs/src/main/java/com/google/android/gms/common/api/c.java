// Stand-in for the obfuscated Google API client and its builder; connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class c {
	// Connects: does nothing.
	public void e() {
	}

	// Disconnects: does nothing.
	public void g() {
	}

	public static class a_2 {
		public a_2(Context context) {
		}

		// Adds an API.
		public a_2 a(Object api) {
			return this;
		}

		public c b() {
			return new c();
		}
	}
}

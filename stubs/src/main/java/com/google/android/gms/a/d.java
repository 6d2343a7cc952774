// Stand-in for the obfuscated Google App Indexing thing and its builder; holds nothing.
package com.google.android.gms.a;

import android.net.Uri;

public class d {
	public static class a_2 {
		// Sets the name.
		public a_2 c(String name) {
			return this;
		}

		// Sets the URL.
		public a_2 b(Uri url) {
			return this;
		}

		public d b() {
			return new d();
		}
	}
}

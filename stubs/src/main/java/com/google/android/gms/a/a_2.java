// Stand-in for the obfuscated Google App Indexing action and its builder; holds nothing.
package com.google.android.gms.a;

public class a_2 {
	public static class a_3 {
		public a_3(String actionType) {
		}

		// Sets the object.
		public a_3 a(d object) {
			return this;
		}

		// Sets the action status.
		public a_3 b(String actionStatus) {
			return this;
		}

		public a_2 a() {
			return new a_2();
		}
	}
}

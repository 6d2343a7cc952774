// Stand-in for the obfuscated Google ad request and its builder; holds nothing.
package com.google.android.gms.ads;

public class c_2 {
	// The emulator's test device id.
	public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static class a_2 {
		// Adds a test device.
		public a_2 b(String deviceId) {
			return this;
		}

		// Adds a keyword.
		public a_2 a(String keyword) {
			return this;
		}

		public c_2 a() {
			return new c_2();
		}
	}
}

// Stand-in for Google's ad request and its builder; holds nothing.
package com.google.android.gms.ads;

public class AdRequest {
	// The emulator's test device id.
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static class Builder {
		/**
		 * The id is dropped, unlike Google's builder, which records test devices.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

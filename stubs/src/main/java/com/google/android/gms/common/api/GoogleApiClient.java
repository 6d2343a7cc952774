// Stand-in for Google's API client and its builder; connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
	// Does nothing.
	public void connect() {
	}

	// Does nothing.
	public void disconnect() {
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		/**
		 * Builds even with no API added, where Google's builder throws.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}

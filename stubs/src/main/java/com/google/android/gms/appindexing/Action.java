// Stand-in for Google's App Indexing action and its builder; holds nothing.
package com.google.android.gms.appindexing;

public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	public static class Builder {
		/**
		 * The type is dropped; Google's builder keeps it in the built action.
		 */
		public Builder(String actionType) {
		}

		public Builder setObject(Thing object) {
			return this;
		}

		public Builder setActionStatus(String actionStatus) {
			return this;
		}

		public Action build() {
			return new Action();
		}
	}
}

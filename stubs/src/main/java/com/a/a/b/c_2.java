// Stand-in for the obfuscated image display options and their builder; wraps Universal Image Loader's DisplayImageOptions.
package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	public static class a_2 {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		// Image shown for an empty or null URI.
		public a_2 a(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		// Image shown when loading fails.
		public a_2 b(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public a_2 b(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public a_2 c(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public a_2 d(boolean considerExifParams) {
			builder.considerExifParams(considerExifParams);
			return this;
		}

		public a_2 a(com.a.a.b.c.c displayer) {
			builder.displayer(displayer);
			return this;
		}

		public c_2 a() {
			return new c_2(builder.build());
		}
	}
}

// Stand-in for Google's ad sizes.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Holds no width or height, unlike Google's SMART_BANNER.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}

// Stand-in for the obfuscated rounded-corner image displayer; is Universal Image Loader's RoundedBitmapDisplayer.
package com.a.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {
	public c(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}

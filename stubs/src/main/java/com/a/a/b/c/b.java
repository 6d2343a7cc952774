// Stand-in for the obfuscated fade-in displayer; hands on to Universal Image Loader's FadeInBitmapDisplayer.
package com.a.a.b.c;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b {
	public static void a(View view, int durationMillis) {
		FadeInBitmapDisplayer.animate(view, durationMillis);
	}
}

// Stand-in for the obfuscated image-loader log switch; turns Universal Image Loader's logging off.
package com.a.a.c;

import com.nostra13.universalimageloader.utils.L;

public class c {
	public static void a() {
		L.writeLogs(false);
	}
}

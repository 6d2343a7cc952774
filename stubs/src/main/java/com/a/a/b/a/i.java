// Stand-in for the obfuscated simple image load listener; does nothing unless overridden.
package com.a.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public class i implements c {
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
	}
}

// Stand-in for the obfuscated image load listener; the loader calls a(...) when a load completes.
package com.a.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface c {
	void a(String imageUri, View view, Bitmap loadedImage);
}

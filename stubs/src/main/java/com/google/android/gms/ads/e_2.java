// Stand-in for the obfuscated Google banner ad view; a plain View that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class e_2 extends View {
	public e_2(Context context) {
		super(context);
	}

	// No ad is shown, so it takes no room (a plain View would fill the rest of its LinearLayout).
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdSize(d_2 adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	// Loads an ad: does nothing.
	public void a(c_2 adRequest) {
	}
}

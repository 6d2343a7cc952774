// Stand-in for Google's banner ad view; a plain View that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	// No ad is shown, so it takes no room (a plain View would fill the rest of its LinearLayout).
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * Ignored here; Google's AdView keeps the size and unit id, and needs them before loading.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	// Loads an ad: does nothing.
	public void loadAd(AdRequest adRequest) {
	}
}

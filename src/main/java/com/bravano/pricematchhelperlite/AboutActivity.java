/*
 * Fills the about screen with the app name from resources and the version name taken from the
 * package manager's info for this app's own package.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

// Shows the app's name and version.
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.aboutAppName)).setText(R.string.app_name);
		// Looking up the app's own package can throw the checked NameNotFoundException; the
		// version field then keeps the layout's text and only a stack trace is printed.
		try {
			((TextView) findViewById(R.id.aboutVersion)).setText("Version "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty activity: onCreate sets no layout and performs no setup.
 */
public class StartupWizard extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}

}

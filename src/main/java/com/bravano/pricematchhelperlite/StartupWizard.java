/*
 * Runs once at first launch. It creates the app's storage and image folders, then records their
 * paths, the display width and height, and isConfigured in the default preferences. It then opens
 * SettingsActivity as a new install and closes itself.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * First-run setup: makes the storage folders, records the screen size and marks the app as
 * configured, then opens Settings as a new install.
 */
public class StartupWizard extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String localStorageFolder = Environment.getExternalStorageDirectory() + "/PriceMatchHelper/";
		String localImageFolder = localStorageFolder + "images/";
		// mkdirs also creates the parent PriceMatchHelper folder.
		new File(localImageFolder).mkdirs();
		Point size = Utilities.getScreenSize(getWindowManager().getDefaultDisplay());

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("localStorageFolder", localStorageFolder);
		editor.putString("localImageFolder", localImageFolder);
		editor.putInt("userDeviceDisplayWidth", size.x);
		editor.putInt("userDeviceDisplayHeight", size.y);
		editor.putBoolean("isConfigured", true);
		editor.commit();

		Intent intent = new Intent(this, SettingsActivity.class);
		// SettingsActivity shows its welcome dialog when this extra is "true".
		intent.putExtra("NewInstall", "true");
		startActivity(intent);
		// Finishing here takes the wizard off the back stack.
		finish();
	}

}

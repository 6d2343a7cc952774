/*
 * Runs the startup wizard once on a fresh Robolectric install and checks what it leaves behind. It
 * expects the configured flag, the storage and image folders under external storage (with the
 * image folder created on disk) and the screen size in pixels. It also expects a started
 * SettingsActivity that, built from that intent, shows the welcome alert.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupWizardTest {

	@Test
	public void firstRunConfiguresAndOpensSettingsWelcome() {
		StartupWizard wizard = Robolectric.setupActivity(StartupWizard.class);
		assertTrue(wizard.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(wizard);
		// The stored folder ends in a slash, so "images/" is appended directly.
		String folder = Environment.getExternalStorageDirectory() + "/PriceMatchHelper/";
		assertTrue(prefs.getBoolean("isConfigured", false));
		assertEquals(folder, prefs.getString("localStorageFolder", null));
		assertEquals(folder + "images/", prefs.getString("localImageFolder", null));
		assertTrue(new File(folder + "images/").isDirectory());
		android.util.DisplayMetrics screen = wizard.getResources().getDisplayMetrics();
		assertEquals(screen.widthPixels, prefs.getInt("userDeviceDisplayWidth", 0));
		assertEquals(screen.heightPixels, prefs.getInt("userDeviceDisplayHeight", 0));

		Intent settings = shadowOf(wizard).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Building from the wizard's own intent gives the settings screen the extras that make it
		// show the welcome alert.
		Robolectric.buildActivity(SettingsActivity.class, settings).setup();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals("PriceMatch Helper!", shadowOf(welcome).getTitle().toString());
	}
}

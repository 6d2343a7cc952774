/*
 * Launcher screen: on creation it reads the isConfigured flag from the default preferences and
 * starts StartupWizard when the flag is missing, then builds its own layout and sends four buttons
 * to one click handler that maps each view id to the screen it opens. The options menu hides three
 * help items and handles settings, about, exit and three bulk deletes. Each delete opens a
 * PriceMatchDatabase, makes one call on it and closes it again.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The launcher: runs the startup wizard on the first start, then offers one button per top
 * screen. Its menu holds the settings, delete and exit items that the other screens hide.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Default shared preferences, read at creation for the wizard check and again when the import
	 * button builds its folder path.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The wizard is started without finishing this screen, so this screen still builds its
		// layout and stays below the wizard in the back stack.
		if (!preferences.getBoolean("isConfigured", false)) {
			startActivity(new Intent(this, StartupWizard.class));
		}
		setContentView(R.layout.activity_main);
		findViewById(R.id.mainSettingsButton).setOnClickListener(this);
		findViewById(R.id.mainChooseOnlineOrBuildButton).setOnClickListener(this);
		findViewById(R.id.mainBrowseOnlineAdsButton).setOnClickListener(this);
		findViewById(R.id.mainImportFlyersButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.mainSettingsButton:
			intent = new Intent(this, SettingsActivity.class);
			break;
		case R.id.mainChooseOnlineOrBuildButton:
			intent = new Intent(this, ChooseOnlineOrBuildActivity.class);
			break;
		case R.id.mainBrowseOnlineAdsButton:
			intent = new Intent(this, BrowseOnlineAdsActivity.class);
			break;
		// Only four views are registered with this listener, so any other id here is the import
		// button.
		default:
			intent = new Intent(this, ImportFlyers.class);
			// Appends "Import/" to the stored localStorageFolder with no separator, so a stored
			// "/x/" gives "/x/Import/"; when nothing is stored, the default "false" becomes the
			// prefix.
			intent.putExtra("importFolder", preferences.getString("localStorageFolder", "false") + "Import/");
		}
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_video_help).setVisible(false);
		menu.findItem(R.id.action_screen_help).setVisible(false);
		menu.findItem(R.id.action_email_developer).setVisible(false);
		// Returning true lets the trimmed menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (id == R.id.action_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (id == R.id.action_exit) {
			finish();
		} else if (id == R.id.action_delete_all_flyers || id == R.id.action_delete_all_items
				|| id == R.id.action_delete_all_expired_items_flyers) {
			// The connection is opened just for this one call and closed right after it.
			PriceMatchDatabase database = new PriceMatchDatabase(this).open();
			if (id == R.id.action_delete_all_flyers) {
				database.clearFlyers();
			} else if (id == R.id.action_delete_all_items) {
				database.deleteNonFavoriteItems();
			} else {
				database.deleteExpiredFlyers();
			}
			database.close();
		} else {
			// Items not handled here go to the framework, and its result is returned instead of
			// true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}

/*
 * Tests the main hub. Unconfigured, it sends the user to the setup wizard. Configured, it starts
 * one screen per button and passes ImportFlyers the Import folder path. Its options menu deletes
 * expired or all flyers and items, opens settings and about, and exits.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity configuredHub() {
		// The wizard runs first so the hub sees a configured app. Anything it started is cleared
		// so that later checks see only what the hub starts.
		Robolectric.setupActivity(StartupWizard.class);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.setupActivity(MainActivity.class);
	}

	private static String started(MainActivity hub) {
		return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartOpensTheWizard() {
		// Without running the wizard first, opening the hub must start the wizard.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartupWizard.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainActivity hub = configuredHub();
		// A configured hub starts nothing on its own.
		assertNull(shadowOf(hub).getNextStartedActivity());
		int[] buttons = {R.id.mainSettingsButton, R.id.mainChooseOnlineOrBuildButton, R.id.mainBrowseOnlineAdsButton};
		Class<?>[] screens = {SettingsActivity.class, ChooseOnlineOrBuildActivity.class, BrowseOnlineAdsActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(hub));
		}
		hub.findViewById(R.id.mainImportFlyersButton).performClick();
		Intent importFlyers = shadowOf(hub).getNextStartedActivity();
		assertEquals(ImportFlyers.class.getName(), importFlyers.getComponent().getClassName());
		assertEquals(Environment.getExternalStorageDirectory() + "/PriceMatchHelper/Import/",
				importFlyers.getStringExtra("importFolder"));
	}

	@Test
	public void menuDeletesFlyersAndItems() {
		MainActivity hub = configuredHub();
		PriceMatchDatabase db = new PriceMatchDatabase(hub).open();
		// One flyer expired long ago and one expires far ahead, so deleting expired entries must
		// keep exactly the later one.
		for (String expiry : new String[] {"01/5/2020", "12/31/2099"}) {
			db.insertFlyer("Store", "Town", 1, expiry, "/none/" + expiry, 1, "/none", expiry, "s", "sh");
		}
		// Items sit on the Favorite list, on another list and on no list. Deleting all items must
		// keep only the Favorite one.
		for (String list : new String[] {"Favorite", "List", ""}) {
			db.insertItem("Milk " + list, "1", "2", "d", 1, 1, 1, 1, "/none", list, "12/31/2099", "f", "sh");
		}
		shadowOf(hub).clickMenuItem(R.id.action_delete_all_expired_items_flyers);
		// A fresh database object is opened for each read, to see what the menu action wrote.
		Cursor flyers = new PriceMatchDatabase(hub).open().getFirstPageFlyers();
		assertEquals(1, flyers.getCount());
		assertEquals("12/31/2099", flyers.getString(flyers.getColumnIndex("expires_on")));

		shadowOf(hub).clickMenuItem(R.id.action_delete_all_items);
		Cursor items = new PriceMatchDatabase(hub).open().getAllItems();
		assertEquals(1, items.getCount());
		assertEquals("Favorite", items.getString(items.getColumnIndex("store_favorite_list")));

		shadowOf(hub).clickMenuItem(R.id.action_delete_all_flyers);
		assertEquals(0, new PriceMatchDatabase(hub).open().getFirstPageFlyers().getCount());
	}

	@Test
	public void menuOpensSettingsAndAboutAndExits() {
		MainActivity hub = configuredHub();
		Menu menu = new RoboMenu(hub);
		// The menu is built on a RoboMenu so item visibility can be read; these three items must
		// be hidden.
		hub.onCreateOptionsMenu(menu);
		for (int hidden : new int[] {R.id.action_video_help, R.id.action_screen_help, R.id.action_email_developer}) {
			assertFalse(menu.findItem(hidden).isVisible());
		}
		shadowOf(hub).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), started(hub));
		shadowOf(hub).clickMenuItem(R.id.action_about);
		Intent about = shadowOf(hub).getNextStartedActivity();
		// The about screen is built from the intent the menu started and checked through its two
		// text views.
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("PriceMatch Helper Lite", ((TextView) aboutScreen.findViewById(R.id.aboutAppName)).getText().toString());
		assertEquals("Version 1.0", ((TextView) aboutScreen.findViewById(R.id.aboutVersion)).getText().toString());
		shadowOf(hub).clickMenuItem(R.id.action_exit);
		assertTrue(hub.isFinishing());
	}
}

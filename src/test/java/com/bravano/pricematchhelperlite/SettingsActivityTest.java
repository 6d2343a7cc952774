/*
 * Drives the settings screen end to end. The wizard's next intent opens it and fields are filled.
 * Verify runs a place lookup behind a progress dialog and stores the found place, and stores near
 * it then sync from the Parse backend into the local database. Saving writes preferences, updates
 * the Parse user and pulls sale items. Stores and items are saved to the backend under random
 * serials so each test matches only its own rows, and background results are awaited with
 * TestSupport.waitFor rather than fixed sleeps.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * JUnit creates a new instance for each test method, so every test gets fresh serials.
	 */
	private final String near = UUID.randomUUID().toString(), far = UUID.randomUUID().toString();

	/**
	 * The wizard finishes and starts SettingsActivity; building from that exact intent gives the
	 * screen the extras the wizard sends.
	 */
	private static SettingsActivity settings() {
		Activity wizard = Robolectric.setupActivity(StartupWizard.class);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(wizard).getNextStartedActivity())
				.setup().get();
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	// Verify with the given place; returns once the lookup's progress dialog has closed.
	private static void verify(Activity a, String city, String state, String country) throws Exception {
		// The distance is always 60, inside the 2 to 200 range, so only the place decides the
		// result.
		fill(a, city, state, "60");
		((EditText) a.findViewById(R.id.settingsCountryEditText)).setText(country);
		a.findViewById(R.id.settingsLocateGeoPointsButton).performClick();
		// The latest dialog right after the click is the lookup's progress dialog. Its closing
		// means the lookup finished, not that store syncing finished, so callers wait for that
		// separately.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
	}

	private static void fill(Activity a, String city, String state, String distance) {
		((EditText) a.findViewById(R.id.settingsCityEditText)).setText(city);
		((EditText) a.findViewById(R.id.settingsStateEditText)).setText(state);
		((EditText) a.findViewById(R.id.settingsMilesAllowedToPriceMatch)).setText(distance);
	}

	// Delayed posts (the app's 1 ms Handler posts) need the looper clock to move.
	private static List<String> read(Activity a, boolean stores) {
		// The cursor queries are static, so a handle is opened before them and closed after the
		// rows are read.
		PriceMatchDatabase db = new PriceMatchDatabase(a).open();
		Cursor c = stores ? PriceMatchDatabase.getStores() : PriceMatchDatabase.searchOnlineItems("ItemName", "");
		List<String> values = new ArrayList<>();
		for (; !c.isAfterLast(); c.moveToNext()) {
			// Reads the store serial or the item name, depending on which table was queried.
			values.add(c.getString(c.getColumnIndexOrThrow(stores ? "serial_number" : "item")));
		}
		c.close();
		db.close();
		return values;
	}

	/**
	 * Saves a store to the backend using the serial as both its serial number and its SharedItems
	 * value, so items saved with that shared value belong to it. The position is stored as strings
	 * and as a ParseGeoPoint.
	 */
	private static void storeOnServer(String serial, double lat, double lng) throws Exception {
		StoreObject store = new StoreObject();
		store.setStoreName("Store");
		store.setCityName("City");
		store.setStateName("YT");
		store.setCountryName("CA");
		store.setLatitude("" + lat);
		store.setLongitude("" + lng);
		store.setMapUrlString("http://127.0.0.1:1338/staticmap");
		store.setFriendlyName("Store " + serial);
		store.setSerialNumber(serial);
		store.put("SharedItems", serial);
		store.put("parseGeoPoint", new ParseGeoPoint(lat, lng));
		store.save();
	}

	/**
	 * days moves the expiry date from now in milliseconds (86400000 per day), so a negative value
	 * gives an item that has already expired.
	 */
	private static void itemOnServer(String shared, String name, int days) throws Exception {
		ItemObject item = new ItemObject();
		item.setItemName(name);
		item.setCurrentPrice("1.50");
		item.setOrigPrice("3.00");
		item.setFlyerSerialNumber("flyer-" + shared);
		item.setFlyerValidUntil("12/31/2099");
		item.setLongDescription("Fresh");
		item.setCurrentPageNumber("10x20x1");
		item.setSharedItems(shared);
		item.setStoreName("Store");
		item.setDateCodeItemsFlyerExpires(new Date(System.currentTimeMillis() + days * 86400000L));
		item.save();
	}

	// Midland, WA is in Australia and in the US: the country picks the one place.
	private void verifyMidlandAustralia(SettingsActivity a) throws Exception {
		// near sits by the Australian Midland and far by the US one, so only near should sync.
		storeOnServer(near, -31.90, 116.00);
		storeOnServer(far, 47.17, -122.40);
		verify(a, "midland", "WA", "AU");
		// Waits until the near store's serial is in the local store table.
		TestSupport.waitFor(() -> read(a, true).contains(near));
	}

	@Test
	public void verifyLocationFillsHomeAndSyncsNearbyStores() throws Exception {
		SettingsActivity a = settings();
		verifyMidlandAustralia(a);
		// The lookup rewrote the typed "midland" as "Midland".
		assertEquals("Midland", field(a, R.id.settingsCityEditText));
		assertEquals("AU", field(a, R.id.settingsCountryEditText));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		assertEquals("Midland", prefs.getString("cityString", ""));
		assertEquals("WA", prefs.getString("stateString", ""));
		// Starts with -31.88, not the store's -31.90, so the home position comes from the lookup
		// rather than from any store.
		assertTrue(prefs.getString("homeLatitude", "").startsWith("-31.88"));
		assertTrue(prefs.getString("homeMapURLString", "").contains("center=-31.88"));
		assertFalse(read(a, true).contains(far));
	}

	@Test
	public void saveStoresSettingsUpdatesUserAndSyncsSaleItems() throws Exception {
		// Starts with no current user, so the wait below sees the user that the save leaves logged
		// in.
		ParseUser.logOut();
		SettingsActivity a = settings();
		verifyMidlandAustralia(a);
		String apples = "Apples " + near;
		// Three items: the near store's current apples, its pears that expired 3 days ago, and the
		// far store's current plums.
		itemOnServer(near, apples, 3);
		itemOnServer(near, "Pears " + near, -3);
		itemOnServer(far, "Plums " + far, 3);
		a.findViewById(R.id.settings_Radio_Kilometers).performClick();
		// The preference defaults to true in the read below, so this one click must leave it
		// false.
		a.findViewById(R.id.settings_CheckBox_PromptToAddItemsWhenEmptyLocally).performClick();
		a.findViewById(R.id.settingsSaveButton).performClick();
		assertTrue(a.isFinishing());
		// The toast joins the distance, the chosen unit and the verified city.
		assertEquals("You can pricematch 60 Kilometers around Midland.", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		assertEquals("Kilometers", prefs.getString("milesOrKilometers", ""));
		assertFalse(prefs.getBoolean("promptToLoadItemsFromTheWeb", true));
		assertTrue(prefs.getString("homeMapURLString", "").contains("center=-31.88"));

		TestSupport.waitFor(() -> read(a, false).contains(apples));
		// Exactly 1: the apples. The expired pears and the far store's plums must not be synced.
		assertEquals(1, read(a, false).stream().filter(i -> i.endsWith(near) || i.endsWith(far)).count());

		// The user update reaches the server asynchronously, so the test polls the server's copy
		// until cityLocation is present.
		TestSupport.waitFor(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null
				&& ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId()).has("cityLocation"));
		ParseUser stored = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
		// cityLocation is the city, state and country joined by commas.
		assertEquals("Midland,WA,AU", stored.getString("cityLocation"));
		assertEquals("60", stored.getString("distanceToPriceMatch"));
		assertEquals("Kilometers", stored.getString("milesOrKilometers"));
		assertTrue(stored.getString("latitude").startsWith("-31.88"));
	}

	@Test
	public void refusesTooFarAndUnverifiedSave() {
		SettingsActivity a = settings();
		// 250 is over the 200 limit, so verify is refused before any lookup and no distance is
		// stored.
		fill(a, "Toronto", "ON", "250");
		a.findViewById(R.id.settingsLocateGeoPointsButton).performClick();
		assertTrue(ShadowToast.showedToast("You can not pricematch further than 200 miles."));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		assertFalse(prefs.contains("distanceToPriceMatch"));

		// "Nowhere" was never verified, so save is refused, the screen stays open and no city is
		// written.
		fill(a, "Nowhere", "ON", "60");
		a.findViewById(R.id.settingsSaveButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
				"Click 'Verify Location/Update Stores' before trying to save."));
		assertFalse(a.isFinishing());
		assertFalse(prefs.contains("cityString"));
	}

	@Test
	public void aPendingChoiceRefusesSave() throws Exception {
		SettingsActivity a = settings();
		// The first verify, with the country given, resolves one place. The second, without a
		// country, finds both Midlands and leaves a two-item chooser open.
		verify(a, "midland", "WA", "AU");
		verify(a, "Midland", "WA", "");
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		// Saving while a choice is pending is refused, and the home position from the first verify
		// is kept.
		a.findViewById(R.id.settingsSaveButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please click 'Find City Location' again"));
		assertFalse(a.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getString("homeLatitude", "").startsWith("-31.88"));
	}

	@Test
	public void severalMatchesOrAPlaceNotFoundOfferChooser() throws Exception {
		SettingsActivity a = settings();
		// A bare "Paris" gives a chooser of 10 candidates, including Paris, IDF, FR. The state
		// field stays empty and nothing is saved until a choice is made.
		verify(a, "Paris", "", "");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose Your PriceMatch Location.", shadowOf(chooser).getTitle().toString());
		assertEquals(10, shadowOf(chooser).getItems().length);
		assertTrue(Arrays.asList(shadowOf(chooser).getItems()).toString().contains("Paris, IDF, FR"));
		assertFalse(ShadowToast.showedToast("I can't find that location. Please try again."));
		assertEquals("", field(a, R.id.settingsStateEditText));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("cityString"));

		// An unknown place shows the not-found toast and a chooser with one entry, and the typed
		// city stays in its field.
		verify(a, "Zzyzxville", "", "");
		assertTrue(ShadowToast.showedToast("I can't find that location. Please try again."));
		chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose Your PriceMatch Location.", shadowOf(chooser).getTitle().toString());
		assertEquals(1, shadowOf(chooser).getItems().length);
		assertEquals("Zzyzxville", field(a, R.id.settingsCityEditText));
	}
}

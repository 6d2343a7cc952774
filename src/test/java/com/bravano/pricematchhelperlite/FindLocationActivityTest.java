/*
 * Drives FindLocationActivity as a user would: it fills the four text fields, clicks Locate and
 * Save, then checks the result in the rewritten fields, the latest toast, the local store table
 * and StoresFromParse records on the server. search returns only once the progress dialog raised
 * by Locate has closed, so every assertion after it sees a finished lookup. Store names carry a
 * random UUID so that a server query matches only the record saved by this run. Geocoding goes to
 * the server named by the mapQuestServer property, which one test swaps for a local stub.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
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
public class FindLocationActivityTest {

	private static String text(FindLocationActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static FindLocationActivity locate(String name, String city, String state, String country)
			throws Exception {
		FindLocationActivity a = Robolectric.setupActivity(FindLocationActivity.class);
		((TextView) a.findViewById(R.id.findLocationStoreName)).setText(name);
		((TextView) a.findViewById(R.id.findLocationStoreCity)).setText(city);
		((TextView) a.findViewById(R.id.findLocationStoreState)).setText(state);
		((TextView) a.findViewById(R.id.findLocationStoreCountry)).setText(country);
		search(a);
		return a;
	}

	private static void search(FindLocationActivity a) throws Exception {
		a.findViewById(R.id.findLocationButtonLocate).performClick();
		// Taken straight after the click, this is the progress dialog Locate shows; waitFor then
		// polls until that dialog is hidden.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
	}

	private static List<String[]> localStores(FindLocationActivity a) {
		PriceMatchDatabase db = new PriceMatchDatabase(a).open();
		List<String[]> rows = new ArrayList<>();
		// getStores is static, so the instance opened above stays open until the cursor is closed.
		// The loop starts at the cursor's current row without calling moveToFirst, so it relies on
		// getStores returning a cursor already on its first row. Each entry is {place text, serial
		// number}.
		Cursor c = PriceMatchDatabase.getStores();
		for (; !c.isAfterLast(); c.moveToNext()) {
			rows.add(new String[] {c.getString(0), c.getString(1)});
		}
		c.close();
		db.close();
		return rows;
	}

	// The one StoresFromParse record with this store name, once it has reached the server.
	private static ParseObject serverStore(String name) throws Exception {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("StoresFromParse");
		query.whereEqualTo("StoreName", name);
		// The save reaches the server asynchronously, so this polls. A second record with the same
		// name would keep the count above 1 and the wait would never succeed, which is why the
		// tests use unique names.
		TestSupport.waitFor(() -> query.count() == 1);
		return query.getFirst();
	}

	@Test
	public void locatedStoreIsSavedLocallyAndOnServer() throws Exception {
		String id = UUID.randomUUID().toString().replace("-", "");
		FindLocationActivity a = locate("corner mart" + id, "toronto", "ON", "");
		assertEquals("Location Found.", text(a, R.id.findLocationSuccessText));
		// A found search rewrites the fields: the name and city come back capitalized word by word
		// with the id suffix kept, and the empty country is filled in, here as CA.
		assertEquals("Corner Mart" + id, text(a, R.id.findLocationStoreName));
		assertEquals("Toronto", text(a, R.id.findLocationStoreCity));
		assertEquals("CA", text(a, R.id.findLocationStoreCountry));

		// A save straight after the first search is refused with this toast. Only after Locate
		// runs again on the rewritten fields does the save go through.
		a.findViewById(R.id.findLocationButtonSave).performClick();
		assertEquals("You must search for this city., You must search for this country.",
				ShadowToast.getTextOfLatestToast());
		search(a);
		a.findViewById(R.id.findLocationButtonSave).performClick();
		String place = "Corner Mart" + id + ", Toronto, ON, CA. ";
		assertEquals("Added " + place, ShadowToast.getTextOfLatestToast());
		// Column 0 of the single local row must equal the joined place text. Column 1 is the
		// serial number that must match the server record's SerialNumber below.
		List<String[]> stores = localStores(a);
		assertEquals(1, stores.size());
		assertEquals(place, stores.get(0)[0]);

		ParseObject server = serverStore("Corner Mart" + id);
		assertEquals(stores.get(0)[1], server.getString("SerialNumber"));
		assertEquals("ON", server.getString("StateName"));
		assertEquals(43.7, server.getParseGeoPoint("parseGeoPoint").getLatitude(), 0.01);
	}

	@Test
	public void aNotFoundSearchAfterAFoundOneIsNotSaved() throws Exception {
		FindLocationActivity a = locate("Shop", "toronto", "ON", "");
		assertEquals("Location Found.", text(a, R.id.findLocationSuccessText));
		((TextView) a.findViewById(R.id.findLocationStoreCity)).setText("Zzyzxville");
		search(a);
		assertEquals("Try again for more accuracy.", text(a, R.id.findLocationSuccessText));
		a.findViewById(R.id.findLocationButtonSave).performClick();
		// A save after a not-found search shows no toast text and leaves the table empty, even
		// though an earlier search on the same screen succeeded.
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertTrue(localStores(a).isEmpty());
	}

	@Test
	public void withoutANetworkTheSecondSaveStoresNoLocation() throws Exception {
		String name = "Shop" + UUID.randomUUID().toString().replace("-", "");
		FindLocationActivity a = Robolectric.setupActivity(FindLocationActivity.class);
		// With no active network, the Locate click only shows the no-network toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// These static fields are shared by every instance in the test JVM, so values left by an
		// earlier test's search are cleared before this one starts.
		FindLocationActivity.latitude = FindLocationActivity.longitude = FindLocationActivity.mapUrl = null;
		((TextView) a.findViewById(R.id.findLocationStoreName)).setText(name);
		((TextView) a.findViewById(R.id.findLocationStoreCity)).setText("Toronto");
		a.findViewById(R.id.findLocationButtonLocate).performClick();
		assertEquals("No network available.", ShadowToast.getTextOfLatestToast());
		// The first Save only warns that the location is unknown. A second Save stores the store
		// anyway, with empty state and country in the place text and zero coordinates, both
		// locally and on the server, where Latitude and MapURLString hold the string "0".
		a.findViewById(R.id.findLocationButtonSave).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("I can't figure out your location."));
		a.findViewById(R.id.findLocationButtonSave).performClick();
		assertEquals("Added " + name + ", Toronto, , . ", ShadowToast.getTextOfLatestToast());
		List<String[]> stores = localStores(a);
		assertEquals(1, stores.size());
		PriceMatchDatabase db = new PriceMatchDatabase(a).open();
		assertEquals(0.0, db.getStoreLatitude(stores.get(0)[1]), 0);
		db.close();

		ParseObject server = serverStore(name);
		assertEquals("0", server.getString("Latitude"));
		assertEquals("0", server.getString("MapURLString"));
		assertEquals(0.0, server.getParseGeoPoint("parseGeoPoint").getLongitude(), 0);
	}

	// Points the lookup at a local server that answers every request with this status and body.
	private static HttpServer geocoder(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The body's char count is used as its byte length, which is correct only because
			// these bodies are ASCII.
			x.sendResponseHeaders(status, body.length());
			x.getResponseBody().write(body.getBytes());
			x.close();
		});
		server.start();
		System.setProperty("mapQuestServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	@Test
	public void aFailedOrEmptyLookupFindsNoPlace() throws Exception {
		// The previous property value is kept so the finally block can put it back, because later
		// tests geocode through it.
		String mapQuest = System.getProperty("mapQuestServer");
		HttpServer server = geocoder(500, "error");
		try {
			locate("Shop", "Toronto", "ON", "");
			assertEquals("The location lookup failed. Please try again.", ShadowToast.getTextOfLatestToast());
			server.stop(0);
			// A 200 answer whose locations array is empty gives the not-found text rather than the
			// failure toast seen with the 500.
			server = geocoder(200, "{\"results\":[{\"locations\":[]}]}");
			FindLocationActivity a = locate("Shop", "Toronto", "ON", "");
			assertEquals("Try again for more accuracy.", text(a, R.id.findLocationSuccessText));
		} finally {
			server.stop(0);
			System.setProperty("mapQuestServer", mapQuest);
		}
	}

	@Test
	public void severalMatchesOfferChooser() throws Exception {
		// A city with no state matches several places, so the search ends in a chooser dialog
		// instead of a found location.
		FindLocationActivity a = locate("Shop", "Springfield", "", "");
		assertEquals("Try again for more accuracy.", text(a, R.id.findLocationSuccessText));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick your location.", shadowOf(chooser).getTitle().toString());
		CharSequence[] rows = shadowOf(chooser).getItems();
		assertTrue(rows.length > 1);
		// Choosing a row fills the state and country fields. The row text must begin with the
		// city, that state and that country, followed by its latitude.
		shadowOf(chooser).clickOnItem(1);
		assertTrue(rows[1].toString().startsWith("Springfield, " + text(a, R.id.findLocationStoreState)
				+ ", " + text(a, R.id.findLocationStoreCountry) + ". Lat="));
	}

	@Test
	public void emptyStoreNameIsRefused() {
		FindLocationActivity a = Robolectric.setupActivity(FindLocationActivity.class);
		a.findViewById(R.id.findLocationButtonSave).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("The Store Name is not correct."));
		assertTrue(localStores(a).isEmpty());
	}
}

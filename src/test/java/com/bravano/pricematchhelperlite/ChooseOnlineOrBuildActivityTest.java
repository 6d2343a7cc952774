/*
 * Robolectric tests for ChooseOnlineOrBuildActivity, which lists online flyers for the locally
 * stored stores. Setup configures the app and stores two stores, whose random shared ids tie them
 * to flyer pages that CloudFlyers puts on the Parse server. The tests check that only page 1 of
 * each unexpired flyer of a local store is listed, even when the screen is the first to use the
 * database. They also check that a tap downloads the pages into the image folder and raises the
 * server's download count, and that a second tap opens the stored flyer in SelectItemsFromFlyers.
 * Last, FlyerDownloadTask is run directly to see its failure toast, both for a code with no flyer
 * and for a server that does not answer.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ChooseOnlineOrBuildActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Fresh random ids for each test keep server flyers from other tests and runs from matching
	 * these stores.
	 */
	private final String shared1 = UUID.randomUUID().toString(), shared2 = UUID.randomUUID().toString();
	private ListView list;

	@Before
	public void twoLocalStores() {
		Robolectric.setupActivity(StartupWizard.class);
		PriceMatchDatabase db = new PriceMatchDatabase(app).open();
		// The last argument is the store's shared id, the link between a local store and its
		// server flyers.
		db.insertStore("Mart", "Austin", "TX", "US", "30.2", "-97.7", "", "Mart 1", "store1", shared1);
		db.insertStore("Shop", "Austin", "TX", "US", "30.2", "-97.7", "", "Shop 2", "store2", shared2);
		db.close();
		shadowOf(app).clearNextStartedActivities();
	}

	private ChooseOnlineOrBuildActivity open() {
		ChooseOnlineOrBuildActivity screen = Robolectric.setupActivity(ChooseOnlineOrBuildActivity.class);
		list = screen.findViewById(R.id.choose_online_flyers_listview);
		return screen;
	}

	private List<String> listed() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.choose_online_flyers_store_name)).getText().toString());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void asFirstScreenToUseTheDatabaseListsPageOneOfUnexpiredFlyersOfLocalStores() throws Exception {
		String listed1 = "a" + shared1, listed2 = "d" + shared2;
		// Flyer listed1 has two pages but only its page 1 is expected. The flyer made with -3 is
		// left out as expired, and "c" is left out because its store id matches no local store.
		CloudFlyers.page(shared1, listed1, "1", 5);
		CloudFlyers.page(shared1, listed1, "2", 5);
		CloudFlyers.page(shared2, listed2, "1", 5);
		CloudFlyers.page(shared2, "b" + shared2, "1", -3);
		CloudFlyers.page(UUID.randomUUID().toString(), "c" + shared1, "1", 5);
		Field connection = PriceMatchDatabase.class.getDeclaredField("database");
		connection.setAccessible(true);
		// The static field holding the shared connection is cleared through reflection, so the
		// screen must open the database itself.
		connection.set(null, null); // a new process: nothing has opened the connection
		open();
		// The list fills in the background, so the test polls until both entries arrive; listed()
		// sorts the names before comparing.
		TestSupport.waitFor(() -> list.getAdapter().getCount() >= 2);
		assertEquals(Arrays.asList(listed1, listed2), listed());
	}

	@Test
	public void afterBrowsingAdsATapDownloadsAFlyerAndATapOnAStoredOneOpensIt() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE); // as installing does
		String serial = "a" + shared1;
		CloudFlyers.page(shared1, serial, "1", 5);
		CloudFlyers.page(shared1, serial, "2", 5);
		PriceMatchDatabase db = new PriceMatchDatabase(app).open();
		// One cached online item carries shared1, so the Mart row reports "1 sale items found.".
		db.insertOnlineItem("Milk", "Mart", "1.00", "2.00", "f", "12/31/2099", "", "600-800-1", shared1, 0, "o", "2026-01-01");
		db.close();
		// Opening the browse screen before this one reproduces the order a user would take.
		Robolectric.setupActivity(BrowseOnlineAdsActivity.class);
		new PriceMatchDatabase(app).open(); // the shared connection left open, as Back from this screen leaves it
		ChooseOnlineOrBuildActivity screen = open();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("1 sale items found.", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.choose_online_flyers_store_zipcode)).getText().toString());

		list.performItemClick(null, 0, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog shown by the tap closes when the download ends.
		TestSupport.waitFor(() -> !progress.isShowing());
		// Pages are saved under localImageFolder, then the expiry date, the part of shared1 before
		// its first dash, and the serial, with two-digit names such as 01.jpg and 02.jpg.
		File folder = new File(PreferenceManager.getDefaultSharedPreferences(app).getString("localImageFolder", null)
				+ "2099-12-31/" + shared1.split("-")[0] + "/" + serial);
		assertEquals("page 1", new String(Files.readAllBytes(new File(folder, "01.jpg").toPath())));
		assertEquals("page 2", new String(Files.readAllBytes(new File(folder, "02.jpg").toPath())));
		// The listed server object's download count went from 0 to 1.
		assertEquals(1, ((FlyerObject) list.getAdapter().getItem(0)).getInt("numberOfDownloads"));

		// The flyer is now stored, so the same tap opens it instead of downloading it again.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectItemsFromFlyers.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getExtras().get("flyerTotalPages"));
		assertEquals("1", next.getStringExtra("flyerPageNumber"));
		assertEquals(serial, next.getStringExtra("randomUUIDStringForSerialNumber"));
		assertEquals("12/31/2099", next.getStringExtra("flyerValidUntil"));
	}

	/** Runs a download and tells whether it was reported as failed (by its progress or its result). */
	private static boolean downloadFails(Activity on, String... codes) throws Exception {
		// Clears earlier toasts so a message left from a previous run cannot pass for this run's
		// result.
		ShadowToast.reset();
		FlyerDownloadTask task = new FlyerDownloadTask(on);
		task.execute(codes);
		TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// Failure is recognised by the end of the toast text, whether the progress or the result
		// reported it.
		return ShadowToast.getTextOfLatestToast().endsWith("download that flyer. Do you already have it?.");
	}

	@Test
	public void aDownloadReportsACodeWithNoFlyerAndAFailedLookup() throws Exception {
		CloudFlyers.page(shared1, "a" + shared1, "1", 5);
		ChooseOnlineOrBuildActivity screen = open();
		// shared2 has no flyer on the server, so this download is reported as failed.
		assertTrue(downloadFails(screen, shared1, shared2));

		// Through reflection, the Parse REST client's server is pointed at a closed local port and
		// the retry delay is set to 1 ms, so the lookup fails quickly.
		Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
		Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
		server.setAccessible(true);
		retryDelay.setAccessible(true);
		Object given = server.get(null);
		server.set(null, new URL("http://127.0.0.1:9/parse/")); // nothing answers there
		retryDelay.invoke(null, 1L);
		try {
			assertTrue(downloadFails(screen, shared1));
		} finally {
			// Restores the server and sets the retry delay to 1000 ms even when the assertion
			// fails, so later tests reach the real server.
			server.set(null, given);
			retryDelay.invoke(null, 1000L);
		}
	}
}

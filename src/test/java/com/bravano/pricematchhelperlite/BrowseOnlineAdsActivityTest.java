/*
 * Robolectric tests for BrowseOnlineAdsActivity, the list of cached online sale items. item()
 * writes rows through insertOnlineItem on a connection that open() closes before the screen
 * starts. The tests read rows back by rendering adapter views. They check each sort order in the
 * spinner, coupon price display, expiry filtering and search. Taps add items to the grocery list,
 * fetching a flyer that exists only on the Parse server and raising each item's download count
 * there, even when one item's server object is gone.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BrowseOnlineAdsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PriceMatchDatabase db;
	private BrowseOnlineAdsActivity screen;
	private ListView list;

	@Before
	public void configure() {
		Robolectric.setupActivity(StartupWizard.class);
		// The connection stays open so item() can insert rows; open() closes it before the screen
		// starts.
		db = new PriceMatchDatabase(app).open();
	}

	/**
	 * A cached sale item: name, store, price, original price, downloads, date added, then optionally
	 * valid until, server object id, flyer serial, shared items.
	 */
	private void item(String... v) {
		// Padding to ten entries with nulls lets the optional fields fall back to defaults: flyer
		// "flyer1", valid until "12/31/2099", shared id "shared1-x". A missing v[7] becomes the
		// String "null" through the concatenation "" + v[7].
		v = Arrays.copyOf(v, 10);
		// Field v[4] is parsed as the int download count, and v[5], the date added, goes last.
		db.insertOnlineItem(v[0], v[1], v[2], v[3], v[8] == null ? "flyer1" : v[8], v[6] == null ? "12/31/2099" : v[6], "",
				"600-800-1", v[9] == null ? "shared1-x" : v[9], Integer.parseInt(v[4]), "" + v[7], v[5]);
	}

	private void open() {
		db.close();
		screen = Robolectric.setupActivity(BrowseOnlineAdsActivity.class);
		list = screen.findViewById(R.id.browse_online_ads_listview);
	}

	private String shown(int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(shown(i, R.id.choose_online_ads_item_name));
		}
		return names.toString();
	}

	@Test
	public void eachSortOrdersTheItems() {
		// Expected orders are worked from these four items. Best deal ascends by sale over
		// original: b 1/6, d 3/8, a 2/5, c 4/9 gives bdac. Sale price ascending: b 1, a 2, d 3, c
		// 4 gives badc. Original price ascending: a 5, b 6, d 8, c 9 gives abdc. Popularity
		// descending: c 9, a 7, b 5, d 3 gives cabd. Store ascending: W, X, Y, Z gives dcba.
		item("a", "Z", "2.00", "5.00", "7", "2026-01-03");
		item("b", "Y", "1.00", "6.00", "5", "2026-01-01");
		item("c", "X", "4.00", "9.00", "9", "2026-01-02");
		item("d", "W", "3.00", "8.00", "3", "2026-01-04");
		open();
		// best deal, most recent, sale price, item name, original price, popularity, store
		String[] orders = { "bdac", "dacb", "badc", "abcd", "abdc", "cabd", "dcba" };
		Spinner sort = screen.findViewById(R.id.browse_online_sort_order_spinner);
		// Walking from the last entry down means every setSelection, including the final one to 0,
		// changes the selection, so the spinner's listener fires each time.
		for (int i = orders.length - 1; i >= 0; i--) {
			sort.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("sort " + i, orders[i], names());
		}
	}

	private String prices(int row) {
		StringBuilder prices = new StringBuilder();
		for (int id : new int[] { R.id.choose_online_ads_sale_price_prefix, R.id.choose_online_ads_sale_price,
				R.id.choose_online_ads_original_price_prefix, R.id.choose_online_ads_original_price }) {
			prices.append(shown(row, id).trim()).append('|');
		}
		return prices.toString();
	}

	@Test
	public void aSearchTermFiltersAndCouponPricesShowAsCoupons() {
		// As the assertions show, the original price 99.99999 displays as a dollar sale price with
		// "COUPON off", and 99.99998 displays the sale price 25.00 as "25 %" with "COUPON off".
		item("Milk", "Mart", "1.50", "99.99999", "0", "2026-01-01");
		item("Chocolate milk", "Mart", "25.00", "99.99998", "0", "2026-01-01");
		item("Bread", "Mart", "2.00", "3.00", "0", "2026-01-01");
		// "Old milk" expired in 2000, so it never appears, whether or not a search term is set.
		item("Old milk", "Mart", "1.00", "2.00", "0", "2026-01-01", "1/2/2000");
		open();
		assertEquals("MilkChocolate milkBread", names());
		assertEquals("$|1.50|COUPON|off|", prices(0));
		assertEquals("|25 %|COUPON|off|", prices(1));
		assertEquals("$|2.00|$|3.00|", prices(2));
		((EditText) screen.findViewById(R.id.browse_online_search_edittext)).setText("milk");
		screen.findViewById(R.id.browse_online_search_button).performClick();
		// Search matches regardless of case: "milk" finds "Milk" and "Chocolate milk" but not
		// Bread.
		assertEquals("MilkChocolate milk", names());
	}

	/** An items row: name, store, price, flyer page id. */
	private static String row(Cursor c) {
		// Columns 2, 3, 5 and 9 of an items row are read as name, store, price and flyer page id.
		return c.getString(2) + "|" + c.getString(3) + "|" + c.getString(5) + "|" + c.getString(9);
	}

	@Test
	public void aTapAddsTheItemToTheGroceryListFetchingAFlyerNotStoredYet() throws Exception {
		// A random shared id keeps server objects from other tests and runs from matching this
		// test's data.
		String shared = UUID.randomUUID().toString(), ids[] = new String[2];
		// Tea's flyer "flyer2" exists only on the server, so tapping Tea must fetch it, whereas
		// Milk's "flyer1" is stored locally below.
		CloudFlyers.page(shared, "flyer2", "1", 5);
		for (int i = 0; i < 2; i++) {
			ItemObject onServer = new ItemObject();
			onServer.put("itemName", shared);
			onServer.save();
			ids[i] = onServer.getObjectId();
		}
		// The local page row id that Milk's grocery item is expected to point to.
		long flyerPage = db.insertFlyer("Mart", "Mart", 1, "12/31/2099", "/p.jpg", 1, "/p.jpg", "flyer1", "store1", "shared1-x");
		item("Milk", "Mart", "1.50", "3.00", "0", "2026-01-01", "12/31/2099", ids[0]);
		item("Tea", "Shop", "2.00", "3.00", "0", "2026-01-01", "12/31/2099", ids[1], "flyer2", shared);
		open();
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		// The progress dialog has been shown and then dismissed, which marks the end of the fetch
		// started by the taps.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		PriceMatchDatabase after = new PriceMatchDatabase(app).open();
		assertTrue(after.flyerExists("flyer2"));
		Cursor added = after.getAllItems();
		assertEquals(2, added.getCount());
		// The image path is built as localImageFolder, then the expiry as "2099-12-31", the part
		// of "shared1-x" before the dash, the store, and "600X800.jpg" from the first two fields
		// of "600-800-1".
		assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("localImageFolder", null)
				+ "2099-12-31/shared1/Mart/600X800.jpg", added.getString(1));
		assertEquals("Milk|Mart|1.50|" + flyerPage, row(added));
		added.moveToNext();
		// Tea's row stores -2 as its flyer page id.
		assertEquals("Tea|Shop|2.00|-2", row(added));
		for (String id : ids) {
			// Each tap raises its item's server download count exactly once; the count is polled
			// because the update runs in the background.
			TestSupport.waitFor(() -> ParseQuery.getQuery(ItemObject.class).get(id).getNumberOfDownloads() == 1);
		}
	}

	@Test
	public void aTapOnAnItemGoneFromTheServerStillAddsIt() throws Exception {
		// A server object with no fields, so Tea's lookup succeeds.
		ItemObject onServer = new ItemObject();
		onServer.save();
		db.insertFlyer("Mart", "Mart", 1, "12/31/2099", "/p.jpg", 1, "/p.jpg", "flyer1", "store1", "shared1-x");
		// No server object has the id "gone", so Milk's lookup fails.
		item("Milk", "Mart", "1.50", "3.00", "0", "2026-01-01", "12/31/2099", "gone");
		item("Tea", "Mart", "2.00", "3.00", "0", "2026-01-01", "12/31/2099", onServer.getObjectId());
		open();
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1); // its count comes back after Milk's lookup
		TestSupport.waitFor(() -> ParseQuery.getQuery(ItemObject.class).get(onServer.getObjectId()).getNumberOfDownloads() == 1);
		PriceMatchDatabase after = new PriceMatchDatabase(app).open();
		assertEquals(2, after.getAllItems().getCount());
		after.close();
	}
}

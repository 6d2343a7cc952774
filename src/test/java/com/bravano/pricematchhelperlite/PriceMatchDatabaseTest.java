/*
 * Exercises PriceMatchDatabase against Robolectric's in-process SQLite: flyer page inserts, page
 * navigation, lookups with their not-found values, the item existence check and deletion of
 * expired flyers. @Before opens a fresh handle for each test. Serials are random UUIDs, so one
 * test's rows never answer another test's queries.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PriceMatchDatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private PriceMatchDatabase db;

	@Before
	public void open() {
		db = new PriceMatchDatabase(context).open();
	}

	/**
	 * Inserts one flyer page with a fixed store, town and total of 3 pages, and returns the row id
	 * from insertFlyer. The thumbnail, store serial and shared serial are derived from the path
	 * and serial so that the lookups can check them.
	 */
	private long page(String serial, int page, String expires, String path) {
		return db.insertFlyer("Store", "Town", 3, expires, path, page, path + ".thumb", serial, "ST-" + serial, "SH-" + serial);
	}

	@Test
	public void pagesWrapAroundTheFlyer() {
		String serial = UUID.randomUUID().toString();
		for (int p = 1; p <= 3; p++) {
			page(serial, p, "12/31/2099", "/p" + p);
		}
		// Navigation wraps at the ends: next after page 3 of 3 is page 1, and previous before page
		// 1 is page 3.
		assertEquals("/p1", db.getNextPagePath(serial, 3, 3));
		assertEquals("/p2", db.getNextPagePath(serial, 1, 3));
		assertEquals("/p3", db.getPreviousPagePath(serial, 1, 3));
		assertEquals("/p1", db.getPreviousPagePath(serial, 2, 3));
	}

	@Test
	public void flyerLookupsTellFoundFromMissing() {
		// The table starts empty in each test, so the last id is 0 before any insert.
		assertEquals(0, db.getLastFlyerId());
		String s = UUID.randomUUID().toString();
		long id = page(s, 1, "05/04/2030", "/page1");

		assertEquals(id, db.findFlyerId(s, 1));
		// Each lookup has its own not-found value: -1 for findFlyerId, "" for the storage path,
		// "0" for expiry and store serial, and "-2" for the shared serial.
		assertEquals(-1, db.findFlyerId(s, 2));
		assertEquals(id, db.getLastFlyerId());
		assertEquals("/page1", db.getFlyerStoragePath(String.valueOf(id)));
		assertEquals("", db.getFlyerStoragePath("-1"));
		assertTrue(db.flyerExists(s));
		assertFalse(db.flyerExists("none"));
		assertTrue(db.flyerExistsForPage(s, 1));
		assertFalse(db.flyerExistsForPage(s, 2));
		assertEquals("05/04/2030", db.getFlyerExpiry(s));
		assertEquals("0", db.getFlyerExpiry("none"));
		assertEquals("ST-" + s, db.getFlyerStoreSerial(s));
		assertEquals("0", db.getFlyerStoreSerial("none"));
		assertEquals("SH-" + s, db.getFlyerSharedSerial(s, 1));
		assertEquals("-2", db.getFlyerSharedSerial(s, 2));
	}

	@Test
	public void itemExistsMatchesTheCleanedNameAndPlace() {
		db.insertItem("Milk 2L", "2.99", "3.99", "desc", 10, 20, 1, 1, "/i.jpg", "List", "12/31/2099", "F", "SH");
		// The trailing "!" still matches, so the name is cleaned before comparison. Changing only
		// the last numeric argument (2 instead of 1) is enough to miss.
		assertTrue(db.itemExists("Milk 2L!", 10, 20, 1));
		assertFalse(db.itemExists("Milk 2L", 10, 20, 2));
		// insertItem drops apostrophes from the name it stores
		db.insertItem("Baker's bread", "2.99", "3.99", "desc", 5, 6, 1, 1, "/b.jpg", "List", "12/31/2099", "F", "SH");
		// The query still carries the apostrophe and matches, so itemExists cleans the name it
		// looks up the same way.
		assertTrue(db.itemExists("Baker's bread", 5, 6, 1));
	}

	@Test
	public void expiredFlyersLoseTheirRowsAndFiles() throws Exception {
		// A unique cache subfolder keeps these page files apart from other runs.
		File dir = new File(context.getCacheDir(), UUID.randomUUID().toString());
		dir.mkdirs();
		File old1 = new File(dir, "old1.jpg"), old2 = new File(dir, "old2.jpg"), cur = new File(dir, "cur.jpg");
		for (File f : new File[] {old1, old2, cur}) {
			f.createNewFile();
		}
		String oldSerial = UUID.randomUUID().toString(), curSerial = UUID.randomUUID().toString();
		page(oldSerial, 1, "01/05/2020", old1.getPath());
		page(oldSerial, 2, "01/05/2020", old2.getPath());
		page(curSerial, 1, "12/31/2099", cur.getPath());

		// The count is the number of deleted rows: both pages of the 2020 flyer. The 2099 flyer's
		// row and file are kept.
		assertEquals(2, db.deleteExpiredFlyers());
		assertFalse(db.flyerExists(oldSerial));
		assertFalse(old1.exists() || old2.exists());
		assertTrue(db.flyerExists(curSerial));
		assertTrue(cur.exists());
	}
}

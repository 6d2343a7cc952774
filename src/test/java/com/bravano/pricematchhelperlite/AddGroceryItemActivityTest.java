/*
 * Robolectric tests for AddGroceryItemActivity's list of stored flyers. Before each test the app
 * is configured and StoredFlyers stores two flyers: Bmart, serial "fresh", two pages, unexpired;
 * and Amart, serial "old", one page, expired. The tests render adapter rows to read what the user
 * sees and check the order, the expiry labels and the extras a tap sends to SelectItemsFromFlyers.
 * They also check that a confirmed long press removes one flyer's folder, rows and list entry
 * while the other flyer stays.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddGroceryItemActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ListView list;

	@Before
	public void storeTwoFlyers() throws Exception {
		Robolectric.setupActivity(StartupWizard.class);
		StoredFlyers.insert(app, "Bmart", "fresh", "12/31/2099", 2);
		StoredFlyers.insert(app, "Amart", "old", "1/2/2000", 1);
		// Clears the intents queued during setup so that later checks see only what the test
		// itself starts.
		shadowOf(app).clearNextStartedActivities();
	}

	private AddGroceryItemActivity open() {
		AddGroceryItemActivity screen = Robolectric.setupActivity(AddGroceryItemActivity.class);
		list = screen.findViewById(android.R.id.list);
		return screen;
	}

	private String shown(int row, int id) {
		// Renders a fresh row view from the adapter to read one field as it would be shown.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsStoredFlyersMarksExpiredOnesAndATapOpensOne() {
		AddGroceryItemActivity screen = open();
		assertEquals(2, list.getAdapter().getCount());
		// Amart, stored second, is row 0 and is labelled as expired.
		assertEquals("Amart", shown(0, R.id.tvFlyerStoreName));
		assertEquals("Expired! ->", shown(0, R.id.textViewExpiresOn));
		assertEquals("Bmart", shown(1, R.id.tvFlyerStoreName));
		assertEquals("Good Through ", shown(1, R.id.textViewExpiresOn));
		assertEquals("12/31/2099", shown(1, R.id.tvFlyerExpiresOn));
		assertEquals("2", shown(1, R.id.tvFlyerNumberOfPages));

		// Tapping row 1 (Bmart) opens its page "1", sent as a String, with the page count 2 sent
		// as an int.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectItemsFromFlyers.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getExtras().get("flyerTotalPages"));
		assertEquals("1", next.getStringExtra("flyerPageNumber"));
		assertEquals("fresh", next.getStringExtra("randomUUIDStringForSerialNumber"));
		assertEquals("Bmart", next.getStringExtra("flyerStoreName"));
	}

	@Test
	public void longPressAndYesDeletesTheFlyersPageFilesAndRows() {
		open();
		// Long-pressing row 1 targets Bmart, serial "fresh"; the positive button of the dialog
		// confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the confirmation run before the folder, list and rows are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StoredFlyers.folder(app, "fresh").exists());
		assertTrue(StoredFlyers.folder(app, "old").exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Amart", shown(0, R.id.tvFlyerStoreName));
		PriceMatchDatabase db = new PriceMatchDatabase(app).open();
		assertFalse(db.flyerExists("fresh"));
		assertTrue(db.flyerExists("old"));
		db.close();
	}
}

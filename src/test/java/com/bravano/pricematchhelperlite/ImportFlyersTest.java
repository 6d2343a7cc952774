/*
 * Drives the flyer import screen from a configured app with one local store and JPEG pages in the
 * Import folder. An import needs a selected store and at least one page. It then copies each page
 * into the images folder, writes one flyers row per page, removes the Import folder and finishes,
 * while the upload to flyer storage and the server continues behind a progress dialog. Results are
 * read straight from the app's SQLite file and from FlyerObject queries. One test plays a second
 * device that downloads the flyer back by the store's SharedItems code.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImportFlyersTest {
	/**
	 * A fresh random id per test instance keeps each store name, serial and shared code distinct
	 * across runs against the shared server.
	 */
	private final String id = UUID.randomUUID().toString();
	/**
	 * This is the exact text the location spinner shows for the store inserted in open, and choose
	 * matches on it.
	 */
	private final String store = "Foods" + id.substring(0, 8) + ", 1 Main St, Springfield, IL";
	private String root;
	private MainActivity main;

	/** Writes a JPEG page of the given size (so pages differ in content). */
	static void page(File file, int size) throws IOException {
		// Parent folders are created first so ImageIO can write into a folder that does not exist
		// yet. An all-black square of this side length gives each size a different file.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	// A configured app with a local store and the given pages in the import folder, then
	// ImportFlyers opened from the main screen's button.
	private ImportFlyers open(int pages) throws Exception {
		Robolectric.setupActivity(StartupWizard.class);
		root = Environment.getExternalStorageDirectory() + "/PriceMatchHelper/";
		for (int i = 1; i <= pages; i++) {
			page(new File(root + "Import/0" + i + ".jpg"), 20 * i);
		}
		PriceMatchDatabase db = new PriceMatchDatabase(RuntimeEnvironment.getApplication()).open();
		db.insertStore("Foods", "Springfield", "IL", "US", "39.8", "-89.6", "", store, "s" + id, id);
		db.close();
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.mainImportFlyersButton).performClick();
		// ImportFlyers is built from the intent the main screen started, so it receives the
		// importFolder extra that names the pages.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ImportFlyers.class, next).setup().get();
	}

	private static void choose(ImportFlyers a, String entry) {
		Spinner spinner = a.findViewById(R.id.afLocationSpinner);
		// Every matching entry is selected in turn, so the last match wins. With no match, the
		// selection is left as it was.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(entry)) {
				spinner.setSelection(i);
			}
		}
		// The looper is drained so that work posted by the selection runs before the caller checks
		// its effects.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Clicks a dialog button; the dialog hands the click on through the main looper.
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	// Each flyers row as {local_storage_location, image_page_number, flyer_serial_number}.
	private static List<String[]> rows() {
		// Opens the app's database file directly and read-only, so rows are seen as stored,
		// without going through PriceMatchDatabase.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("PriceMatchHelper").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT local_storage_location, image_page_number, flyer_serial_number"
				+ " FROM flyers ORDER BY image_page_number", null);
		List<String[]> rows = new ArrayList<>();
		while (c.moveToNext()) {
			rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
		}
		db.close();
		return rows;
	}

	@Test
	public void importWithoutAStoreIsRefused() throws Exception {
		ImportFlyers a = open(1);
		// No store has been chosen, so the import stops before touching files: the page stays and
		// no row is written.
		a.findViewById(R.id.import_Button).performClick();
		assertEquals("The Store Name is not correct. Please fix and try again. ", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(new File(root + "Import/01.jpg").exists());
		assertEquals(0, rows().size());
	}

	@Test
	public void importWithoutPagesIsRefused() throws Exception {
		ImportFlyers a = open(0);
		assertEquals("0", ((TextView) a.findViewById(R.id.import_etFlyerNumberOfPages)).getText().toString());
		choose(a, store);
		a.findViewById(R.id.import_Button).performClick();
		assertEquals("There are no flyer pages to import. Please add pages and try again. ",
				ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(0, rows().size());
	}

	@Test
	public void importedFlyerIsUploadedAndDownloadsBack() throws Exception {
		ImportFlyers a = open(2);
		byte[][] pages = {Files.readAllBytes(new File(root + "Import/01.jpg").toPath()),
				Files.readAllBytes(new File(root + "Import/02.jpg").toPath())};
		choose(a, store);
		a.findViewById(R.id.import_Button).performClick();
		// Taken right after the click, this is the upload progress dialog. The rows and copies
		// checked next already exist when the click returns.
		final Dialog uploading = ShadowDialog.getLatestDialog();
		assertTrue(a.isFinishing());
		List<String[]> rows = rows();
		assertEquals(2, rows.size());
		for (int i = 0; i < 2; i++) {
			assertTrue(rows.get(i)[0].startsWith(root + "images/"));
			assertArrayEquals(pages[i], Files.readAllBytes(new File(rows.get(i)[0]).toPath()));
		}
		assertFalse(new File(root + "Import").exists());

		// The upload ends without a failure alert, and one FlyerObject per page reaches the server.
		TestSupport.waitFor(() -> !uploading.isShowing());
		// A failed upload would have made an alert the latest dialog, so sameness here means no
		// failure was reported.
		assertSame(uploading, ShadowDialog.getLatestDialog());
		final ParseQuery<FlyerObject> saved = ParseQuery.getQuery(FlyerObject.class)
				.whereEqualTo("FlyerSerialNumber", rows.get(0)[2]);
		TestSupport.waitFor(() -> saved.count() == 2);
		// Server-side, the flyer's records carry the store's SharedItems code.
		for (FlyerObject flyer : saved.find()) {
			flyer.put("SharedItems", id);
			flyer.save();
		}

		// Another device: no local flyers; it downloads them by the store's code.
		new PriceMatchDatabase(main).open().clearFlyers();
		// With the flyer rows cleared and the images folder deleted, the download must rebuild
		// both from the server records alone.
		Utilities.deleteRecursive(new File(root + "images"));
		final FlyerDownloadTask task = new FlyerDownloadTask(main);
		task.execute(id);
		TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Downloaded the flyer for Foods" + id.substring(0, 8), ShadowToast.getTextOfLatestToast());
		rows = rows();
		assertEquals(2, rows.size());
		for (int i = 0; i < 2; i++) {
			// Downloaded rows come back numbered 1 and 2, each file matching the original page
			// byte for byte.
			assertEquals(String.valueOf(i + 1), rows.get(i)[1]);
			assertArrayEquals(pages[i], Files.readAllBytes(new File(rows.get(i)[0]).toPath()));
		}
	}

	@Test
	public void pagesTenAndUpShareTheFirstPageAsSmallImage() throws Exception {
		// Written before open because open names pages "0" + i, which for i = 10 would give
		// 010.jpg. open(9) then adds 01 to 09, for ten pages in all.
		page(new File(Environment.getExternalStorageDirectory() + "/PriceMatchHelper/Import/10.jpg"), 200);
		ImportFlyers a = open(9);
		// The network is switched off; only the local rows are checked.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		choose(a, store);
		a.findViewById(R.id.import_Button).performClick();
		assertEquals(10, rows().size());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("PriceMatchHelper").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// One distinct thumbnail path across all ten rows means every page, page 10 included,
		// points at the same small image, and that file must exist.
		Cursor c = db.rawQuery("SELECT DISTINCT flyer_thumbnail_local_storage_location FROM flyers", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertTrue(new File(c.getString(0)).exists());
		db.close();
	}

	@Test
	public void aFailedUploadIsReported() throws Exception {
		// Flyer storage is pointed at a place that cannot take the upload. The finally block
		// restores the value that the other tests and CloudFlyers read.
		System.setProperty("flyerStorage", "http://127.0.0.1:9/");
		try {
			ImportFlyers a = open(1);
			choose(a, store);
			a.findViewById(R.id.import_Button).performClick();
			// Polls until the progress dialog has been replaced, here by the failure alert.
			TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			assertEquals("Upload failed", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		} finally {
			System.setProperty("flyerStorage", "http://127.0.0.1:1339/");
		}
	}

	@Test
	public void validUntilStartsOnTheNextTuesdayAndThePickerChangesIt() throws Exception {
		ImportFlyers a = open(1);
		Calendar c = Calendar.getInstance();
		// Steps forward from today to the first Tuesday; if today is a Tuesday, the loop does not
		// move.
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
			c.add(Calendar.DATE, 1);
		}
		TextView text = a.findViewById(R.id.import_etFlyerValidUntil);
		// The text shows month-day-year without zero padding and ends in a space. Calendar months
		// start at 0, hence the + 1.
		assertEquals("Valid until: " + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-"
				+ c.get(Calendar.YEAR) + " ", text.getText().toString());
		a.findViewById(R.id.import_btnFlyerValidUntil).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based too, so month 0 here shows as 1 in the text.
		picker.updateDate(2030, 0, 3);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Valid until: 1-3-2030 ", text.getText().toString());
	}

	@Test
	public void clearListAndWipeAskFirst() throws Exception {
		ImportFlyers a = open(1);
		Spinner spinner = a.findViewById(R.id.afLocationSpinner);
		// Picking Clear List only asks a question. The spinner keeps four entries until the
		// positive button is pressed, after which one fewer remains.
		choose(a, "Clear List");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(4, spinner.getCount());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, spinner.getCount());

		a.findViewById(R.id.import_btnFlyerWipeImportFolder).performClick();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// While the wipe question is open the page is still on disk. Confirming empties the Import
		// folder and finishes the screen.
		assertTrue(new File(root + "Import/01.jpg").exists());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, new File(root + "Import").list().length);
		assertTrue(a.isFinishing());
	}
}

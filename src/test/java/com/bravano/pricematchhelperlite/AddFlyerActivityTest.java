/*
 * Robolectric tests for AddFlyerActivity's camera flow. Each test configures the app through
 * StartupWizard, installs a fake media provider that already holds one user photo, fills in the
 * form, and then drives camera round trips. After that it checks the page files written under the
 * external images folder and the rows in the flyers table. capture() clicks a view, reads the
 * started camera intent, gives its output Uri a bitmap size hint, stops and restarts the screen,
 * then delivers the result. The cases cover a cancel, removal of a gallery copy, the picked expiry
 * date surviving recreation, an existing page left unchanged, landscape, retaking page 11, and a
 * retake across recreation.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddFlyerActivityTest {
	private ActivityController<AddFlyerActivity> controller;
	private AddFlyerActivity a;
	/**
	 * Height hint for the next captured bitmap; the landscape test lowers it to 300 so the second
	 * photo is square instead of 300 by 1000.
	 */
	private int photoHeight = 1000;

	/** The device's gallery, in SQLite as on a device: image ids and paths. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test helpers can add and count rows without a provider instance; each
		 * onCreate replaces it with a fresh database.
		 */
		static SQLiteDatabase db;

		@Override public boolean onCreate() {
			// A null path gives an in-memory database, so every test starts with an empty images
			// table.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
			return true;
		}
		/**
		 * The Uri is ignored: every query and delete goes to the single images table with the
		 * caller's where clause.
		 */
		@Override public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
			return db.query("images", columns, where, args, null, null, order);
		}
		@Override public int delete(Uri u, String where, String[] args) {
			return db.delete("images", where, args);
		}
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int update(Uri u, ContentValues v, String where, String[] args) { return 0; }
		@Override public String getType(Uri u) { return null; }
		// The media scan that starting the camera asks for; the file keeps its file Uri.
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		static void add(String path) {
			db.execSQL("INSERT INTO images (_data) VALUES (?)", new Object[] {path});
		}
		static int count(String path) {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "images", "_data = ?", new String[] {path});
		}
	}

	// A configured app whose gallery holds one photo of the user's, and the screen filled in.
	private void open(String pages) {
		// Running StartupWizard once configures the app, as a first launch would, before the
		// screen under test opens.
		Robolectric.setupActivity(StartupWizard.class);
		Robolectric.setupContentProvider(Gallery.class, "media");
		// The user's own photo is there before any capture, and the tests check that it survives
		// every capture.
		Gallery.add("/sdcard/DCIM/mine.jpg");
		// Opening and closing the database once creates its schema, so rows() can read the flyers
		// table even when no page has been saved.
		new PriceMatchDatabase(RuntimeEnvironment.getApplication()).open().close();
		controller = Robolectric.buildActivity(AddFlyerActivity.class).setup();
		a = controller.get();
		((EditText) a.findViewById(R.id.etFlyerStoreName)).setText("Foods");
		((EditText) a.findViewById(R.id.etFlyerZipcode)).setText("12345");
		((EditText) a.findViewById(R.id.etFlyerNumberOfPages)).setText(pages);
	}

	// Taps the view, which starts the camera; the screen stops while the camera runs (which may add
	// its own copy of the photo to the gallery), then comes back with the camera's result.
	private int capture(int view, int resultCode, boolean galleryCopy) {
		a.findViewById(view).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// Decoding anything at the camera's output Uri will report 300 by photoHeight.
		ShadowBitmapFactory.provideWidthAndHeightHints(
				(Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 300, photoHeight);
		// The gallery copy is added while the screen is stopped, between starting the camera and
		// getting its result, as a camera app running in front would add it.
		controller.pause().stop();
		if (galleryCopy) {
			Gallery.add("/sdcard/DCIM/copy.jpg");
		}
		controller.restart();
		// The result carries no data intent, so the screen must use the output Uri it chose
		// itself.
		shadowOf(a).receiveResult(camera.intent, resultCode, null);
		controller.resume();
		return camera.requestCode;
	}

	private int capture() {
		return capture(R.id.btnAddFlyerPictures, Activity.RESULT_OK, false);
	}

	private static String folder(int year, int month, int day) {
		// The page folder the screen is expected to use: external storage, then images, a date
		// built with Calendar's zero-based month, and the store name. For example, 3 January 2030
		// gives "2030-0-3".
		return Environment.getExternalStorageDirectory() + "/PriceMatchHelper/images/" + year + "-" + month + "-" + day + "/Foods/";
	}

	private static String today() {
		Calendar c = Calendar.getInstance();
		return folder(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	// Each flyers row as {local_storage_location, expires_on}.
	private static List<String[]> rows() {
		// Opens the app's database file read-only and separately from the screen's connection,
		// listing rows in insertion order.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("PriceMatchHelper").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT local_storage_location, expires_on FROM flyers ORDER BY _id", null);
		List<String[]> rows = new ArrayList<>();
		while (c.moveToNext()) {
			rows.add(new String[] {c.getString(0), c.getString(1)});
		}
		db.close();
		return rows;
	}

	@Test
	public void cameraPagesAreSavedAndACancelSavesNothing() throws Exception {
		open("2");
		assertFalse(a.isFinishing());
		// The first capture of a two-page flyer uses request code 1 and writes 1.jpg into today's
		// folder.
		assertEquals(1, capture());
		assertTrue(new File(today() + "1.jpg").exists());
		// The camera added nothing to the gallery: the user's photo stays.
		assertEquals(1, Gallery.count("/sdcard/DCIM/mine.jpg"));

		capture(R.id.btnAddFlyerPictures, Activity.RESULT_CANCELED, false);
		assertFalse(new File(today() + "2.jpg").exists());
		// The cancelled capture wrote no 2.jpg, and only page 1's row exists.
		assertEquals(1, rows().size());

		capture(R.id.btnAddFlyerPictures, Activity.RESULT_OK, true);
		// The copy that appeared during the capture is deleted from the gallery, the older user
		// photo stays, and the saved photo becomes page 2.
		assertEquals(0, Gallery.count("/sdcard/DCIM/copy.jpg"));
		assertEquals(1, Gallery.count("/sdcard/DCIM/mine.jpg"));
		assertEquals(today() + "2.jpg", rows().get(1)[0]);
	}

	@Test
	public void thePickedDateIsStoredAndKeptWhenTheScreenIsRecreated() throws Exception {
		open("2");
		a.findViewById(R.id.btnFlyerValidUntil).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the picked date is 3 January 2030.
		picker.updateDate(2030, 0, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's button posted to the main looper before the first capture.
		shadowOf(Looper.getMainLooper()).idle();
		capture();
		// Recreating between the two captures checks that the picked date is restored from saved
		// state.
		controller.recreate();
		a = controller.get();
		capture();
		List<String[]> rows = rows();
		// Both pages use the picked date, as "2030-0-3" in the folder and as "01/03/2030" in
		// expires_on.
		assertArrayEquals(new String[] {folder(2030, 0, 3) + "1.jpg", "01/03/2030"}, rows.get(0));
		assertArrayEquals(new String[] {folder(2030, 0, 3) + "2.jpg", "01/03/2030"}, rows.get(1));
	}

	@Test
	public void anExistingPageIsNotOverwritten() throws Exception {
		open("1");
		File page = new File(today() + "1.jpg");
		page.getParentFile().mkdirs();
		// A page file from an earlier flyer with the same store and date is placed first.
		Files.write(page.toPath(), "earlier".getBytes());
		capture();
		// The screen refuses with a toast and finishes; the old file keeps its content and no row
		// is added.
		assertEquals("A flyer like that already exists. Edit the name or change the date!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("earlier", new String(Files.readAllBytes(page.toPath())));
		assertEquals(0, rows().size());
	}

	@Test
	@Config(qualifiers = "land")
	public void pagesAreSavedInLandscape() throws Exception {
		open("2");
		capture();
		assertEquals(1, rows().size());
		// A thumbnail named with the "-thumb" suffix is written next to the page.
		assertTrue(new File(today() + "1-thumb.jpg").exists());
		// The second photo is 300 by 300 instead of 300 by 1000.
		photoHeight = 300;
		capture();
		assertEquals(2, rows().size());
	}

	@Test
	public void page11IsRetakenInPlace() throws Exception {
		open("11");
		for (int i = 0; i < 11; i++) {
			capture();
		}
		// Tapping the eleventh page's image starts a retake with request code 0, yet the file
		// stays 11.jpg and no 0.jpg appears.
		assertEquals(0, capture(R.id.ivFlyerImage11, Activity.RESULT_OK, false));
		assertTrue(new File(today() + "11.jpg").exists());
		assertFalse(new File(today() + "0.jpg").exists());
		// The retake replaced page 11 without adding a twelfth row.
		assertEquals(11, rows().size());
	}

	@Test
	public void aRetakeKeepsItsPageWhenTheScreenIsRecreated() throws Exception {
		open("1");
		capture();
		a.findViewById(R.id.ivFlyerImage1).performClick();
		controller.recreate();
		a = controller.get();
		// Delivering request 0 straight to the recreated screen checks that the retaken page
		// number was kept in saved state; otherwise the page would land in 0.jpg.
		a.onActivityResult(0, Activity.RESULT_OK, null);
		assertTrue(new File(today() + "1.jpg").exists());
		assertFalse(new File(today() + "0.jpg").exists());
	}
}

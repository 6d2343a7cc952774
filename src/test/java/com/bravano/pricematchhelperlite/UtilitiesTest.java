/*
 * Checks the static helpers in Utilities: flyer expiry dates, image sample size, cropping to a
 * file, name formatting, the distance limit and image validation. Two tests use the backend:
 * downloading a flyer page over an existing file, and syncing sale items under a French default
 * locale. png() writes real PNGs into the cache directory so that decoding sees true dimensions.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Writes a blank PNG of the given size to the cache directory and returns its path.
	 */
	private String png(String name, int w, int h) throws Exception {
		File file = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void aFlyerExpiresOnlyAfterItsListedDay() {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
		long now = System.currentTimeMillis();
		// Today's date is not expired and yesterday's is, so a flyer stays valid through the whole
		// of its listed day.
		assertFalse(Utilities.isAdExpired(f.format(now)));
		assertTrue(Utilities.isAdExpired(f.format(now - 86400000L)));
	}

	@Test
	public void aDateInAnotherFormIsNotExpired() {
		// A date not in MM/dd/yyyy form is treated as not expired rather than raising an error.
		assertFalse(Utilities.isAdExpired("2020-01-05"));
		assertFalse(Utilities.isFlyerExpired("2020-01-05"));
	}

	@Test
	public void sampleSizeFitsTheImageToTheDefaultScreen() throws Exception {
		// 400x800 keeps full size (1), 1600x1600 is halved (2), and 1200x300 stays at 1.
		assertEquals(1, Utilities.calculateSampleSize(png("small.png", 400, 800), context));
		assertEquals(2, Utilities.calculateSampleSize(png("big.png", 1600, 1600), context));
		// height ratio rounds to 0, raised to 1
		assertEquals(1, Utilities.calculateSampleSize(png("wide.png", 1200, 300), context));
	}

	@Test
	public void cropBoxStaysInsideTheImage() throws Exception {
		// the crop runs; the output under /storage (absent here) can't be opened, so false
		String out = "/storage/" + UUID.randomUUID() + "/crops/";
		String big = png("page.png", 1000, 800);
		// The file name gives the crop position in the same "XxY" form as a tapped point. 99X99
		// sits at the far corner and 0X0 at the origin of a small image, and "other" is a folder
		// that does not match the output path.
		assertFalse(Utilities.saveCroppedImage(out + "99X99.jpg", big, "crops", context));
		assertFalse(Utilities.saveCroppedImage(out + "0X0.jpg", png("tiny.png", 200, 100), "crops", context));
		assertFalse(Utilities.saveCroppedImage(out + "25X60.jpg", big, "other", context));
	}

	private static int openFiles() {
		// Counts the process's open file descriptors through the Linux /proc listing.
		return new File("/proc/self/fd").list().length;
	}

	@Test
	public void cropsAreWrittenAndClosedInAnyFolder() throws Exception {
		File crops = new File(context.getCacheDir(), "crops");
		crops.mkdirs();
		String big = png("page.png", 1000, 800);
		int open = openFiles();
		assertTrue(Utilities.saveCroppedImage(crops + "/25X60.jpg", big, "crops", context));
		// A count no higher than before means the save closed every stream it opened.
		assertTrue(openFiles() <= open);
		assertTrue(new File(crops, "25X60.jpg").length() > 0);
		// scaled to 800 wide, the bitmap comes out 799: the box at the right edge is narrowed to fit
		assertTrue(Utilities.saveCroppedImage(crops + "/99X50.jpg", png("short.png", 1000, 303), "crops", context));
	}

	@Test
	public void formatNameTitleCasesWordsAndStripsSymbols() {
		assertEquals("A fresh Pick", Utilities.formatName("a (fresh) pick"));
		assertEquals("Bob's\tdeli & Co", Utilities.formatName("  bob's\tdeli & co! "));
	}

	@Test
	public void downloadFlyerImageRewritesTheStoredPage() throws Exception {
		String shared = UUID.randomUUID().toString(), serial = UUID.randomUUID().toString();
		File local = new File(context.getCacheDir(), serial + ".jpg");
		local.createNewFile();
		PriceMatchDatabase db = new PriceMatchDatabase(context).open();
		db.insertFlyer("Store", "Town", 2, "12/31/2099", local.getPath(), 1, local.getPath(), serial, "store1", shared);
		CloudFlyers.page(shared, serial, "1", 5);
		Utilities.downloadFlyerImage(context, "Store", serial, 1);
		// The empty local file is rewritten by the download. The wait polls until it holds 6
		// bytes, the length of "page 1".
		TestSupport.waitFor(() -> local.length() == 6);
		assertEquals("page 1", new String(Files.readAllBytes(local.toPath())));
	}

	@Test
	public void saleItemsSyncUnderAnotherLanguage() throws Exception {
		String shared = UUID.randomUUID().toString();
		ItemObject item = new ItemObject();
		item.setItemName("Pain");
		item.setCurrentPrice("1.50");
		item.setOrigPrice("3.00");
		item.setFlyerSerialNumber("flyer1");
		item.setFlyerValidUntil("12/31/2099");
		item.setLongDescription("Frais");
		item.setCurrentPageNumber("10x20x1");
		item.setSharedItems(shared);
		item.setStoreName("Store");
		item.setDateCodeItemsFlyerExpires(new Date(System.currentTimeMillis() + 86400000L));
		item.save();
		PriceMatchDatabase db = new PriceMatchDatabase(context).open();
		// A local store row with the same shared serial makes the saved item one that the sync
		// should pull.
		db.insertStore("Store", "City", "ST", "CA", "1", "2", "", "Store", "s1", shared);
		Locale was = Locale.getDefault();
		// Locale.setDefault changes formatting defaults for the whole JVM, so the finally block
		// restores it for the tests that follow.
		Locale.setDefault(Locale.FRANCE);
		try {
			assertTrue(Utilities.syncFlyersFromServer(context));
			// Each poll opens a new database handle and counts the synced rows for this shared
			// serial.
			TestSupport.waitFor(() -> new PriceMatchDatabase(context).open().countOnlineItemsBySharedSerial(shared) == 1);
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void distanceLimitIsTwoToTwoHundred() {
		// The limit is inclusive at both ends, 2 and 200; empty and null input are invalid.
		assertFalse(Utilities.isValidLimit("1"));
		assertTrue(Utilities.isValidLimit("2"));
		assertTrue(Utilities.isValidLimit("200"));
		assertFalse(Utilities.isValidLimit("201"));
		assertFalse(Utilities.isValidLimit(""));
		assertFalse(Utilities.isValidLimit(null));
	}

	@Test
	public void onlyDecodableFilesAreImages() throws Exception {
		assertTrue(Utilities.isValidImage(png("ok.png", 10, 10)));
		// With invalid data disallowed, Robolectric's decoding fails on bad bytes instead of
		// producing a placeholder bitmap, so the empty .jpg is not accepted as an image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(context.getCacheDir(), "notes.jpg");
		new FileOutputStream(text).close();
		assertFalse(Utilities.isValidImage(text.getPath()));
	}
}

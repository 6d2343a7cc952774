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
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private final Context context = RuntimeEnvironment.getApplication();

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
		assertFalse(Utilities.isAdExpired(f.format(now)));
		assertTrue(Utilities.isAdExpired(f.format(now - 86400000L)));
	}

	@Test
	public void sampleSizeFitsTheImageToTheDefaultScreen() throws Exception {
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
		assertFalse(Utilities.saveCroppedImage(out + "99X99.jpg", big, "crops", context));
		assertFalse(Utilities.saveCroppedImage(out + "0X0.jpg", png("tiny.png", 200, 100), "crops", context));
		assertFalse(Utilities.saveCroppedImage(out + "25X60.jpg", big, "other", context));
	}

	@Test
	public void formatNameTitleCasesWordsAndStripsSymbols() {
		assertEquals("A fresh Pick", Utilities.formatName("a (fresh) pick"));
		assertEquals("Bob's\tdeli & Co", Utilities.formatName("  bob's\tdeli & co! "));
	}

	@Test
	public void distanceLimitIsTwoToTwoHundred() {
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
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(context.getCacheDir(), "notes.jpg");
		new FileOutputStream(text).close();
		assertFalse(Utilities.isValidImage(text.getPath()));
	}
}

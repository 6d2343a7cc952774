/*
 * Fixture for screen tests: folder() finds a flyer's folder from the image-folder preference, and
 * insert() writes the page files and their rows.
 */
package com.bravano.pricematchhelperlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

// Stores a flyer as a download leaves it: page files 01.jpg... (page p a JPEG 40*p by 10 pixels)
// in one folder of the image folder, one flyers row each.
final class StoredFlyers {

	static File folder(Context c, String serial) {
		// This needs localImageFolder to be set, as the startup wizard does. That value ends in a
		// slash, so the serial is appended directly.
		return new File(PreferenceManager.getDefaultSharedPreferences(c).getString("localImageFolder", null) + serial);
	}

	/** Returns the pages' row ids. */
	static long[] insert(Context c, String store, String serial, String expires, int pages) throws Exception {
		File folder = folder(c, serial);
		folder.mkdirs();
		PriceMatchDatabase db = new PriceMatchDatabase(c).open();
		long[] ids = new long[pages];
		for (int p = 1; p <= pages; p++) {
			// The "0" prefix gives two-digit names only up to page 9; page 10 would become
			// 010.jpg.
			String path = new File(folder, "0" + p + ".jpg").getPath();
			try (FileOutputStream out = new FileOutputStream(path)) {
				Bitmap.createBitmap(40 * p, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The page file is stored as both image and thumbnail. ids[p - 1] holds page p's row
			// id.
			ids[p - 1] = db.insertFlyer(store, store, pages, expires, path, p, path, serial, "store1", "shared");
		}
		db.close();
		return ids;
	}
}

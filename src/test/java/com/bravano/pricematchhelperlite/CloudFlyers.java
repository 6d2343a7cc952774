/*
 * Writes a short text body to flyer storage with an HTTP PUT and fails the calling test unless
 * storage answers exactly 200. Only then does it save a FlyerObject whose image path is the URL
 * just written, so the saved record never points at an image that was refused.
 */
package com.bravano.pricematchhelperlite;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

// Publishes a flyer page as an upload leaves it: a FlyersFromParse record (store named after the
// flyer serial, 2 pages, valid until 12/31/2099) and its image, the text "page N", in flyer storage.
final class CloudFlyers {

	static FlyerObject page(String shared, String serial, String page, int expiresInDays) throws Exception {
		// The flyerStorage property must end with a slash. With serial "F1" and page "2" the URL
		// ends in "F1/p2.jpg".
		String image = System.getProperty("flyerStorage") + serial + "/p" + page + ".jpg";
		HttpURLConnection put = (HttpURLConnection) new URL(image).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(("page " + page).getBytes());
		if (put.getResponseCode() != 200) {
			throw new AssertionError("flyer storage refused " + image);
		}
		FlyerObject f = new FlyerObject();
		f.put("SharedItems", shared);
		f.setFlyerSerialNumber(serial);
		f.setStoreName(serial);
		f.setStoreSerialNumber("store1");
		f.setStoreLocationInfo("Austin");
		f.setPictureNumber(page);
		f.setPageCount("2");
		f.setExpiryDate("12/31/2099");
		// The long literal makes the product long, so large day counts cannot overflow int. A
		// negative count gives a date that has already passed.
		f.setDateCodeFlyerExpires(new Date(System.currentTimeMillis() + expiresInDays * 86400000L));
		f.setS3ImagePath(image);
		f.save();
		return f;
	}
}

/*
 * Static helpers for an Android flyer app: image sizing and cropping with BitmapFactory, flyer and
 * ad expiry checks on "MM/d/yyyy" dates, heap figures from Runtime, and text cleanup for names and
 * search codes. Several methods read settings from the default SharedPreferences, such as display
 * size, crop box size, image folder, home location and last sync time. The sync and download
 * methods pair a local PriceMatchDatabase with Parse queries run through findInBackground, so
 * their callbacks write to the database or to a file after the method has returned. A true return
 * from those methods only means the work was started. Database handles are opened and closed
 * around each use, including inside the callbacks.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All members are static, so callers use the class without creating it and no instance state is
 * shared.
 */
public final class Utilities extends Activity{

	/**
	 * Matches any character that is not a word character, whitespace, ampersand or apostrophe;
	 * formatName and stripInvalidChars delete every match, so "Tom & Jerry's #2!" becomes "Tom &
	 * Jerry's 2".
	 */
	static String invalidCharsRegex = "[^\\w\\s\\&\\']";

	/**
	 * Picks a BitmapFactory inSampleSize for the image file at in by comparing its bounds with the
	 * display size saved in preferences, which defaults to 400 wide and 800 high. Example: a
	 * 1000x900 image exceeds both limits, giving heightRatio round(1.125)=1 and widthRatio
	 * round(2.5)=3, so the smaller value 1 is returned.
	 */
	static int calculateSampleSize(String in, Context con) {

		int screenHeight, screenWidth;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(con);
		screenWidth = prefs.getInt("userDeviceDisplayWidth", 400);
		screenHeight = prefs.getInt("userDeviceDisplayHeight", 800);
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// Only read the image bounds, without decoding the pixels
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no bitmap is allocated and only outWidth and outHeight are
		// filled; a file that cannot be decoded reports -1, which fails both tests below and
		// yields 1.
		BitmapFactory.decodeFile(in, options);

		// Calculate inSampleSize
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;

		
		// Images that fit on the screen in both dimensions keep a sample size of 1.
		if (height > screenHeight || width > screenWidth) {
			// Calculate ratios of height and width to the screen height and width
			int heightRatio = Math.round((float) height / (float) screenHeight);
			int widthRatio = Math.round((float) width / (float) screenWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		} 
		
		long heapUsed = 0l;
		long heapTotal = 0l;

		heapUsed = Utilities.getUsedMemory();
		heapTotal = Utilities.getTotalMemory();

		float fraction;

		fraction = Float.valueOf(heapUsed) / Float.valueOf(heapTotal);
		if (fraction > .8) {
		}
		// Rounding can produce 0 when one ratio is under 0.5. For example, a 1000x300 image gives
		// heightRatio round(0.375)=0 and widthRatio 3, so the minimum is 0 and is raised to 1,
		// since a sample size must be at least 1.
		if (inSampleSize == 0)
			inSampleSize = 1;

		return inSampleSize;
	}

	/**
	 * Heap bytes in use, computed as totalMemory minus freeMemory; the initial -1 is returned only
	 * if the Runtime calls throw.
	 */
	public static long getUsedMemory() {
		long freeMemory = -1l;
		Runtime info = null;
		try {

			info = Runtime.getRuntime();

			freeMemory = info.freeMemory();

			freeMemory = info.totalMemory() - freeMemory;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return freeMemory;
	}

	/**
	 * Display.getSize is missing on old platforms, so the NoSuchMethodError falls back to the
	 * older getWidth and getHeight calls.
	 */
	static Point getScreenSize(Display display) {
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}

	/**
	 * Deletes children depth-first so each directory is empty by the time its own delete runs; the
	 * result reflects only the top-level delete, and failures on children are ignored.
	 */
	public static Boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}

		return fileOrDirectory.delete();

	}
	/**
	 * A flyer dated "MM/d/yyyy" expires only after a full day (86400000 ms) past the start of that
	 * date in the default time zone. It stays valid through its listed day. A date in another form
	 * does not expire.
	 */
	public static Boolean isFlyerExpired(String adDate){
			Log.i("PMH_LOG", "In Utilities.isTheFlyerExpired. ");
			boolean adIsExpired = false;
			
			// For parsing, SimpleDateFormat accepts one or two digits for both month and day here
			// because slashes separate the fields.
			SimpleDateFormat destinationFormat = new SimpleDateFormat("MM/d/yyyy", Locale.ENGLISH);
			Date adExpiresDate = null;
			try {
				// An unparseable string leaves adExpiresDate null, so the check below is skipped
				// and the flyer counts as valid.
				adExpiresDate = destinationFormat.parse(adDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (adExpiresDate != null && System.currentTimeMillis() > (adExpiresDate.getTime() + 86400000)){
				Log.i("PMH_LOG", "The flyer has expired. System.currentTimeMillis() > (adExpiresDate.getTime() + 86400000) " + System.currentTimeMillis() + " > " + 
						(adExpiresDate.getTime() + 86400000));
					adIsExpired=true;	
		
			}else{
				Log.i("PMH_LOG", "The flyer is still good! ");
			}
			return adIsExpired;

	}
	/**
	 * Crops a box around a point given by the file name and writes it as JPEG. The output path is
	 * taken from "/storage" onward if present, else from "/mnt/sdcard" onward, else it is the
	 * whole path. The name segment after prefix, minus its 4-character extension, is split on 'X'
	 * into two percentages.
	 * Example: "25X60.jpg" on a 1000x800 source with the default 800x400 box gives a centre at
	 * (250, 480), so left = -150 and top = 280. That clamps to a crop of (0, 280, 800, 400).
	 */
	public static Boolean saveCroppedImage(String path, String sourceFileName,
			String prefix, Context context) {
		
		Boolean saveSdCard = false;
		String thePath;
		String internalPath = "/storage";
		
		// Index of "/storage" in the full path; when it is absent, the "/mnt/sdcard" search below
		// decides the output path.
		int pathPos = path.indexOf(internalPath);
		if (pathPos !=-1){
			thePath = path.substring(pathPos);
		}else{
			thePath = path;
			saveSdCard=true;
		}
		String ad_path = "";
		Matrix m = new Matrix();
		Boolean hasBeenScaled = false;
		if (saveSdCard){
			
			int pathPos2 = path.indexOf("/mnt/sdcard");
			ad_path = pathPos2 == -1 ? path : path.substring(pathPos2);   
		}else{
			ad_path = thePath;
		}
		
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String path_to_flyer = "/";
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The folder is used only to find missing_image.png when the source image cannot be
		// decoded; without a stored value the string "false" becomes the folder name.
		path_to_flyer = prefs.getString("localImageFolder", "false") + "/";
		
		// Crop box size in pixels, 800x400 unless preferences hold another size.
		int customImageWidth = prefs.getInt("userDeviceCustomImageWidth", 800);
		int customImageHeight = prefs.getInt("userDeviceCustomImageHeight",
				400);	
			
		String fileName = "";
		// The name is the segment after the last segment equal to prefix. If no segment matches,
		// fileName stays empty, the substring below throws, and the method returns false.
		String[] s = path.split("/");
		for (int i = 0; i < s.length; i++) {

			if (s[i].equals(prefix)) {
				fileName = s[i + 1];
			}

		}
		String justName = "";
		// find the file name w/o the four-character extension.
		try {
			justName = fileName.substring(0, fileName.length() - 4);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// split the string on 'X'
		String[] words = justName.split("X");
		
		int x;
		int y;
		// An undecodable source is replaced by missing_image.png from the image folder, so the
		// crop still has a bitmap to work on.
		Bitmap src = BitmapFactory.decodeFile(sourceFileName);
		if (src == null) {
			
			String missingImage = path_to_flyer + "missing_image.png";
		
			File file = new File(missingImage);
			src = BitmapFactory.decodeFile(file.toString());
		}
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		// Each half of the name is read as a whole percentage, so "25X60" gives fractions 0.25 and
		// 0.60 of the source width and height.
		Double xFraction = Integer.valueOf(words[0])
				* (.01);
		Double yFraction = Integer.valueOf(words[1])
				* (.01);
		
		Double centreX = xFraction * srcW;
		Double centreY = yFraction * srcH;
		
		x = (int) Math.round(centreX);
		y = (int) Math.round(centreY);
		
		// The box is centred on the point, so left and top can be negative or run past the image
		// until they are clamped below.
		int left = x - (customImageWidth / 2);
		int top = y - (customImageHeight / 2);
		int width = customImageWidth;
		int height = customImageHeight;
		// resize the bounding box.
		int wFactor = customImageWidth;
		int hFactor = customImageHeight;
		
		int newW;
		int newH;
		
		// A source shorter than the box is scaled by the width ratio. Example: a 600x300 source
		// with an 800x400 box gives ratio 1.333, so newW becomes 800 and newH becomes 400.
		float heightRatio = (float) hFactor / (float) srcH;
		if (heightRatio > 1) {
			hasBeenScaled = true;
			float ratio = (float) wFactor / (float) srcW;
			newH = Math.round(srcH * ratio);
			left = Math.round(left * ratio);
			top = Math.round(top * ratio);
			width = Math.round(width * ratio);
			newW = wFactor;

		} else {
			newW = srcW;
			newH = srcH;
		}
		// A source narrower than the box is enlarged so its width equals the box width; box
		// position and size are scaled by the same ratio so they stay aligned with the enlarged
		// image.
		float widthRatio = (float) wFactor / (float) srcW;
		if (widthRatio > 1) {
			hasBeenScaled = true;
			float ratio = (float) wFactor / (float) srcW;
			newW = Math.round(srcW * ratio);
			newH = Math.round(srcH * ratio);
			left = Math.round(left * ratio);
			top = Math.round(top * ratio);
			height = Math.round(height * ratio);
			width = Math.round(width * ratio);
		}

		// keep the crop rectangle inside the image.
		// From here on wFactor and hFactor hold the size of the crop.
		if (left < 0)
			left = 0;
		else
			wFactor = width;
		if (top < 0)
			top = 0;
		else
			hFactor = height;
		// A crop that runs past the right edge is shifted left. For example, newW=1000, left=400
		// and wFactor=800 give left=200. If the box is still too wide after the shift, it takes
		// the full image width.
		if (left + wFactor > newW) {
			left = newW - wFactor;
			if (left + wFactor > newW) {
				wFactor = newW;
			}
		}
		// The same rule applies vertically: the crop is shifted up, and if it is taller than the
		// image it takes the full image height.
		if (top + hFactor > newH) {
			top = newH - hFactor;
			if (top + hFactor > newH) {
				hFactor = newH;
			}
		}
		// if image has been scaled then we need to work with a scaled version
		// rather than
		// the full res version that was initially loaded.

		if (hasBeenScaled) {

			// The matrix maps the full source rectangle onto newW x newH, and createBitmap applies
			// it with filtering, so the crop coordinates computed above refer to this resized
			// bitmap.
			m.setRectToRect(new RectF(0, 0, srcW, srcH), new RectF(0, 0, newW,
					newH), Matrix.ScaleToFit.END);
			src = Bitmap.createBitmap(src, 0, 0, srcW, srcH, m, true);

		}

		// Final bounds are checked against the bitmap actually in hand, because
		// Bitmap.createBitmap throws IllegalArgumentException when the region extends outside the
		// source.
		if (left < 0)
			left = 0;
		if (top < 0)
			top = 0;
		if (left + wFactor > src.getWidth())
			wFactor = src.getWidth() - left;
		if (left + wFactor > src.getWidth()) {
		}
		if (top + hFactor > src.getHeight())
			hFactor = src.getHeight() - top;
		

		Bitmap dest = Bitmap.createBitmap(src, left, top, wFactor, hFactor);

		String fname = ad_path;
		OutputStream fout = null;
		try {
			
			// False is returned only when the output file cannot be opened or written.
			fout = new FileOutputStream(fname);
			// The output is written as JPEG at quality 90, whatever extension the output path
			// carries.
			dest.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.close();

		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}

		return true;
	}
		
		/**
		 * Returns the text before the first '-', so "ABC-12-3" gives "ABC"; input without a dash
		 * is returned whole.
		 */
		public static String getSerialPrefix(Context con, String inputString){
			String prefix = "";
			String[] sparts = inputString.split("-");
			prefix = sparts[0];
			return prefix;

		}

		/**
		 * Looks up the flyer's store serial and page file locally, then fetches the matching page
		 * record from Parse and writes its image over that file.
		 */
		public static void downloadFlyerImage(final Context con,  final String storeName, final String flyerSerialNumber, final int pageNumber){
			PriceMatchDatabase db = new PriceMatchDatabase(con);
			String storeSerialNumber = db.getFlyerStoreSerial(flyerSerialNumber);
			// The flyer id found for this serial and page is turned into a string to look up the
			// local file path, and that file is overwritten by the download.
			final String localPath = db.getFlyerStoragePath(String.valueOf(db.findFlyerId(flyerSerialNumber, pageNumber)));
			db.close();

			ParseObject.registerSubclass(StoreObject.class);
			// Pin each background image.
			ParseQuery<FlyerObject> query = ParseQuery
					.getQuery(FlyerObject.class);
			// NETWORK_ELSE_CACHE tries the server first and answers from the Parse query cache
			// only if the network request fails.
			query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			query.whereEqualTo("FlyerSerialNumber", flyerSerialNumber);
			query.whereEqualTo("pictureNumber", String.valueOf(pageNumber));
			query.whereEqualTo("StoreSerialNumber", storeSerialNumber);
			query.findInBackground(new FindCallback<FlyerObject>() {

				// Runs after downloadFlyerImage has returned, which is why the captured parameters
				// and localPath are final.
				public void done(List<FlyerObject> fos, com.parse.ParseException e) {

					if (e == null) {
						// Pin the retrieved images. Pinning needs the local datastore, which the app
						// leaves off.
						if (Parse.isLocalDatastoreEnabled())
							ParseObject.pinAllInBackground(fos);
						String foundSerialNumber;
						String s3ImagePath;
						String pictureNumberString;
						for (int i = 0; i < (fos.size()); i++) {
							foundSerialNumber = fos.get(i).getString(
									"FlyerSerialNumber");	
							s3ImagePath = fos.get(i).getString(
									"s3ImagePath");
							pictureNumberString= fos.get(i).getString(
									"pictureNumber");
							//Download the image specific to that page if it exists
							if (Integer.valueOf(pictureNumberString)==pageNumber){
								if (flyerSerialNumber.equals(foundSerialNumber)){

								URL url = null;
								try {

									// A malformed URL leaves url null, so openStream below throws,
									// the exception is caught, and the callback returns.
									url = new URL(s3ImagePath);

								} catch (MalformedURLException e1) {
									e1.printStackTrace();
								}
								try {

									InputStream in = null;
									try {

										in = url.openStream();
									} catch (Exception e1) {
										e1.printStackTrace();
										// A return here ends the whole callback, so any remaining
										// records in fos are not processed.
										return;
									}
									OutputStream out = null;
									try {
										// FileOutputStream truncates an existing file, so the old
										// page image is lost once this open succeeds.
										out = new FileOutputStream(new File(localPath));
									} catch (Exception e1) {
										e1.printStackTrace();
										in.close();
										return;
									}
									try {
										byte[] buf = new byte[2048];
										int n = 0;
										// Copies in 2048-byte chunks until read reports end of
										// stream with -1.
										while (-1 != (n = in.read(buf, 0, buf.length))) {
											out.write(buf, 0, n);
										}
									} finally {

										// Closes both streams even when the copy fails.
										out.close();
										in.close();
									}
								} catch (IOException e1) {
									e1.printStackTrace();
									return;
								}

							}
							}


						}

					}

				}

			});

		}
		/**
		 * Frees the bitmap's pixel memory; a recycled bitmap must not be drawn or read again, and
		 * null is ignored. The gc calls only ask the VM to collect and do not force it.
		 */
		public static void recycleBitmap(Bitmap bitmap)
	    {
	        if(bitmap != null){
	            bitmap.recycle();
	            System.gc();
	            Runtime.getRuntime().gc();
	        }
	    }
			/**
			 * True only when there is an active network and it reports connected; reading it needs
			 * the ACCESS_NETWORK_STATE permission.
			 */
			public static boolean isNetworkConnected(Context context) {

				ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = connMgr.getActiveNetworkInfo();
				return (network != null && network.isConnected());

			}
			/**
			 * Replaces the local store list with stores near the saved home location, but only
			 * when forced or when at least 604800000 ms have passed since lastSyncStores. A
			 * missing timestamp reads as 0, so the first call always runs.
			 */
			public static boolean syncStoresFromServer(final Context con, Boolean forceSync){
				//Get settings
				boolean didRun = false;
				Boolean LOAD_TO_SDCARD = true;
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
				String homeLatitude = prefs.getString("homeLatitude", "0");
				String homeLongitude = prefs.getString("homeLongitude", "0");
				final String distanceToPriceMatch = prefs.getString("distanceToPriceMatch", "60");
				String milesOrKilometers = prefs.getString("milesOrKilometers","Miles");
				Date lastSyncStoreDate = new Date(prefs.getLong("lastSyncStores", 0));
				Long currentEpochTime = System.currentTimeMillis();
			
				Long weekInMilliseconds = 604800000L; //604800000 = 7 days
				//Only sync when forced or when at least one week has elapsed since the last sync.
				if (currentEpochTime - lastSyncStoreDate.getTime() >= weekInMilliseconds || forceSync){

					final PriceMatchDatabase database = new PriceMatchDatabase(con);

					ParseObject.registerSubclass(StoreObject.class);


					// Find the stores within the chosen distance of home.
					ParseQuery<StoreObject> readStoresQuery = ParseQuery.getQuery(StoreObject.class);
					// Coordinates are stored as strings and parsed here; without stored values the
					// search is centred on latitude 0, longitude 0.
					ParseGeoPoint homeGeoPoint = new ParseGeoPoint(Double.valueOf(homeLatitude),Double.valueOf(homeLongitude));
					// Any unit setting other than exactly "Miles" is treated as kilometres.
					if (milesOrKilometers.equals("Miles")){

						readStoresQuery.whereWithinMiles("parseGeoPoint", homeGeoPoint, Double.valueOf(distanceToPriceMatch)); // Limit results to stores within a search radius of the home
					}else{
						readStoresQuery.whereWithinKilometers("parseGeoPoint", homeGeoPoint, Double.valueOf(distanceToPriceMatch)); // Limit results to stores within a search radius of the home
					}

						readStoresQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
						try {
							readStoresQuery.find();
						} catch (com.parse.ParseException e) {
							e.printStackTrace();
						}
						// The 1000-row limit applies to the background find that follows.
						readStoresQuery.setLimit(1000);
						readStoresQuery.findInBackground(new FindCallback<StoreObject>() {
							String storeName;
							String cityName;
							String stateName;
							String countryName;
							String latitude;
							String longitude;
							String mapUrlString;
							String friendlyName;
							String serialNumber;
							String sharedItems;

							public void done(List<StoreObject> sos,
											 com.parse.ParseException e) {
								// The local store table is emptied only after a successful query,
								// so a failed query leaves the existing stores in place. The
								// database is opened and closed around each insert.
								if (e == null) {
									Log.i("PMH_LOG","Retrieved " + sos.size() + " stores. I may just crash next?");
									database.open();
									database.deleteAllStores();
									database.close();
									for (int i = 0; i < (sos.size()); i++) {
										storeName=sos.get(i).getString("StoreName");
										cityName=sos.get(i).getString("CityName");
										stateName=sos.get(i).getString("StateName");
										countryName=sos.get(i).getString("CountryName");
										latitude=sos.get(i).getString("Latitude");
										longitude=sos.get(i).getString("Longitude");
										mapUrlString=sos.get(i).getString("MapURLString");
										friendlyName=sos.get(i).getString("FriendlyName");
										serialNumber=sos.get(i).getString("SerialNumber");
										sharedItems=sos.get(i).getString("SharedItems");
										database.open();
										//Add the store to the local data store.
										Long insertResult = database.insertStore(storeName, cityName, stateName, countryName, latitude, longitude, mapUrlString, friendlyName, serialNumber, sharedItems);
										database.close();	

									}



								} else {

									Log.i("PMH_LOG","Error: " + e.getMessage());
								}

							}

						});

						// The sync time is saved when the query is started, not when it finishes,
						// so a failed background query still delays the next unforced sync by a
						// week.
						if (LOAD_TO_SDCARD){
							SharedPreferences.Editor editor = prefs.edit();
							editor.putLong("lastSyncStores", System.currentTimeMillis());
							editor.commit();
						}
					didRun = true;
				}
				return didRun;

			}
			/**
			 * Returns the image height read from the file header, or -1 when the file cannot be
			 * decoded.
			 */
			public static int getImageHeight(String fileName, Context con){
				
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Only read the image bounds
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
				
				return options.outHeight;
			}
			/**
			 * Returns Runtime.totalMemory, the heap currently reserved by the VM, or 0 if the
			 * Runtime calls throw.
			 */
			public static long getTotalMemory() {
				long freeMemory = 0;
				Runtime info = null;
				try {

					info = Runtime.getRuntime();

					freeMemory = info.freeMemory();
					freeMemory = info.totalMemory() - freeMemory;
					freeMemory = info.totalMemory();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return freeMemory;
			}
			/**
			 * Uses the same rule as isFlyerExpired: expired only after a full day past midnight of
			 * the parsed date, and never for an unparseable string.
			 */
			public static Boolean isAdExpired(String adDate){
				boolean adIsExpired = false;
				
				SimpleDateFormat destinationFormat = new SimpleDateFormat("MM/d/yyyy", Locale.ENGLISH);
				Date adExpiresDate = null;
				try {
					adExpiresDate = destinationFormat.parse(adDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (adExpiresDate != null && System.currentTimeMillis() > (adExpiresDate.getTime() + 86400000)){
						Log.i("PMH_LOG", "The ad has expired. System.currentTimeMillis() > adExpiresDate.getTime() + 86400000 (1 more day)" + System.currentTimeMillis() + " > " + 
								(adExpiresDate.getTime() + 86400000));
						adIsExpired=true;	
			
				}
				return adIsExpired;
			}
			/**
			 * Refreshes the local online items by running one Parse query for each distinct code
			 * returned by getSharedItems. The method returns true once the queries are started and
			 * false when there are no codes.
			 */
			public static boolean syncFlyersFromServer(Context con){
				boolean didRun = false;
				ParseObject.registerSubclass(ItemObject.class);
				final PriceMatchDatabase db = new PriceMatchDatabase(con);

				db.open();
				//Check if network is available
				if (Utilities.isNetworkConnected(con)){
					db.clearOnlineItems();
					Log.i("PMH_LOG", "Just opened the database and cleared the items...");
				}
				Cursor cursor = db.getSharedItems();
				if(cursor.getCount() != 0 && cursor != null){
				// collect the distinct shared item codes
				ArrayList<String> sharedItemCodes = new ArrayList<String>();
				cursor.moveToFirst();
				// Codes are deduplicated in first-seen order so each code is queried only once.
				while (!cursor.isAfterLast()) {
					String Code = cursor.getString(0);
					if (!sharedItemCodes.contains(Code))
						sharedItemCodes.add(Code);
					cursor.moveToNext();
				}
				cursor.close();

				//Retrieve the items that haven't expired yet.
				// Prepare today's date
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getDefault() );
				// getTime returns the current instant; the time zone set on the calendar does not
				// change it.
				Date todaysDate = calendar.getTime();

				for (int j = 0; j < sharedItemCodes.size(); j++) {

					ParseQuery<ItemObject> query = ParseQuery.getQuery(ItemObject.class);
					// Only items whose flyer expiry is later than now are fetched, sorted by
					// itemName.
					query.whereGreaterThan("DateCodeItemsFlyerExpires", todaysDate);
					query.orderByAscending("itemName");
					query.whereEqualTo("SharedItems", sharedItemCodes.get(j).toString()); // Limit results to this shared item code
					query.findInBackground(new FindCallback<ItemObject>() {
						String itemName;
						String origPrice;
						String flyerSerialNumber;
						String itemLongDescription;
						String flyerValidUntil;
						String sharedSerial;
						String itemApproxImgNumber;
						Date createdAt;
						String createdAtString;
						String flyerName;
						SimpleDateFormat destinationFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
						SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						int downLoads;
						String objectId;
						String currentPrice;

						public void done(List<ItemObject> items, com.parse.ParseException e) {
							if (items != null) {
								for (int i = 0; i < (items.size()); i++) {
									itemName = items.get(i).getItemName().toString();
									currentPrice = items.get(i).getCurrentPrice();
									flyerSerialNumber = items.get(i).getFlyerSerialNumber();
									flyerValidUntil = items.get(i).getFlyerValidUntil();
									itemLongDescription = items.get(i).getLongDescription();
									objectId = items.get(i).getObjectId();
									origPrice = items.get(i).getOrigPrice();
									itemApproxImgNumber = items.get(i)
											.getCurrentPageNumber();
									sharedSerial = items.get(i)
											.getSharedItems();
									flyerName = items.get(i)
											.getStoreName();
									createdAt = items.get(i)
											.getCreatedAt();
									Date date = null;
									try {
										// createdAt is converted to text and parsed back so it can
										// be formatted as yyyy-MM-dd HH:mm:ss for storage.
										date = destinationFormat.parse(createdAt.toString());
									} catch (ParseException e1) {
										e1.printStackTrace();
									}

									createdAtString = outFormat.format(date);
									downLoads = items
											.get(i).getNumberOfDownloads();

									// All callbacks share one database handle and each one closes
									// it when it finishes, so a callback reopens the handle if
									// another callback has already closed it.
									if (!db.isOpen())
										db.open();
									long insertResult = 0;
									// A failed insert is caught per item, so the remaining items
									// are still inserted.
									try {
										insertResult = db
												.insertOnlineItem(
														itemName,
														flyerName,
														currentPrice,
														origPrice,
														flyerSerialNumber,
														flyerValidUntil,
														itemLongDescription,
														itemApproxImgNumber,
														sharedSerial,
														downLoads,
														objectId,
														createdAtString);
									} catch (Exception e1) {

										e1.printStackTrace();
									}
									if (insertResult >=  1) {

									}
								}

							}

							db.close();

						}
					});

				}
				didRun = true;
				}else{
					// No shared codes, so no queries start; the cursor and database are closed
					// here and false is returned.
					Log.i("PMH_LOG", "The cursor is null. They have no local flyers.");
					cursor.close();
					db.close();
				}
			return didRun;
			}
			/**
			 * Returns the image width read from the file header, or -1 when the file cannot be
			 * decoded.
			 */
			public static int getImageWidth(String fileName, Context con){
				
				BitmapFactory.Options options = new BitmapFactory.Options();

				// Only read the image bounds
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileName, options);
					
					return options.outWidth;
				}
			/**
			 * Local time in the device's default zone and locale, formatted like the createdAt
			 * strings stored by syncFlyersFromServer.
			 */
			public static String getCurrentTimestamp(){
				SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
				.getDefault());
				String currentDateAndTime = sdfr.format(new Date());
				return currentDateAndTime;
			    }
			/**
			 * Upper-cases the first character after each space and leaves the rest unchanged, then
			 * strips invalid characters and trims. For example, "best buy-deals!" becomes "Best
			 * Buy-deals!" and then "Best Buydeals".
			 */
			public static String formatName(String name){
				StringBuilder builder = new StringBuilder();
		        boolean nextTitleCase = true;
		        for (char c : name.toCharArray()) {
		            if (Character.isSpaceChar(c)) {
		                nextTitleCase = true;
		         
		            }else if (nextTitleCase) {
		            	c = Character.toTitleCase(c);
		                nextTitleCase = false;
		     
		            }
		            builder.append(c);
		        }
		        return builder.toString().replaceAll(invalidCharsRegex, "").trim();
			}
			/**
			 * True only when q exactly matches, with case, one of the shared serials of the online
			 * items; an empty cursor skips the loop and gives false.
			 */
			public static Boolean hasLocalItem(String q, Context con){
				boolean hasLocalItem = false;
				final PriceMatchDatabase db = new PriceMatchDatabase(con);

				if (!db.isOpen())db.open();
				Cursor cursor = db.getOnlineSharedSerials();
				
				if(cursor.getCount() == 0 || cursor == null){
					Log.i("PMH_LOG", "The cursor is null. They are no items yet???.");
				}
				// use ArrayList to collect the distinct codes
				ArrayList<String> sharedItemCodes = new ArrayList<String>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String Code = cursor.getString(0);
					
					if (!sharedItemCodes.contains(Code))
						sharedItemCodes.add(Code);
					cursor.moveToNext();
				}
				cursor.close();

				
				if (sharedItemCodes.contains(q)){
					hasLocalItem = true;
			}
				db.close();
				return hasLocalItem;
			}
			public static String stripInvalidChars(String input){
				return input.replaceAll(invalidCharsRegex, "").trim();
			}
			/**
			 * Returns the database count of online items whose shared serial is q.
			 */
			public static int getLocalItemCount(String q, Context con){
				int count = 0;
				
				final PriceMatchDatabase db = new PriceMatchDatabase(con);

				if (!db.isOpen())db.open();
				count = db.countOnlineItemsBySharedSerial(q);
				db.close();
				return count;
			}
			/**
			 * Accepts whole numbers from 2 to 200 inclusive, so "1" is false and "200" is true;
			 * null or empty gives false, and non-numeric text makes Integer.valueOf throw
			 * NumberFormatException.
			 */
			public static boolean isValidLimit(String s) {
                boolean limitIsValid = false;
                if(s != null && s.length() != 0){
                	Integer limit = Integer.valueOf(s);
                	if(limit >= 2 && limit <= 200){
                		limitIsValid = true;
                	}
                }
                return limitIsValid ;
           }
			/**
			 * Reads only the image header, so a file is checked without loading its pixels.
			 */
			public static Boolean isValidImage(String imagePath){
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inJustDecodeBounds = true; 
				BitmapFactory.decodeFile(imagePath, options); 
				// A size of -1 means the file could not be decoded.
				if (options.outWidth == -1 || options.outHeight == -1){
					return false;
				}else{
					return true;
				}
			}
			
		}

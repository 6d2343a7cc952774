/*
 * Shows grocery sale items from a local cache database as a searchable, sortable list, and adds a
 * tapped item to the user's grocery list. searchAds reads cached rows in a chosen order and drops
 * expired ones. It copies each column into parallel static arrays, which ItemAdapter and the row
 * click handler index by list position. When a tapped item's flyer isn't stored locally, a Parse
 * query and FlyerDownloadTask fetch it in the background, and the item may be saved at once with a
 * placeholder flyer id. loadFlyers queries the Parse server for unexpired items of each cached
 * shared-items id and appends them to ChooseOnlineAdsAdapter. onCreate must assign preferences,
 * searchEditText and the list before the first searchAds call, and it also adds a banner ad.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * The list view gets its row click handler from searchAds, which calls setOnItemClickListener each
 * time it runs.
 */
public class BrowseOnlineAdsActivity extends Activity implements OnClickListener, OnItemClickListener {

	/**
	 * Default shared preferences. onCreate reads the setup flag and image folder from them, and
	 * searchAds reads the firstRun flag.
	 */
	SharedPreferences preferences;
	private Button searchButton;
	private EditText searchEditText;
	private Spinner sortSpinner;

	/**
	 * Parallel arrays rebuilt by searchAds: index i of every array describes the same cached row,
	 * so they are always replaced together. Being static, they are shared by every instance of
	 * this activity, and ItemAdapter takes its row count from flyerIds.
	 */
	static String[] flyerIds;
	static String[] itemNames;
	static String[] salePrices;
	static String[] originalPrices;
	static String[] descriptions;
	static String[] imageSizes;
	static String[] storeNames;
	static String[] validDates;
	static String[] itemCodes;
	static String[] objectIds;
	static String[] sharedKeys;
	static String[] parseObjectIds;
	private PriceMatchDatabase groceryDatabase;
	/**
	 * Static handle to the cache database, replaced with a new PriceMatchDatabase each time
	 * loadFlyers or searchAds runs.
	 */
	private static PriceMatchDatabase cacheDatabase;
	private Activity activity;
	private ListView adsListView;
	/**
	 * Adapter over ItemObject results from the server; loadFlyers appends to it and onItemClick
	 * reads rows from it.
	 */
	private ChooseOnlineAdsAdapter adapter;
	/**
	 * Root folder prefix for local flyer images, taken from preferences; if the preference is
	 * missing, the literal string "false" becomes the prefix of every image path.
	 */
	private String localImageFolder;
	private String searchText;
	/**
	 * Flipped by one onClick branch; both of its values lead to the same loadFlyers call.
	 */
	private boolean listToggled = true;
	private Context appContext;

	/** The view to show the ad. */
	private AdView adView;

	/* The ad unit id. */
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private AdRequest adRequest;

	/**
	 * Network availability, captured once in onCreate.
	 */
	private Boolean configured;

	/**
	 * Set in onCreate to a value from 1 to 5; randomRequestCode is that value plus 20, so 21 to
	 * 25.
	 */
	private int randomDelay;

	private int randomRequestCode;

	/**
	 * Sends one server query per distinct shared-items id found in the cache and appends each
	 * reply to adapter as it arrives, so list order follows callback arrival rather than id order.
	 * For example, cached ids A, A, B produce two queries, one for A and one for B.
	 */
	public void loadFlyers() {
		
		cacheDatabase = new PriceMatchDatabase(this);
		if (!cacheDatabase.isOpen()) {
			cacheDatabase.open();
		}
		
		// Get a list of unique sharedItems objectIds
		Cursor c = cacheDatabase.getSharedItems();

		// Logs when there are no rows; the loop below then collects no ids and no queries are
		// sent.
		if ((c.getCount() == 0) || (c == null)) {
			Log.i("PMH_LOG", "The cursor is null. They have no local flyers.");
		}

		// Keeps the first occurrence of each id from column 0, preserving cursor order.
		ArrayList<String> flyerArray = new ArrayList<String>();

		c.moveToFirst();
		while (c.isAfterLast() == false) {
			String sf = c.getString(0);
			if (!flyerArray.contains(sf)) {
				flyerArray.add(sf);
			}
			c.moveToNext();
		}

		c.close();
		
		
		// date checking on server query
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		// go back one day
		cal.add(Calendar.DATE, -1);
		Date myDate = cal.getTime();
		
		for (int i = 0; i < flyerArray.size(); i++) {
			ParseQuery<ItemObject> itemQuery = ParseQuery
					.getQuery(ItemObject.class);
			itemQuery.whereGreaterThan("DateCodeItemsFlyerExpires", myDate);
			itemQuery.orderByAscending("itemName");

			itemQuery.whereEqualTo("SharedItems", flyerArray.get(i).toString());
			// The callback runs after loadFlyers has returned; a null list shows the "no items"
			// toast instead of changing the list.
			itemQuery.findInBackground(new FindCallback<ItemObject>() {

				@Override
				public void done(List<ItemObject> itemList, ParseException arg1) {

					if (itemList != null) {
						for (int k = 0; k < itemList.size(); k++) {
						}
						adapter.addAll(itemList);
					} else {
						Toast.makeText(
								getApplicationContext(),
								"No items have been uploaded in your area yet. Try again later.",
								Toast.LENGTH_LONG).show();
					}

				}

			});

		}

	}

	/**
	 * Rebuilds the list from the cache database. It queries rows for the given sort key and search
	 * term, skips expired rows, fills the static parallel arrays, and installs a new ItemAdapter
	 * and click handler on the list. When nothing is found it reads searchEditText and
	 * preferences, so both must be assigned before the first call. Always returns true.
	 */
	public boolean searchAds(String sortOrder, String searchTerm) {

		ArrayList<String> flyerIdList = new ArrayList<String>();
		ArrayList<String> itemNameList = new ArrayList<String>();
		ArrayList<String> salePriceList = new ArrayList<String>();
		ArrayList<String> originalPriceList = new ArrayList<String>();
		ArrayList<String> descriptionList = new ArrayList<String>();
		ArrayList<String> imageSizeList = new ArrayList<String>();
		ArrayList<String> storeNameList = new ArrayList<String>();
		ArrayList<String> validDateList = new ArrayList<String>();
		ArrayList<String> itemCodeList = new ArrayList<String>();
		ArrayList<String> objectIdList = new ArrayList<String>();
		ArrayList<String> sharedKeyList = new ArrayList<String>();
		ArrayList<String> parseObjectIdList = new ArrayList<String>();

		// Open the cache database
		cacheDatabase = new PriceMatchDatabase(this);
		if (!cacheDatabase.isOpen()) {
			cacheDatabase.open();
		}
		// The loop below relies on this column layout: 0 flyer id, 1 item name, 2 sale price, 3
		// original price, 4 description, 5 image size, 6 store name, 7 valid date, 8 item code, 9
		// object id, 10 shared key, 13 server object id.
		Cursor c = PriceMatchDatabase.searchOnlineItems(sortOrder, searchTerm);
		
		if ((c.getCount() == 0) || (c == null)) {
			// With no rows, the toast names the search text when there is one. With an empty
			// search, the firstRun preference (default true) decides whether starter flyers are
			// synced from the server.
			searchText = searchEditText.getText().toString();
			String toastMessage;
			if ((searchText != null) && (!searchText.isEmpty())) {
				toastMessage = "No items match search for " + searchText;
			} else {
				// This is to check if we need to
				// sync starter local flyers from the server.
				Boolean firstRunValue = Boolean.valueOf(preferences.getBoolean("firstRun", true));
				
				if (firstRunValue) {
					Utilities.syncFlyersFromServer(appContext);
				}
				
				toastMessage = "No grocery items have been found in your area.";
				
			}

			Toast.makeText(getApplicationContext(),
					toastMessage,
					Toast.LENGTH_SHORT).show();

		}
		
		if ((c.getCount() == 0)) {
		}
		
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			// Rows whose valid date in column 7 has passed are logged and left out of every list,
			// so all twelve lists stay the same length.
			if (Utilities.isAdExpired(c.getString(7))) {
				Log.i("PMH_LOG", "The ad was expired!!!");
			} else {

				flyerIdList.add(c.getString(0));
				itemNameList.add(c.getString(1));
				salePriceList.add(c.getString(2));
				originalPriceList.add(c.getString(3));
				descriptionList.add(c.getString(4));
				imageSizeList.add(c.getString(5));
				storeNameList.add(c.getString(6));
				validDateList.add(c.getString(7));
				itemCodeList.add(c.getString(8));
				objectIdList.add(c.getString(9));
				sharedKeyList.add(c.getString(10));
				parseObjectIdList.add(c.getString(13));
			}

			 c.moveToNext();
		}
		c.close();
		// The cursor and database are both closed before the arrays reach the adapter, so the
		// adapter never reads the database.
		cacheDatabase.close();

		// Each list becomes an array of exactly its size; the first allocation is replaced by the
		// toArray result.
		String[] convertedFlyerIds = new String[flyerIdList.size()];
		convertedFlyerIds = flyerIdList.toArray(new String[flyerIdList.size()]);

		String[] convertedItemNames = new String[itemNameList.size()];
		convertedItemNames = itemNameList.toArray(new String[itemNameList
				.size()]);

		String[] convertedOriginalPrices = new String[originalPriceList.size()];
		convertedOriginalPrices = originalPriceList
				.toArray(new String[originalPriceList.size()]);

		String[] convertedSalePrices = new String[salePriceList.size()];
		convertedSalePrices = salePriceList.toArray(new String[salePriceList
				.size()]);

		String[] converteddescriptionList = new String[descriptionList.size()];
		converteddescriptionList = descriptionList
				.toArray(new String[descriptionList.size()]);

		String[] convertedimageList = new String[imageSizeList.size()];
		convertedimageList = imageSizeList.toArray(new String[imageSizeList
				.size()]);

		String[] convertedStoreNames = new String[storeNameList.size()];
		convertedStoreNames = storeNameList.toArray(new String[storeNameList
				.size()]);

		String[] convertedValidDates = new String[validDateList.size()];
		convertedValidDates = validDateList.toArray(new String[validDateList
				.size()]);

		String[] convertedItemCodes = new String[itemCodeList.size()];
		convertedItemCodes = itemCodeList.toArray(new String[itemCodeList
				.size()]);

		String[] convertedObjectIds = new String[objectIdList.size()];
		convertedObjectIds = objectIdList.toArray(new String[objectIdList
				.size()]);

		String[] convertedSharedKeys = new String[sharedKeyList.size()];
		convertedSharedKeys = sharedKeyList.toArray(new String[sharedKeyList
				.size()]);

		String[] convertedParseObjectIds = new String[parseObjectIdList.size()];
		convertedParseObjectIds = parseObjectIdList
				.toArray(new String[parseObjectIdList.size()]);

		// Assign static String variables from converted String arrays.
		flyerIds = convertedFlyerIds;
		itemNames = convertedItemNames;
		originalPrices = convertedOriginalPrices;
		salePrices = convertedSalePrices;
		descriptions = converteddescriptionList;
		imageSizes = convertedimageList;
		storeNames = convertedStoreNames;
		validDates = convertedValidDates;
		itemCodes = convertedItemCodes;
		objectIds = convertedObjectIds;
		sharedKeys = convertedSharedKeys;
		parseObjectIds = convertedParseObjectIds;

		// Set up the ListView with adapter.
		adsListView = (ListView) findViewById(R.id.browse_online_ads_listview);
		// A fresh ItemAdapter replaces whatever adapter the list held, including the
		// ChooseOnlineAdsAdapter set in onCreate.
		adsListView.setAdapter(new ItemAdapter());
		// The handler reads the static arrays at the tapped position, so it reflects the most
		// recent searchAds result.
		adsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				String storeName = storeNames[position];
				String itemName = itemNames[position];
				String salePrice = salePrices[position];
				String originalPrice = originalPrices[position];
				final String flyerSerialNumber = itemCodes[position];
				// The objectIds entry serves three roles below: input to getSerialPrefix, the
				// shared-items tag stored with the item, and the objectId used to find the flyer
				// on the server.
				String year = Utilities.getSerialPrefix(appContext,
						objectIds[position]);
				String longDescription = descriptions[position];
				String pageNumber = imageSizes[position];
				String validUntil = validDates[position];
				// validUntil is split as month/day/year. A single-digit month or day is
				// zero-padded, so a month of 3 and a day of 7 become 03 and 07, and myDate ends in
				// -03-07.
				String[] date = validUntil.split("/");
				String parseObjectId = parseObjectIds[position];
				final String sharedItemsTag = objectIds[position];
				String itemCode = itemCodes[position];
				final String objectId = objectIds[position];
				String monthString = date[0];
				String dayOfMonth = date[1];
				if ((monthString.length() == 1)
						&& (Integer.valueOf(monthString) < 10)) {
					monthString = "0" + monthString;
				}
				if ((dayOfMonth.length() == 1)
						&& (Integer.valueOf(dayOfMonth) < 10)) {
					dayOfMonth = "0" + dayOfMonth;
				}
				String myDate = date[2] + "-" + monthString + "-"
						+ dayOfMonth;
				// imageSizes holds width-height-density. For example, 600-800-2 gives width 600,
				// height 800 and density 2, and the file name 600X800.jpg.
				String[] imageDimensions = pageNumber.split("-");
				int width = Integer.valueOf(imageDimensions[0]);
				int height = Integer.valueOf(imageDimensions[1]);
				int density = Integer.valueOf(imageDimensions[2]);

				// The path is the image folder, then the padded date, the serial prefix and the
				// store name as folders, ending in the width X height file name.
				String videoPath = localImageFolder + myDate + "/" + year
						+ "/" + storeName + "/" + width + "X" + height
						+ ".jpg";

				Toast.makeText(
						getApplicationContext(),
						"Adding " + itemName + " ($" + salePrice
								+ " at " + storeName
								+ ") to your grocery list.",
						Toast.LENGTH_SHORT).show();

				// Open the grocery list database.
				groceryDatabase = new PriceMatchDatabase(
						BrowseOnlineAdsActivity.this);
				groceryDatabase.open();

				// Search locally for the Flyer using the
				// flyerSerialNumber .
				int flyerId = groceryDatabase.findFlyerId(
						flyerSerialNumber, density);

				if (flyerId == -1) {
					groceryDatabase
							.getStoreSerialBySharedItems(sharedItemsTag);
					// Make a Parse query on the flyer using the
					// objectId.
					ParseQuery<FlyerObject> query = ParseQuery
							.getQuery(FlyerObject.class);
					query.whereEqualTo("objectId", objectId);

					// This callback runs after the click handler has returned and closed
					// groceryDatabase. So it opens a fresh connection, checks again by serial
					// number, and starts FlyerDownloadTask only when the flyer is still absent.
					query.findInBackground(new FindCallback<FlyerObject>() {

						@Override
						public void done(
								List<FlyerObject> flyerObjects,
								ParseException Exception) {

							if (flyerObjects != null) {

								// Reopen the grocery list database.
								groceryDatabase = new PriceMatchDatabase(
										BrowseOnlineAdsActivity.this);
								groceryDatabase.open();

								Log.i("PMH_LOG",
										"Just set sharedFlyerSerialNumber to ... ->>> "
												+ sharedItemsTag);
								boolean result = groceryDatabase
										.flyerExists(flyerSerialNumber);
								groceryDatabase.close();

								if (!result) {
									FlyerDownloadTask task = new FlyerDownloadTask(
											activity);
									task.execute(objectId);

								}
							}
						}
					});

					// This second lookup runs right after the query is sent and before any
					// download can finish. An absent flyer therefore ends with placeholder id -2
					// stored with the item.
					flyerId = groceryDatabase.findFlyerId(
							flyerSerialNumber, density);
					// Use a placeholder flyer id if the flyer
					// still doesn't exist locally yet.
					if (flyerId == -1) {
						flyerId = groceryDatabase.getLastFlyerId();
						flyerId = -2;
					}

				}

				// The item is inserted whether or not its flyer exists yet; the item code also
				// serves as the flyer serial number for the lookups above.
				groceryDatabase.insertItem(itemName, salePrice,
						originalPrice, longDescription, width,
						height, density, flyerId, videoPath,
						storeName, validUntil, itemCode, sharedItemsTag);
				groceryDatabase.close();

				// Update the ItemObject's downloads.
				ParseQuery<ItemObject> itemQuery = ParseQuery
						.getQuery(ItemObject.class);
				itemQuery.whereEqualTo("objectId", parseObjectId);

				itemQuery
						.findInBackground(new FindCallback<ItemObject>() {

							@Override
							public void done(
									List<ItemObject> itemList,
									ParseException e) {
								// An item no longer on the server gives an empty list.
								if (itemList != null && !itemList.isEmpty()) {

									itemList.get(0).addDownloads(1);
									itemList.get(0)
											.saveInBackground();

								} else {
									Log.i("PMH_LOG",
											"The adapter task was null.");
								}
							}

						});
			}
		});

		return true;
	}

	/**
	 * Shows a help image in a titleless dialog with a transparent background; a tap on the image's
	 * parent view or outside the dialog dismisses it.
	 */
	public void showCoachMark() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.activity_main_coach_mark);
		dialog.setCanceledOnTouchOutside(true);

		View master = (View) dialog
				.findViewById(R.id.activity_main_coach_mark_master_view);

		ImageView absImage = (ImageView) master
				.findViewById(R.id.coach_mark_imageview);

		Bitmap bitmapImage;

		// Decode the help image as a bitmap.
		bitmapImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.help2_browse_online_ads_activity);
		absImage.setImageBitmap(bitmapImage);

		master.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The search button always sorts by best deal, whatever the spinner shows. The other branches
	 * compare against numeric ids: two reload flyers from the server, one of them also flipping
	 * listToggled, and a third finishes the activity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.browse_online_search_button:
			searchText = searchEditText.getText().toString();
			searchAds("BestDeal", searchText);
			break;
		case 66:
			if (listToggled) {
				listToggled =  false;
				loadFlyers();
			} else {
				listToggled= true;
				loadFlyers();
			}
			break;
		case 67:
			loadFlyers();
			break;
		case 554324:
			activity.finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Reads setup state, builds the sort spinner, search box, list and banner ad, then fills
		// the list with a most-popular search. The work before super.onCreate reads only
		// preferences and utilities and touches no views.
		appContext = this;
		Random rand = new Random();
		configured = Utilities.isNetworkConnected(appContext);
		
		randomDelay = rand.nextInt(5) + 1;
		randomRequestCode = randomDelay +20;
		
		
		// Register the ItemObject subclass.
		ParseObject.registerSubclass(ItemObject.class);

		activity = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		localImageFolder = preferences.getString("localImageFolder", "false");
		
		// This is the configured preference value; if it doesn't exist, then it retrieves 
		// a default "false" value.
		if (!Boolean.valueOf(preferences.getBoolean("isConfigured", false))) {
			// If it got here, then there is a big configuration problem to solve!
			Toast.makeText(
			        getApplicationContext(),
					"There was an error. Please close the app and try again.",
					Toast.LENGTH_LONG).show();
			finish();
		}
		
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.browse_online_ads);

		// The order of these labels must match the position tests in the listener below, which map
		// positions 0 to 6 to sort keys.
		ArrayList<String> sortOptions = new ArrayList<String>();
		sortOptions.add("Sort By Best Deal");
		sortOptions.add("Sort By Most Recent");
		sortOptions.add("Sort By Sale Price");
		sortOptions.add("Sort By Item Name");
		sortOptions.add("Sort By Original Price");
		sortOptions.add("Sort By Popularity");
		sortOptions.add("Sorty By Store");

	
		
		sortSpinner = (Spinner) findViewById(R.id.browse_online_sort_order_spinner);
		
		sortSpinner.setPrompt("Default");
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item, sortOptions);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		sortSpinner.setAdapter(spinnerArrayAdapter);
		sortSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				searchText = searchEditText.getText().toString();
				// For example, picking the third label (position 2) calls searchAds with SalePrice
				// and the current search text; any position past 6 also falls back to SalePrice.
				if (position == 0) {
					searchAds("BestDeal", searchText);
				} else if (position == 1) {
					searchAds("MostRecent", searchText);
				} else if (position == 2) {
					searchAds("SalePrice", searchText);
				} else if (position == 3) {
					searchAds("ItemName", searchText);
				} else if (position == 4) {
					searchAds("OriginalPrice", searchText);
				} else if (position == 5) {
					searchAds("MostPopular", searchText);
				} else if (position == 6) {
					searchAds("StoreName", searchText);
				} else {
					searchAds("SalePrice", searchText);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// searchEditText is assigned here, before the searchAds call below, because searchAds
		// reads it when the cache returns no rows.
		searchButton = (Button) findViewById(R.id.browse_online_search_button);
		searchEditText = (EditText) findViewById(R.id.browse_online_search_edittext);
		searchButton.setOnClickListener(this);

		// The ChooseOnlineAdsAdapter set here is replaced on the list by the ItemAdapter that
		// searchAds installs, but it remains the target for loadFlyers and onItemClick.
		adapter = new ChooseOnlineAdsAdapter(this, new ArrayList<ItemObject>());
		adsListView = (ListView) findViewById(R.id.browse_online_ads_listview);
		adsListView.setAdapter(adapter);
		searchAds("MostPopular", "");
		 
	    // Grab the internal linear layout
	    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.browse_online_ads_internal_linearlayout);

		// Create an ad.
		adView = new AdView(appContext);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		
	    // The emulator and the listed test devices receive test ads; the keywords go with each
	    // request as targeting hints.
	    adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("7C9A2E7E3B143271BDF87D9952EE6863")
		.addTestDevice("E42ADEDE30755ECDCBFC56D8EC5D0270")
		.addTestDevice("E8CE6A23D241E952B3D2DD7DBA86E885")
		.addTestDevice("2F11492C9CEE7B00CD59EBD1AE8102A0")
		.addTestDevice("9FADD187B1FCFD0FFF6F1819E8B1ED07")
		.addTestDevice("45AB101D307AB60E52035E22792B2B7D")
		.addKeyword("shopping")
		.addKeyword("matching")
		.addKeyword("saving")
		.addKeyword("money")
		.addKeyword("grocery")
		.addKeyword("groceries")
		.addKeyword("pricematch")
		.build();
	    
		adView.loadAd(adRequest);

	    // Add the AdView
	    linearLayout.addView(adView);
	      
		adView.loadAd(adRequest);
		
		if (Utilities.isNetworkConnected(appContext))
		{
		}
		
	}

	/**
	 * Reuses the shared main menu and hides five of its items here; onOptionsItemSelected handles
	 * the email, help, about and video entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		menu.findItem(R.id.action_delete_all_flyers).setVisible(false);
		menu.findItem(R.id.action_delete_all_items).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		menu.findItem(R.id.action_delete_all_expired_items_flyers).setVisible(
				false);
		menu.findItem(R.id.action_exit).setVisible(false);

		return true;
	}

	/**
	 * Row adapter over the static arrays filled by searchAds. A position indexes every array
	 * directly, and getItem returns only the position, not row data.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {

				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(
						R.layout.choose_online_ads_row_item, parent, false);

				holder = new ViewHolder();
				holder.itemName = (TextView) convertView
						.findViewById(R.id.choose_online_ads_item_name);
				holder.storeName = (TextView) convertView
						.findViewById(R.id.choose_online_ads_store_name);
				holder.originalPrice = (TextView) convertView
						.findViewById(R.id.choose_online_ads_original_price);
				holder.originalPricePrefix = (TextView) convertView
						.findViewById(R.id.choose_online_ads_original_price_prefix);
				holder.salePrice = (TextView) convertView
						.findViewById(R.id.choose_online_ads_sale_price);
				holder.salePricePrefix = (TextView) convertView
						.findViewById(R.id.choose_online_ads_sale_price_prefix);
				holder.longDescription = (TextView) convertView
						.findViewById(R.id.choose_online_ads_long_description);
				holder.validUntil = (TextView) convertView
						.findViewById(R.id.choose_online_ads_valid_until);

				convertView.requestLayout();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.salePrice.setText(salePrices[position]);

			holder.originalPricePrefix.getTextSize();

			// Two original-price values act as markers: 99.99999 shows the row as a coupon for a
			// dollar amount off, and 99.99998 as a coupon for a percentage off. Every branch sets
			// the same six label attributes, so a recycled row keeps no styling from an earlier
			// coupon row.
			if (originalPrices[position].equals("99.99999")) {
				holder.originalPrice.setText("     off  ");
				holder.salePricePrefix.setText("$");
				holder.originalPrice.setTypeface(null, Typeface.ITALIC);

				holder.originalPricePrefix.setText("COUPON             ");
				holder.originalPricePrefix.setTextColor(Color.BLUE);
				holder.originalPricePrefix.setTypeface(null, Typeface.BOLD);
			} else if (originalPrices[position].equals("99.99998")) {
				holder.originalPrice.setText("     off  ");
				holder.originalPrice.setTypeface(null, Typeface.ITALIC);

				holder.originalPricePrefix.setText("COUPON             ");
				holder.originalPricePrefix.setTextColor(Color.BLUE);
				holder.originalPricePrefix.setTypeface(null, Typeface.BOLD);

				// Reads back the sale price set above, so that line must stay first. For example,
				// 15.00 splits on the dot into 15 and is shown as 15 %.
				String precentOff = holder.salePrice.getText().toString();
				Log.i("PMH_LOG", "precentOff = " + precentOff);
				String[] goodPercentOff = precentOff.split("\\.");
				Log.i("PMH_LOG", "goodPercentOff = " + goodPercentOff.toString());
				holder.salePrice.setText(goodPercentOff[0] + " %");
				holder.salePricePrefix.setText("");
			} else {
				holder.originalPrice.setText(originalPrices[position]);
				holder.originalPrice.setTypeface(null, Typeface.NORMAL);
				holder.salePricePrefix.setText("$");

				holder.originalPricePrefix.setText("$");
				holder.originalPricePrefix.setTextColor(Color.BLACK);
				holder.originalPricePrefix.setTypeface(null, Typeface.NORMAL);
			}

			holder.itemName.setText(itemNames[position]);
			holder.storeName.setText(storeNames[position]);
			holder.longDescription.setText(descriptions[position]);
			holder.validUntil.setText(validDates[position]);

			return convertView;
		}

		private class ViewHolder {
			public TextView itemName;
			public TextView storeName;
			public TextView originalPrice;
			public TextView originalPricePrefix;
			public TextView salePrice;
			public TextView salePricePrefix;
			public TextView longDescription;
			public TextView validUntil;
		}

		@Override
		public int getCount() {
			// The row count comes from flyerIds alone; it matches the other arrays because
			// searchAds fills all of them to the same length.
			return flyerIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/*
	 * Adds the tapped item to the grocery list, downloading its flyer if it
	 * isn't stored locally yet.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Get the row item of the flyer.
		ItemObject item = adapter.getItem(position);
		// Same derivation as the searchAds click handler, but the data comes from an ItemObject in
		// ChooseOnlineAdsAdapter, and the shared-items value plays the roles the objectIds entry
		// plays there.
		String storeName = item.getStoreName();
		String itemName = item.getItemName();
		String salePrice = item.getCurrentPrice();
		String originalPrice = item.getOrigPrice();
		final String flyerSerialNumber = item.getFlyerSerialNumber();
		String sharedItems = item.getSharedItems();
		String year = Utilities
				.getSerialPrefix(this, item.getSharedItems());
		String longDescription = item.getLongDescription();
		String pageNumber = item.getCurrentPageNumber();
		String validUntil = item.getFlyerValidUntil();
		String[] date = validUntil.split("/");
		String monthString = date[0];
		String dayOfMonth = date[1];
		if ((monthString.length() == 1) && (Integer.valueOf(monthString) < 10)) {
			monthString = "0" + monthString;
		}
		if ((dayOfMonth.length() == 1) && (Integer.valueOf(dayOfMonth) < 10)) {
			dayOfMonth = "0" + dayOfMonth;
		}
		String myDate = date[2] + "-" + monthString + "-" + dayOfMonth;

		String[] imageDimensions = pageNumber.split("-");
		int width = Integer.valueOf(imageDimensions[0]);
		int height = Integer.valueOf(imageDimensions[1]);
		int density = Integer.valueOf(imageDimensions[2]);

		String videoPath = localImageFolder + myDate + "/" + year + "/"
				+ storeName + "/" + width + "X" + height + ".jpg";
		
		Toast.makeText(getApplicationContext(), "Adding " + itemName + " ($" + salePrice + " at " + storeName + ") to your grocery list.", Toast.LENGTH_SHORT).show();
		
		// Open the grocery list database.
		groceryDatabase = new PriceMatchDatabase(BrowseOnlineAdsActivity.this);
		groceryDatabase.open();
		
		// Search locally for the Flyer using the flyerSerialNumber .
		int flyerId = groceryDatabase.findFlyerId(flyerSerialNumber, density);

		if (flyerId == -1) {
			groceryDatabase.getStoreSerialBySharedItems(sharedItems);
			// Make a Parse query on the flyer using the sharedItemsTag.
			ParseQuery<FlyerObject> query = ParseQuery
					.getQuery(FlyerObject.class);
			// The flyer is looked up on the server by its SharedItems field, and the same value is
			// passed to FlyerDownloadTask if the flyer is still missing locally.
			query.whereEqualTo("SharedItems", sharedItems);

			query.findInBackground(new FindCallback<FlyerObject>() {

				@Override
				public void done(List<FlyerObject> flyerObjects,
						ParseException Exception) {

					if (flyerObjects != null) {

						// Reopen the grocery list database.
						groceryDatabase = new PriceMatchDatabase(
								BrowseOnlineAdsActivity.this);
						groceryDatabase.open();

						boolean result = groceryDatabase
								.flyerExists(flyerSerialNumber);
						groceryDatabase.close();

						if (!result) {
							FlyerDownloadTask task = new FlyerDownloadTask(activity);
							task.execute(sharedItems);

						}
					}
				}
				});
		      
		      // Runs before the background query returns, so an absent flyer is stored with
		      // placeholder id -2.
		      flyerId = groceryDatabase.findFlyerId(flyerSerialNumber, density);
		      // Use a placeholder flyer id if the flyer still doesn't
		      // exist locally yet.
		      if (flyerId == -1) {
		        flyerId = groceryDatabase.getLastFlyerId();
		        flyerId = -2;
		      }

		}

		// Unlike the searchAds handler, this path stores the item without raising any server
		// download count.
		groceryDatabase.insertItem(itemName, salePrice, originalPrice,
				longDescription, width, height, density, flyerId,
				videoPath, storeName, validUntil, flyerSerialNumber, sharedItems);
		groceryDatabase.close();

	}


	/**
	 * Handles four menu ids; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_email_developer:
			// ACTION_SEND_MULTIPLE with the message/rfc822 type asks for an email app, with the
			// recipient and subject prefilled.
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "support@flyer-app.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Please add this grocery Flyer to PriceMatch Helper!");
			// You can also attach multiple items by passing an ArrayList of
			// Uris
			emailIntent.setType("message/rfc822");
			startActivity(emailIntent);

			return true;
		case R.id.action_screen_help:
			showCoachMark();
			return true;
		case R.id.action_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		case R.id.action_video_help:
			// Opens the help video channel in whatever app handles the web link.
			Intent browserVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/UCexamplechannel000000000/videos"));
			startActivity(browserVideoIntent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}

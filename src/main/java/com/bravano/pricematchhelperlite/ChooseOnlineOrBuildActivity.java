/*
 * Lists current online flyers for the shared-item serials stored in the local database and sends
 * the user on to importing, browsing or picking items from a flyer. onCreate reads preferences,
 * wires the three buttons and the list, then either queries Parse through loadFlyers when a
 * network is up or goes straight to AddGroceryItemActivity. loadFlyers starts one background query
 * per distinct serial, and each callback appends its results to flyerAdapter as that query
 * finishes. The database field is shared: methods open it when needed, getLocalSerialNumbers
 * closes it, each exit path closes it, and each list tap replaces it with a new instance. A tapped
 * flyer is either downloaded with FlyerDownloadTask or opened in SelectItemsFromFlyers.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ChooseOnlineOrBuildActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Default shared preferences, set in onCreate and read for isConfigured, the stored location
	 * settings and the import folder.
	 */
	SharedPreferences preferences;

	private Activity activity;
	private Button manualButton, browseButton, exitButton;
	/**
	 * The one database handle used by the methods below; each method opens it if needed, and
	 * onItemClick swaps in a fresh instance.
	 */
	private PriceMatchDatabase database;
	private Context context;
	private FlyerListAdapter flyerAdapter;
	private ListAdapter listAdapter;
	private ListView flyerListView;
	private String localImageFolder, maxDistance, distanceUnit, homeLatitude,
			homeLongitude;
	/**
	 * Distinct serials from getOnlineSharedSerials, filled once in onCreate.
	 */
	private ArrayList serialNumbers;
	private int pendingCount;

	/**
	 * The isOpen guard lets every exit path call this, even after getLocalSerialNumbers has
	 * already closed the database.
	 */
	private void closeDatabase() {
		if (database.isOpen()) {
			database.close();
		}
	}

	/**
	 * Builds a distinct list of shared-items serials from column 0 of the cursor, then queries
	 * Parse once per serial, leaving the database open.
	 */
	public void loadFlyers() {

		if (!database.isOpen()) {
			database.open();
		}

		Cursor storeListsSharedItems = database.getSharedItems();

		if (storeListsSharedItems.getCount() == 0 || storeListsSharedItems == null) {

		}

		ArrayList<String> stringArrayList = new ArrayList<String>();
		storeListsSharedItems.moveToFirst();
		if (storeListsSharedItems != null) {
			while (!storeListsSharedItems.isAfterLast()) {
				String sharedItems = storeListsSharedItems.getString(0);
				// contains() drops duplicates, so two stores with the same shared-items serial
				// cause only one query.
				if (!stringArrayList.contains(sharedItems)) {
					stringArrayList.add(sharedItems);
				}
				storeListsSharedItems.moveToNext();
			}
		}
		storeListsSharedItems.close();
		// finished collecting the shared items of your stores into an
		// arrayList

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		int daysPast = 2;
		cal.add(Calendar.DATE, -daysPast);
		Date dateToCompare = cal.getTime();
		// start of yesterday
		cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, -1);

		Date rightNow = cal.getTime();
		Log.i("PMH_LOG",
				"Checking whether the DateCodeFlyerExpires is less than rightNow, " + rightNow.toString());

		// one query for each shared items serial number.

		for (int i = 0; i < stringArrayList.size(); i++) {
			// Only the first picture of each flyer matches, giving one row per flyer, not yet
			// expired against rightNow, for this serial, sorted by store name within this query's
			// batch.
			ParseQuery<FlyerObject> query = ParseQuery.getQuery(FlyerObject.class);
			query.whereEqualTo("pictureNumber", "1");
			query.whereGreaterThan("DateCodeFlyerExpires", rightNow);
			query.orderByAscending("StoreName");
			query.whereEqualTo("SharedItems", stringArrayList.get(i).toString());

			// Callbacks run as each query completes, so batches from different serials appear in
			// completion order, not in one sorted order.
			query.findInBackground(new FindCallback<FlyerObject>() {

				@Override
				public void done(List<FlyerObject> flyerList, ParseException e) {
					// A failed query gives a null list and shows the toast. An empty list adds
					// nothing and shows no message.
					if (flyerList != null) {
						for (int j = 0; j < flyerList.size(); j++) {
							// loop through the results and add them to the
							// adapter
							flyerAdapter.add(flyerList.get(j));
						}
					} else {

						// Shown once per failed query, so several failed serials give several
						// toasts.
						Toast.makeText(
								getApplicationContext(),
								"I could not get the flyers for your area. Try again later.",
								Toast.LENGTH_LONG).show();
					}
				}

			});

		}

	}

	/**
	 * Returns the distinct column-0 values of getOnlineSharedSerials and closes both the cursor
	 * and the database, so a later caller has to reopen it.
	 */
	public ArrayList getLocalSerialNumbers() {
		if (!database.isOpen()) {
			database.open();
		}

		Cursor localStoreSerialNumbers = database.getOnlineSharedSerials();
		Log.i("PMH_LOG",
				"Cursor contains all local store serial numbers, which are  ..." + localStoreSerialNumbers.toString());
		if (localStoreSerialNumbers.getCount() == 0 || localStoreSerialNumbers == null) {
			Log.i("PMH_LOG", "The cursor is null. They are no items yet???.");
		}

		ArrayList<String> stringArrayList = new ArrayList<String>();
		localStoreSerialNumbers.moveToFirst();
		if (localStoreSerialNumbers != null) {
			while (!localStoreSerialNumbers.isAfterLast()) {
				String sharedItems = localStoreSerialNumbers.getString(0);
				if (!stringArrayList.contains(sharedItems)) {
					stringArrayList.add(sharedItems);
				}
				localStoreSerialNumbers.moveToNext();
			}
		}
		Log.i("PMH_LOG", "All SN of items->" + stringArrayList.toString());
		localStoreSerialNumbers.close();
		database.close();
		return stringArrayList;

	}

	/**
	 * Shows a full-window coach-mark image on a transparent, untitled dialog; a tap on the image
	 * or outside it dismisses it.
	 */
	public void showHelpDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.setContentView(R.layout.activity_main_coach_mark);
		dialog.setCanceledOnTouchOutside(true);
		View masterView = (View) dialog
				.findViewById(R.id.activity_main_coach_mark_master_view);

		ImageView img = (ImageView) masterView
				.findViewById(R.id.coach_mark_imageview);
		img.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.help2_choose_online_or_build));

		masterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each branch closes the database before leaving; manual and browse also finish this
		// screen, so Back does not return here.
		switch (v.getId()) {
			case R.id.choose_online_flyers_button_manual:
				intent = new Intent(this, ImportFlyers.class);
				// The import folder is the stored localStorageFolder with "Import/" appended; with
				// the "false" default this gives "falseImport/".
				intent.putExtra("importFolder", preferences.getString("localStorageFolder", "false") + "Import/");
				closeDatabase();
				startActivity(intent);
				finish();

				break;
			case R.id.choose_online_flyers_browse_button:
				intent = new Intent(this, AddGroceryItemActivity.class);
				closeDatabase();
				startActivity(intent);
				finish();

				break;
			case R.id.choose_online_flyers_exit_button:
				closeDatabase();
				finish();

				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		pendingCount = 0;
		database = new PriceMatchDatabase(this);
		activity = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// finish() only schedules the close, so the rest of onCreate still runs after the error
		// toast.
		if (!Boolean.valueOf(preferences.getBoolean("isConfigured", false))) {
			Toast.makeText(
					getApplicationContext(),
					"There was an error. Please close the app and try again.",
					Toast.LENGTH_LONG).show();
			finish();
		}

		localImageFolder = preferences.getString("localImageFolder", "false");
		distanceUnit = preferences.getString("milesOrKilometers", "novalue");
		homeLatitude = preferences.getString("homeLatitude", "0");
		homeLongitude = preferences.getString("homeLongitude", "1");
		maxDistance = preferences.getString("distanceToPriceMatch", "199");

		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_online_flyers);
		// Must be registered before loadFlyers builds ParseQuery.getQuery(FlyerObject.class).
		ParseObject.registerSubclass(FlyerObject.class);

		manualButton = (Button) findViewById(R.id.choose_online_flyers_button_manual);
		manualButton.setOnClickListener(this);
		browseButton = (Button) findViewById(R.id.choose_online_flyers_browse_button);
		browseButton.setOnClickListener(this);
		exitButton = (Button) findViewById(R.id.choose_online_flyers_exit_button);
		exitButton.setOnClickListener(this);
		flyerAdapter = new FlyerListAdapter(this,
				new ArrayList<FlyerObject>());

		flyerListView = (ListView) findViewById(R.id.choose_online_flyers_listview);
		listAdapter = flyerListView.getAdapter();
		flyerListView.setAdapter(flyerAdapter);
		flyerListView.setOnItemClickListener(this);

		// This closes the database, and loadFlyers reopens it on the online path.
		serialNumbers = getLocalSerialNumbers();
		// Offline there is nothing to list, so the user is sent straight to browsing.
		if (Utilities.isNetworkConnected(context)) {
			loadFlyers();
		} else {
			closeDatabase();
			Intent intent = new Intent(this, AddGroceryItemActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_delete_all_flyers).setVisible(false);

		menu.findItem(R.id.action_delete_all_items).setVisible(false);
		// Hiding the manual import button here means that whenever the options menu is built, only
		// browse and exit remain on screen.
		manualButton.setVisibility(View.GONE);
		menu.findItem(R.id.action_settings).setVisible(false);
		menu.findItem(R.id.action_delete_all_expired_items_flyers).setVisible(
				false);
		menu.findItem(R.id.action_exit).setVisible(false);

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes flyerAdapter, which holds the flyers in the order the callbacks
		// appended them.
		FlyerObject flyer = flyerAdapter.getItem(position);
		// Each tap opens a new database instance that replaces the field, after closing the one
		// loadFlyers left open.
		database.close();
		database = new PriceMatchDatabase(this);
		database.open();

		String flyerSerialNumber = flyer.getFlyerSerialNumber();
		String sharedItemsSerialNumber = flyer.getSharedItems();
		String storeSerialNumber = flyer.getStoreSerialNumber();
		// The store serial from the local database, sent as storeSerialNumber, while
		// flyerStoreSerialNumber carries the value from the cloud object.
		String storeSerialLocal = database.getStoreSerialBySharedItems(sharedItemsSerialNumber);//It's the local version.


		String objectID = flyer.getObjectId();
		int picNumber = 1;

		database.getFlyerSharedSerial(flyerSerialNumber, picNumber);
		String currentImageNumber = "1";
		// The branch below treats a stored serial of "0" as a flyer that must still be downloaded.
		String serialTest = database.getFlyerStoreSerial(flyerSerialNumber);
		Log.i("PMH_LOG", "After runs Run-> serialtest = " + serialTest);

		int flyerId = database.findFlyerId(flyerSerialNumber, picNumber);

		if (serialTest == "0") {
			// it doesn't exist in the database and must be downloaded from the
			// cloud
			flyer.incrementDownloads();
			new FlyerDownloadTask(activity).execute(sharedItemsSerialNumber);
			flyer.saveEventually();

		} else {
			// the flyer is already stored locally
			Intent localIntent = new Intent(this, SelectItemsFromFlyers.class);
			localIntent.putExtra("flyerStoreName", flyer.getStoreName());
			localIntent.putExtra("flyerStoreSerialNumber",
					flyer.getStoreSerialNumber());
			localIntent.putExtra("flyerImageLocation", "");
			// The page count is stored as text; a non-numeric value throws NumberFormatException
			// here.
			Integer flyerTotalPages = Integer.parseInt(flyer.getPageCount());

			// The item screen opens on page "1".
			localIntent.putExtra("flyerPageNumber", currentImageNumber);
			localIntent.putExtra("flyerTotalPages", flyerTotalPages);
			String flyerValidDate = flyer.getExpiryDate();
			localIntent.putExtra("flyerValidUntil", flyerValidDate);
			localIntent.putExtra("randomUUIDStringForSerialNumber",
					flyer.getFlyerSerialNumber());
			localIntent.putExtra("storeSerialNumber", storeSerialLocal);
			localIntent.putExtra("sharedItemsSerialNumber", sharedItemsSerialNumber);
			closeDatabase();
			startActivity(localIntent);
		}

		database.close();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_video_help:
				// Hands the video-help page to whatever app handles web links.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("http://www.youtube.com/channel/CHANNEL_ID/videos"));
				startActivity(i);
				return true;
			case R.id.action_about:
				Intent i2 = new Intent(this, AboutActivity.class);
				closeDatabase();
				startActivity(i2);
				return true;
			case R.id.action_screen_help:
				showHelpDialog();
				return true;
			case R.id.action_email_developer:
				Intent emailIntent;
				// Compose intent with a prefilled recipient and subject; the message/rfc822 type
				// limits the chooser to email apps.
				emailIntent =
						new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] {"support@company.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Please add this grocery Flyer to PriceMatch Helper!");
				emailIntent.setType("message/rfc822");
				startActivity(emailIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Lists the flyers stored in the local database and lets the user open or delete one. Rows from
 * getFirstPageFlyers are copied column by column into the static parallel arrays, so index i in
 * every array describes the same flyer and matches list position i. FlyerListAdapter builds each
 * row from these arrays, a click passes that row's values on to SelectItemsFromFlyers, and a long
 * click asks for confirmation, then removes the flyer's page images, thumbnail, folder and
 * database rows and reloads the arrays. The arrays, the database handle and the record of already
 * faded-in image URIs are static, so every instance of the activity shares them.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AddGroceryItemActivity extends Activity {

	// Holder for the list of flyer data from the database.
	static String[] storeNames, zipCodes, flyerImageLocations,
			pageCounts, flyerImageUris, flyerPageLocations, flyerIds,
			validUntilDates, storeSerialNumbers, sharedItemsSerialNumbers,
			randomUuids;

	/**
	 * Folder holding the pages of the flyer being deleted, taken as the parent of its first page
	 * path; it is removed only after the page files inside it.
	 */
	private String flyerFolderPath = "";

	private String flyerFilePath, zipCode, flyerTotalPagesText;

	/**
	 * Page count parsed from the database row in the delete handler; it sets how many page files
	 * the delete loop visits.
	 */
	private int flyerTotalPages;

	long flyerId;

	/**
	 * Database ID of the long-pressed row, parsed from flyerIds at that position and used both to
	 * fetch the flyer row and to delete it.
	 */
	private Long currentFlyerId;

	private String currentFlyerPagePath, flyerStoreName;

	String flyerValidUntil;

	DisplayImageOptions displayOptions;

	/**
	 * Shared loader instance; onCreate must call init on it before the adapter's first
	 * displayImage call.
	 */
	protected ImageLoader imageLoader = ImageLoader
			.getInstance();

	String randomUuid;

	/**
	 * Static so the static loadFlyerArrays and closeDatabase can reach it; each onCreate replaces
	 * it through openDatabase.
	 */
	static PriceMatchDatabase flyerDatabase;

	private ListView flyerListView;

	private ListAdapter listAdapter;

	Integer screenWidth; // Broadly used in this activity. Defined by
							// onCreate().

	Integer screenHeight;

	Integer halfScreenWidth; // Defined once at the start by DisplayMetrics.

	/**
	 * Returned by the long-click listener. It starts true and every assignment in this class sets
	 * it to true, so the long press is reported as consumed and no plain click follows it.
	 */
	private Boolean listItemLongClickHandled = true;

	/**
	 * Kept as a final reference so the anonymous listeners below can build dialogs with the
	 * activity as their context.
	 */
	final Context activityContext = this;

	// This method opens the selected grocery flyer for item selection.
	private void openFlyer(int position) {
		// Every extra is read at the clicked position, so the arrays must still be in step with
		// the rows the adapter shows. The store serial number goes out under two keys, and the
		// shared-items serial number is put twice with the same value, so the later put simply
		// overwrites the earlier one.
		Intent openFlyerActivityIntent = new Intent(this,
				SelectItemsFromFlyers.class);
		openFlyerActivityIntent.putExtra("sharedItemsSerialNumber",
				sharedItemsSerialNumbers[position]);
		openFlyerActivityIntent.putExtra("flyerStoreName", storeNames[position]);
		openFlyerActivityIntent.putExtra("flyerStoreSerialNumber",
				storeSerialNumbers[position]);
		openFlyerActivityIntent.putExtra("flyerImageLocation",
				flyerImageLocations[position]);

		
		// The stored page count is text; parseInt turns it into the Integer extra and throws
		// NumberFormatException if the text is not a whole number. The page number, by contrast,
		// is sent as the string "1", so the next screen always starts on the first page.
		Integer flyerTotalPages = Integer.parseInt(pageCounts[position]);
		openFlyerActivityIntent.putExtra("flyerPageNumber", "1");
		openFlyerActivityIntent.putExtra("flyerTotalPages", flyerTotalPages);
		openFlyerActivityIntent.putExtra("flyerValidUntil",
				validUntilDates[position]);
		openFlyerActivityIntent.putExtra("randomUUIDStringForSerialNumber",
				randomUuids[position]);
		openFlyerActivityIntent.putExtra("storeSerialNumber",
				storeSerialNumbers[position]);
		openFlyerActivityIntent.putExtra("sharedItemsSerialNumber",
				sharedItemsSerialNumbers[position]);
		startActivity(openFlyerActivityIntent);
	}

	/**
	 * Rebuilds every static array from a fresh query so the list can be redrawn after a delete.
	 * The cursor's column order is fixed: 0 ID, 1 store name, 2 ZIP code, 3 image location, 4
	 * valid-until date, 5 page count, 6 image path for display, 7 page location, 8 random UUID, 9
	 * store serial, 10 shared-items serial.
	 */
	protected static void loadFlyerArrays() {
		// The delete handler calls this through refreshData while the handle is already open, so
		// it opens the handle only when it is closed.
		if (!flyerDatabase.isOpen()) {
			flyerDatabase.open();
		}
		Cursor cursor = flyerDatabase.getFirstPageFlyers();
		closeDatabase();

		List<String> storeNamesArrayList = new ArrayList<String>();
		List<String> zipCodesArrayList = new ArrayList<String>();
		List<String> flyerImageLocationsArrayList = new ArrayList<String>();
		List<String> pageCountsArrayList = new ArrayList<String>();
		List<String> flyerImageUrisArrayList = new ArrayList<String>();
		List<String> flyerPageLocationsArrayList = new ArrayList<String>();
		List<String> flyerIdsArrayList = new ArrayList<String>();
		List<String> validUntilDatesArrayList = new ArrayList<String>();
		List<String> randomUuidsArrayList = new ArrayList<String>();
		List<String> storeSerialNumbersArrayList = new ArrayList<String>();
		List<String> sharedItemsSerialNumbersArrayList = new ArrayList<String>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			flyerIdsArrayList.add(cursor.getString(0));
			storeNamesArrayList.add(cursor.getString(1));
			zipCodesArrayList.add(cursor.getString(2));
			flyerImageLocationsArrayList.add(cursor.getString(3));
			validUntilDatesArrayList.add(cursor.getString(4));
			pageCountsArrayList.add(cursor.getString(5));

			// Add the file:// prefix for display in android libraries.
			String flyerImageUri = "file:///" + cursor.getString(6);

			flyerImageUrisArrayList.add(flyerImageUri);
			flyerPageLocationsArrayList.add(cursor.getString(7));
			randomUuidsArrayList.add(cursor.getString(8));
			storeSerialNumbersArrayList.add(cursor.getString(9));
			sharedItemsSerialNumbersArrayList.add(cursor.getString(10));
			cursor.moveToNext();
		}
		cursor.close();

		// Convert the ArrayLists to arrays for use in displaying the grocery
		// flyers in the list view.
		flyerIds = flyerIdsArrayList
				.toArray(new String[flyerIdsArrayList.size()]);
		storeNames = storeNamesArrayList
				.toArray(new String[storeNamesArrayList.size()]);
		zipCodes = zipCodesArrayList.toArray(new String[zipCodesArrayList
				.size()]);
		flyerImageLocations = flyerImageLocationsArrayList
				.toArray(new String[flyerImageLocationsArrayList.size()]);
		validUntilDates = validUntilDatesArrayList
				.toArray(new String[validUntilDatesArrayList.size()]);
		pageCounts = pageCountsArrayList.toArray(new String[pageCountsArrayList
				.size()]);
		flyerImageUris = flyerImageUrisArrayList
				.toArray(new String[flyerImageUrisArrayList.size()]);
		flyerPageLocations = flyerPageLocationsArrayList
				.toArray(new String[flyerPageLocationsArrayList.size()]);
		randomUuids = randomUuidsArrayList
				.toArray(new String[randomUuidsArrayList.size()]);
		storeSerialNumbers = storeSerialNumbersArrayList
				.toArray(new String[storeSerialNumbersArrayList.size()]);
		sharedItemsSerialNumbers = sharedItemsSerialNumbersArrayList
				.toArray(new String[sharedItemsSerialNumbersArrayList.size()]);

		Log.i("PMH_LOG", "dbarrayrandomUUIDStringForSerialNumber.toString() = "
				+ randomUuids.toString());
	}
	
	/**
	 * Creates a new handle bound to this activity and stores it in the static field, replacing any
	 * handle an earlier instance left there.
	 */
	private void openDatabase() {
		flyerDatabase = new PriceMatchDatabase(this);
		flyerDatabase.open();
	}

	/**
	 * Closes whichever handle the static field currently holds; onCreate, loadFlyerArrays, the
	 * delete handler and onDestroy all go through here.
	 */
	private static void closeDatabase() {
		flyerDatabase.close();
	}

	/**
	 * Reloads the arrays first and only then notifies the adapter. getCount reads
	 * storeNames.length, so the list takes on the new row count when it redraws.
	 */
	protected void refreshData() {
		Log.i("PMH_LOG", "In the refreshData method.");
		listAdapter = flyerListView.getAdapter();
		loadFlyerArrays();
		((BaseAdapter) listAdapter).notifyDataSetChanged();
	}

	// This method brings up the help information about this screen.
	public void showCoachMark() {
		// Untitled dialog with a transparent window background, so only the help image is visible;
		// a tap outside it or on the image closes it.
		final Dialog coachMarkDialog = new Dialog(this);
		coachMarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		coachMarkDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		coachMarkDialog.setContentView(R.layout.activity_main_coach_mark);
		coachMarkDialog.setCanceledOnTouchOutside(true);

		View masterCoachMarkView = (View) coachMarkDialog
				.findViewById(R.id.activity_main_coach_mark_master_view);
		ImageView imageView = (ImageView) masterCoachMarkView
				.findViewById(R.id.coach_mark_imageview);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.help2_view_downloaded_flyers);

		imageView.setImageBitmap(bitmap);

		// If the coach mark is clicked, the coach mark dialog is dismissed.
		masterCoachMarkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				coachMarkDialog.dismiss();
			}
		});
		// Display the help screen
		coachMarkDialog.show();
	}

	@Override
	public void onBackPressed() {
		// The fade-in record is static and would otherwise outlive this screen; clearing it lets
		// the thumbnails fade in again the next time the list is opened.
		FadeInImageListener.animatedImageUris.clear();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default configuration built from this activity; it has to be in place before
		// FlyerListAdapter asks the loader for any thumbnail.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(activityContext));
		// Turns off the image loader library's own log output.
		L.writeLogs(false);

		setContentView(R.layout.choose_flyer);

		// Record the screen dimensions.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// For example a 1080-pixel-wide display gives a halfScreenWidth of 540.
		halfScreenWidth = screenWidth / 2;

		openDatabase();
		Cursor flyerCursor = flyerDatabase.getFirstPageFlyers();
		closeDatabase();
		// Warns the user when the query returned no cursor at all.
		if (flyerCursor == null) {
			// Display a toast message if there are no flyers available in the
			// database.
			Toast.makeText(
					getApplicationContext(),
					"No flyers have been uploaded in your area yet. Try again later or add some grocery flyers.",
					Toast.LENGTH_LONG).show();
		}

		// Fills the same static arrays, with the same column layout, as loadFlyerArrays.
		List<String> storeNamesArrayList = new ArrayList<String>();
		List<String> zipCodesArrayList = new ArrayList<String>();
		List<String> flyerImageLocationsArrayList = new ArrayList<String>();
		List<String> pageCountsArrayList = new ArrayList<String>();
		List<String> flyerImageUrisArrayList = new ArrayList<String>();
		List<String> flyerPageLocationsArrayList = new ArrayList<String>();
		List<String> flyerIdsArrayList = new ArrayList<String>();
		List<String> validUntilDatesArrayList = new ArrayList<String>();
		List<String> randomUuidsArrayList = new ArrayList<String>();
		List<String> storeSerialNumbersArrayList = new ArrayList<String>();
		List<String> sharedItemsSerialNumbersArrayList = new ArrayList<String>();

		// On an empty cursor isAfterLast is true straight away, so every array ends up with length
		// zero and the list shows no rows.
		flyerCursor.moveToFirst();
		while (!flyerCursor.isAfterLast()) {
			flyerIdsArrayList.add(flyerCursor.getString(0));
			storeNamesArrayList.add(flyerCursor.getString(1));
			zipCodesArrayList.add(flyerCursor.getString(2));
			flyerImageLocationsArrayList.add(flyerCursor.getString(3));
			validUntilDatesArrayList.add(flyerCursor.getString(4));
			pageCountsArrayList.add(flyerCursor.getString(5));

			// Add the file:// prefix to the flyer's page location.
			String flyerImageUri = "file:///" + flyerCursor.getString(6);

			flyerImageUrisArrayList.add(flyerImageUri);
			flyerPageLocationsArrayList.add(flyerCursor.getString(7));
			randomUuidsArrayList.add(flyerCursor.getString(8));
			storeSerialNumbersArrayList.add(flyerCursor.getString(9));
			sharedItemsSerialNumbersArrayList.add(flyerCursor.getString(10));
			flyerCursor.moveToNext();
		}
		flyerCursor.close();

		flyerIds = flyerIdsArrayList
				.toArray(new String[flyerIdsArrayList.size()]);
		storeNames = storeNamesArrayList
				.toArray(new String[storeNamesArrayList.size()]);
		zipCodes = zipCodesArrayList.toArray(new String[zipCodesArrayList
				.size()]);
		flyerImageLocations = flyerImageLocationsArrayList
				.toArray(new String[flyerImageLocationsArrayList.size()]);
		validUntilDates = validUntilDatesArrayList
				.toArray(new String[validUntilDatesArrayList.size()]);
		pageCounts = pageCountsArrayList.toArray(new String[pageCountsArrayList
				.size()]);
		flyerImageUris = flyerImageUrisArrayList
				.toArray(new String[flyerImageUrisArrayList.size()]);
		flyerPageLocations = flyerPageLocationsArrayList
				.toArray(new String[flyerPageLocationsArrayList.size()]);
		randomUuids = randomUuidsArrayList
				.toArray(new String[randomUuidsArrayList.size()]);
		storeSerialNumbers = storeSerialNumbersArrayList
				.toArray(new String[storeSerialNumbersArrayList.size()]);
		sharedItemsSerialNumbers = sharedItemsSerialNumbersArrayList
				.toArray(new String[sharedItemsSerialNumbersArrayList.size()]);

		// Thumbnails fall back to missing_image when the URI is empty or loading fails, are cached
		// in memory and on disk, follow their EXIF orientation and are drawn with 20-pixel rounded
		// corners.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.missing_image)
				.showImageOnFail(R.drawable.missing_image).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(20))
				.build();


		// The layout must contain a ListView with the platform's list ID.
		flyerListView = (ListView) findViewById(android.R.id.list);

		// Use our FlyerListAdapter for this ListView.
		flyerListView.setAdapter(new FlyerListAdapter());

		// Listen for when the user clicks on an item in the ListView and
		// opens that grocery flyer.
		flyerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item IDs are plain positions, so the clicked position indexes the
				// arrays directly.
				openFlyer(position);
			}
		});

		// This handles the long press on an item in the list to delete it from
		// the database.
		flyerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Parses the stored ID text for this row; text that is not a number throws
				// NumberFormatException here.
				currentFlyerId = Long.valueOf(flyerIds[position]);

				Log.i("PMH_LOG", "currentId = " + String.valueOf(currentFlyerId));

				// The dialog is not cancelable, so the back key does not dismiss it; the user must
				// answer Yes or No.
				AlertDialog.Builder imageTypeBuilder = new AlertDialog.Builder(
						activityContext);
				imageTypeBuilder.setTitle("Delete the selected flyer?");

				imageTypeBuilder
						.setMessage(
								"Click Yes to delete the grocery flyer, No to abort.")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											@SuppressWarnings("unused") DialogInterface dialog,
											@SuppressWarnings("unused") int id) {

										/*
										 * Use the currentId to retrieve the
										 * stored page path from the database.
										 */
										flyerDatabase.open();

										// Re-reads the flyer's full row by ID. Column 3 is taken
										// as the first page path, and the page count in column 5
										// is parsed into flyerTotalPages.
										Cursor cursor = flyerDatabase
												.getFlyer(currentFlyerId);
										if (cursor.moveToFirst()) {

											flyerId = cursor.getLong(0);
											flyerStoreName = cursor.getString(1);
											zipCode = cursor.getString(2);
											currentFlyerPagePath = cursor
													.getString(3);
											flyerValidUntil = cursor
													.getString(4);
											flyerTotalPagesText = cursor
													.getString(5);
											flyerTotalPages = Integer
													.valueOf(flyerTotalPagesText);
											flyerFilePath = cursor.getString(6);
											randomUuid = cursor.getString(8);
											zipCode = cursor.getString(9);
											// The folder later removed is the parent directory of
											// the first page file.
											File flyerFile = new File(
													currentFlyerPagePath);
											flyerFolderPath = flyerFile
													.getParent();
											Log.i("PMH_LOG",
													"The folder location is "
															+ flyerFolderPath
															+ ", " +
															"randomUUIDStringForSerialNumber is "
															+ randomUuid);
										}
										cursor.close();

										int numTotalPages = flyerTotalPages;

										String currentFileToDelete = currentFlyerPagePath;
										String nextPath;

										// Visits pages 1 to N, deleting the current path and then
										// deriving the next page's path by text replacement. With
										// ".../1.jpg" and three pages it deletes 1.jpg, 2.jpg and
										// 3.jpg, and the path built after the last page is never
										// used.
										for (int pageToDelete = 1; pageToDelete <= numTotalPages; pageToDelete++) {

											// BEGIN delete thumbnail only if the page is the first for this flyer.
											if (pageToDelete == 1) {
												// Builds the thumbnail name from the first page
												// name, for example ".../1.jpg" becomes
												// ".../1-thumb.jpg"; like the page swap, the replace
												// acts on every "1.jpg" in the path.
												String strCurrentThumbToDelete = currentFileToDelete
														.replace("1.jpg",
																"1-thumb.jpg");
												File fileToDelete = new File(
														strCurrentThumbToDelete);
												// File.delete reports failure by returning false
												// rather than throwing; the loop goes on to the
												// remaining pages either way.
												if (fileToDelete.delete() == false) {
													Log.i("PMH_LOG",
															"The delete failed, "
																	+ strCurrentThumbToDelete);

													listItemLongClickHandled = true;

												}
												Log.i("PMH_LOG",
														"Successfully deleted "
																+ strCurrentThumbToDelete);
											}
											// END delete thumbnail only if the page is the first for this flyer.
											
											File fileToDelete = new File(currentFileToDelete);
											if (fileToDelete.delete() == false) {
												Log.i("PMH_LOG",
														"The delete failed, "
																+ currentFileToDelete);

												listItemLongClickHandled = true;
											}
											Log.i("PMH_LOG",
											"Successfully deleted " + currentFileToDelete);
											
											int nextPage = pageToDelete + 1;
											// Page files are named by number, and the next path is
											// made by swapping "N.jpg" for "N+1.jpg". When a
											// single-digit name has a leading zero, e.g.
											// ".../09.jpg", the swap gives ".../010.jpg", and
											// dropping the zero of "/010.jpg" below turns it into
											// ".../10.jpg". The swap acts on every match in the
											// whole path, not only the file name.
											if (nextPage >= 10) {
												// Load the path for the next 2-digit page.
												nextPath = currentFileToDelete
														.replace(pageToDelete
																+ ".jpg",
																nextPage
																		+ ".jpg");
												// Remove an extra zero from the file name 0nn.jpg
												String doubleDigitZeroToRemove = "/0" + nextPage + ".jpg";
												nextPath = nextPath
														.replace(
																doubleDigitZeroToRemove,
																"/" + nextPage + ".jpg");
												Log.i("PMH_LOG",
														"nextPage is greater than 10. nextPath = "
																+ nextPath
																+ ", and currentFileToDelete was "
																+ currentFileToDelete
																+ ", pageToDelete is "
																+ pageToDelete
																+ ", nextPage is "
																+ nextPage);
											} else {
												// Below page 10 only the plain swap is needed, for
												// example ".../3.jpg" becomes ".../4.jpg" and
												// ".../03.jpg" becomes ".../04.jpg".
												nextPath = currentFileToDelete
														.replace(pageToDelete
																+ ".jpg",
																nextPage
																		+ ".jpg");
												Log.i("PMH_LOG",
														"nextPage is less than 10. nextPath = "
																+ nextPath
																+ ", and currentFileToDelete was "
																+ currentFileToDelete
																+ ", pageToDelete is "
																+ pageToDelete
																+ ", nextPage is "
																+ nextPage);
											}
											// The loop uses the derived path as the next file to
											// delete.
											currentFileToDelete = nextPath;
											
										}

										// After finding each grocery flyer image file and
										// deleting it, delete the folder where they were
										// stored.
										File fl = new File(flyerFolderPath);
										Boolean deleted = false;
										try {
											// File.delete removes a directory only when it is
											// empty, so any page file left inside keeps the folder
											// in place.
											deleted = fl.delete();
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (deleted) {
											Log.i("PMH_LOG",
													"Successfully removed the folder "
															+ flyerFolderPath);
										} else {
											Log.i("PMH_LOG",
													"There was a problem trying to delete the folder "
															+ flyerFolderPath);
										}

										Log.i("PMH_LOG",
												"The delete WAS A SUCCESS, "
														+ currentFlyerPagePath);
										Log.i("PMH_LOG",
												"currentId = "
														+ String.valueOf(currentFlyerId)
														+ ", flyerStoreName = "
														+ flyerStoreName
														+ ",  flyerTotalPages = "
														+ flyerTotalPages);

										// The database result alone decides the outcome shown to
										// the user. On success the arrays are reloaded and the
										// list redrawn while the handle is still open.
										if (flyerDatabase
												.deleteFlyers(
														currentFlyerId,
														flyerStoreName,
														flyerTotalPages)) {
											Toast.makeText(
													getApplicationContext(),
													"Successfully deleted the selected flyer for "
															+ flyerStoreName,
													Toast.LENGTH_SHORT).show();
											refreshData();
											listItemLongClickHandled = true;
										} else {
											Toast.makeText(
													getApplicationContext(),
													"The delete of the item at location "
															+ currentFlyerId
															+ " was UNSUCCESSFUL!!!",
													Toast.LENGTH_SHORT).show();
										}
										// Reached after both the success and the failure branch,
										// so the handle opened for this delete is closed either
										// way.
										closeDatabase();

										listItemLongClickHandled = true;
									}
								}).setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											@SuppressWarnings("unused") int id) {
										// Close the dialog box when the
										// cancel button is pressed.
										dialog.cancel();
									}
								});
				// show returns at once and the answer arrives later in the button listeners, so
				// the value returned below never depends on the user's choice.
				AlertDialog alertDialog = imageTypeBuilder.create();
				alertDialog.show();
				return listItemLongClickHandled;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.main, menu);

		MenuItem deleteFlyersMenuItem = menu
				.findItem(R.id.action_delete_all_flyers);
		// Hides five entries of the shared main menu on this screen; the delete-items entry is
		// hidden twice.
		deleteFlyersMenuItem.setVisible(false);
		MenuItem deleteItemsMenuItem = menu
				.findItem(R.id.action_delete_all_items);
		deleteItemsMenuItem.setVisible(false);
		MenuItem exitMenuItem = menu.findItem(R.id.action_exit);
		exitMenuItem.setVisible(false);
		deleteItemsMenuItem.setVisible(false);
		menu.findItem(R.id.action_delete_all_expired_items_flyers).setVisible(
				false);
		menu.findItem(R.id.action_settings).setVisible(false);

		Log.i("PMH_LOG", " Just inflated the main menu in AddGroceryItemActivity.");
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabase();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Opens the help videos page in whatever app handles web links.
		if (id == R.id.action_video_help) {
			Intent intent;
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/channel/EXAMPLE_CHANNEL/videos"));
			startActivity(intent);
			return true;
		}

		if (id == R.id.action_email_developer) {
			// Email the developer contact page.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@vendor.example" });
			emailIntent
					.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Please add this grocery Flyer to PriceMatch Helper!");
			emailIntent.setType("message/rfc822");
			startActivity(emailIntent);
			return true;
		}

		if (id == R.id.action_screen_help) {
			showCoachMark();
			return true;
		}

		if (id == R.id.action_about) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			return true;
		}

		// Any other item goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adapter for displaying the downloaded grocery flyers.
	 **/
	class FlyerListAdapter extends BaseAdapter {
		// holder for the cast views
		private class FlyerViewHolder {
			/**
			 * Each holder caches the looked-up views of one inflated row, so findViewById runs
			 * once per row view rather than once per bind.
			 */
			public TextView pagesText,
			expiresText,
			expiresLabel,
			storeNameText,
			zipCodeText;
			public ImageView thumbnail;
		}

		/**
		 * One listener instance serves every row; its fade-in record is static.
		 */
		private ImageLoadingListener displayListener = new FadeInImageListener();

		@Override
		public int getCount() {
			// The arrays are all filled from the same rows, so storeNames.length is the row count
			// for every one of them.
			return storeNames.length;
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return the position, which the click handlers use as an
			// array index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FlyerViewHolder holder;
			// A new row is inflated only when no recycled view is offered; recycled views carry
			// their holder in the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.choose_flyer_listview, parent, false);
				holder = new FlyerViewHolder();

				holder.pagesText = (TextView) convertView
						.findViewById(R.id.tvFlyerNumberOfPages);
				holder.expiresText = (TextView) convertView
						.findViewById(R.id.tvFlyerExpiresOn);
				holder.expiresLabel = (TextView) convertView
						.findViewById(R.id.textViewExpiresOn);
				holder.storeNameText = (TextView) convertView
						.findViewById(R.id.tvFlyerStoreName);
				holder.zipCodeText = (TextView) convertView
						.findViewById(R.id.tvFlyerZipCode);

				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.ivFlyerPage1);

				convertView.requestLayout();
				// Make the row span the screen width.
				convertView.getLayoutParams().width = screenWidth;
				convertView.setTag(holder);
			} else {
				holder = (FlyerViewHolder) convertView.getTag();
			}

			holder.storeNameText.setText(storeNames[position]);
			holder.pagesText.setText(pageCounts[position]);
			
			// Both branches set the colours and label text, because a recycled row may still show
			// the other state from its previous flyer.
			if (Utilities.isAdExpired(validUntilDates[position])) {
				holder.expiresText.setTextColor(Color.rgb(170, 1, 20));
				holder.expiresLabel.setTextColor(Color.rgb(170, 1, 20));
				holder.expiresLabel.setText("Expired! ->");
			} else {
				holder.expiresText.setTextColor(Color.rgb(0, 0, 0));
				holder.expiresLabel.setTextColor(Color.rgb(0, 0, 0));
				holder.expiresLabel.setText("Good Through ");
			}
			holder.expiresText.setText(validUntilDates[position]);
			holder.zipCodeText.setText(zipCodes[position]);

			// Loads the thumbnail with the shared options; the listener fades it in only on its
			// first display.
			imageLoader.displayImage(flyerImageUris[position],
					holder.thumbnail, displayOptions, displayListener);
			return convertView;
		}
	}

	/**
	 * Fades in each image the first time it is displayed.
	 */

	private static class FadeInImageListener extends SimpleImageLoadingListener {
		/**
		 * Static, so the record survives new adapters and instances until onBackPressed clears it;
		 * contains scans the whole list.
		 */
		static final List<String> animatedImageUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			// A failed load delivers no bitmap, and nothing is animated.
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// For example, scrolling a row away and back reloads the same URI, which is
				// already recorded, so the second display appears without the 500 ms fade.
				boolean firstDisplay = !animatedImageUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					animatedImageUris.add(imageUri);
				}
			}
		}
	}
}

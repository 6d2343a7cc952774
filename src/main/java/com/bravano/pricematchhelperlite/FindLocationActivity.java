/*
 * Locate builds a URL-encoded "city,state,country" string from the form and runs GeocodeTask,
 * which fetches MapQuest JSON with Jsoup in the background and then fills the form and map image,
 * or offers a pick list. Save checks the store name and that city, state and country still equal
 * the last searched values. When those pass and the location is known, it inserts the store
 * locally and, on a positive row id, mirrors it to Parse as a StoreObject with a geo point. The
 * located and skipLocation fields carry state between clicks: a Save that fails only for lack of a
 * network arms skipLocation, and the next Save stores the location as "0".
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseAnalytics;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Geocodes a store's city, state and country with MapQuest, then saves the store to the local
 * database and to Parse. GeocodeTask, an inner task of this screen, updates its views; the searched
 * place and its location are kept in static fields.
 */
public class FindLocationActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static, so these values are shared by every instance and by GeocodeTask; latitude, longitude
	 * and mapUrl are overwritten by each parsed location and end up holding the last one.
	 */
	public static String latitude;
	public static String longitude;
	public static String city;
	public static String state;
	public static String country;
	public static String searchLocation;
	public static String storeName;
	public static String mapUrl;
	public TextView successText;
	public EditText cityField;
	public EditText stateField;
	public EditText countryField;
	public EditText storeNameField;
	public ImageView mapView;

	private Context appContext;
	private String searchQuery = null;
	private Button locateButton, saveButton;
	private JSONArray locations = null;
	private JSONArray pendingLocations = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * API key sent as the key parameter of every geocode request.
	 */
	private static String mapQuestKey = "YOUR_MAPQUEST_API_KEY";
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Parallel arrays indexed like the pick-list entries; the pick-list click reads them by its
	 * which index.
	 */
	String[] cities;
	String[] states;
	String[] countries;
	String[] latitudes;
	String[] longitudes;
	String[] mapUrls;
	/**
	 * Reset by each Locate; set by a single city-bearing result or by a skip-location Save, and
	 * required by Save.
	 */
	public static Boolean located = false;
	private String statusMessage = "";
	public Boolean skipLocation = false;

	/**
	 * Must run after setContentView, since it looks up the views in the inflated layout.
	 */
	private void bindViews() {
		successText = (TextView) findViewById(R.id.findLocationSuccessText);

		storeNameField = (EditText) findViewById(R.id.findLocationStoreName);

		cityField = (EditText) findViewById(R.id.findLocationStoreCity);
		stateField = (EditText) findViewById(R.id.findLocationStoreState);
		countryField = (EditText) findViewById(R.id.findLocationStoreCountry);

		locateButton = (Button) findViewById(R.id.findLocationButtonLocate);
		locateButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.findLocationButtonSave);
		saveButton.setOnClickListener(this);
		mapView = (ImageView) findViewById(R.id.findLocationMapView);

	}

	/**
	 * Returns the response body, or null on any exception; ignoreContentType is needed because
	 * Jsoup rejects non-HTML bodies such as JSON by default.
	 */
	public String fetchGeocode(String requestUrl) {
		String rawString = null;
		try {
			rawString = Jsoup.connect(requestUrl).ignoreContentType(true).execute().body();
		} catch (Exception e) {
			// Do Nothing

		} finally {

		}

		return rawString;
	}

	/**
	 * requestGeocode runs off the UI thread, and showGeocodeResults then runs on the UI thread
	 * with the raw JSON text.
	 */
	public class GeocodeTask extends
			AsyncTask<Void, Void, String /* the returned JSON */
			> {
		protected Context context;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			// create a progress dialog here
			progressDialog = ProgressDialog
					.show(appContext, "Please wait.... Searching for "
							+ searchLocation, "Requesting reverse geocode lookup", true);

		}

		protected String requestGeocode(Void... params) {
			// The base server can be overridden with the mapQuestServer system property;
			// searchLocation is appended already encoded, for example "Austin,TX,US".
			String requestUrl = System.getProperty("mapQuestServer", "https://www.mapquestapi.com/") + "geocoding/v1/address?key="
					+ mapQuestKey
					+ "&inFormat=kvp&outFormat=json&&location="
					+ searchLocation;
			return fetchGeocode(requestUrl);
		}

		protected void showGeocodeResults(String resString) {
			// dismiss the progress dialog
			progressDialog.cancel();
			JSONObject jsonObject = null;
			try {
				// A failed request gives null, and a reply that can't be read stays null.
				jsonObject = resString == null ? null : new JSONObject(resString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject == null) {
				Toast.makeText(appContext, "The location lookup failed. Please try again.",
						Toast.LENGTH_LONG).show();
				return;
			}
			try {

				// Each result rebuilds the shared arrays and then fills the form or shows its own
				// pick list, so a later result overwrites arrays that an earlier dialog reads.
				JSONArray results = jsonObject.getJSONArray("results");
				for (int i = 0; i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);
					locations = result.getJSONArray("locations");

					cities = new String[locations.length()];
					states = new String[locations.length()];
					countries = new String[locations.length()];
					latitudes = new String[locations.length()];
					longitudes = new String[locations.length()];
					mapUrls = new String[locations.length()];
					String[] flattenedData = new String[locations.length()];

					for (int j = 0; j < locations.length(); j++) {
						JSONObject jresults = locations.getJSONObject(j);
						// adminArea5, adminArea3 and adminArea1 are read as city, state and
						// country; a missing key throws JSONException, which abandons the parse in
						// the catch below.
						String resultCity = jresults.getString("adminArea5");
						String resultState = jresults.getString("adminArea3");
						String resultCountry = jresults.getString("adminArea1");
						mapUrl = jresults.getString("mapUrl");
						JSONObject lngLat = jresults.getJSONObject("latLng");
						latitude = lngLat.getString("lat");
						longitude = lngLat.getString("lng");

						cities[j] = resultCity;
						states[j] = resultState;
						countries[j] = resultCountry;
						latitudes[j] = latitude;
						longitudes[j] = longitude;
						mapUrls[j] = mapUrl;
						// Entry text, for example "Austin, TX, US. Lat=30.26, Long=-97.74";
						// without a city it starts at the state.
						if (!resultCity.isEmpty()) {
							flattenedData[j] = resultCity + ", " + resultState + ", "
									+ resultCountry + ". Lat=" + latitude + ", Long="
									+ longitude;
						} else {
							flattenedData[j] = resultState + ", " + resultCountry + ". Lat="
									+ latitude + ", Long=" + longitude;
						}
					}

					Boolean cityisNull = false; // Assume city name is part of the info.

					if (cities.length == 0 || cities[0] == "" || cities[0].isEmpty()) {
						// no location came back, or the first has no city.
						cityisNull = true;
					}

					// The form is filled only for exactly one location with a city; zero, several
					// or cityless locations go to the pick list, which for zero holds just Search
					// Again.
					if (flattenedData.length == 1 && !cityisNull) {
						storeNameField.setText(Utilities
								.formatName(storeNameField.getText().toString()
										.trim()));
						cityField.setText(cities[0]);
						stateField.setText(states[0]);
						countryField.setText(countries[0]);
						imageLoader.displayImage(mapUrls[0], mapView);
						successText.setTextColor(Color.parseColor("#000000"));
						successText.setText("Location Found.");
						located = true;
					} else {
						// let the user pick one of the results.
						successText.setText("Try again for more accuracy.");
						successText.setTextColor(Color.parseColor("#FF0000"));
						dialogBuilder = new AlertDialog.Builder(appContext);
						dialogBuilder.setTitle("Pick your location.");
						dialogBuilder.setNegativeButton("Search Again.",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						dialogBuilder.setCancelable(true);// sets it so the
						// back button
						// will cancel the
						// dialog

						dialogBuilder.setItems(flattenedData,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Picking fills the fields and map but leaves located
										// false and the static coordinates at the last parsed
										// location.
										cityField.setText(cities[which]);
										stateField.setText(states[which]);
										countryField.setText(countries[which]);

										imageLoader.displayImage(mapUrls[which],
												mapView);
									}
								});
						dialogBuilder.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestGeocode(params);
		}

		@Override
		protected void onPostExecute(String results) {
			showGeocodeResults(results);
		}
	}

	@Override
	public void onClick(View v) {

		// The keyboard is hidden for both buttons before their fields are read.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(storeNameField.getWindowToken(), 0);

		switch (v.getId()) {
			case R.id.findLocationButtonLocate: {

				// The searched values are kept in static fields; Save later compares them with the
				// current field text to make sure the user searched what they are saving.
				storeName = storeNameField.getText().toString();
				city = cityField.getText().toString().trim();
				state = stateField.getText().toString().trim();
				country = countryField.getText().toString().trim();

				city = cityField.getText().toString().trim();
				state = stateField.getText().toString().trim();
				country = countryField.getText().toString().trim();
				// Cleared so an earlier success cannot authorise a Save for new input.
				located = false;
				Boolean noData = false;
				if (!Utilities.isNetworkConnected(this)) {
					noData = true;
					statusMessage = "No network available.";
				}
				if (!noData) {
					Boolean haveCity = false;
					if (city == null || city.isEmpty()) {

					} else {
						haveCity = true;
						// Commas become spaces and the field is URL-encoded so a field cannot split
						// the comma-separated location. "St. Louis" becomes "St.%20Louis".
						searchLocation = Uri.encode(city.trim().replace(",", " "));
					}

					if (state == null || state.isEmpty()) {

					} else {
						// If the city is empty, searchLocation still holds an earlier value here,
						// but haveCity stops the search below.
						searchQuery = searchLocation
								+ ","
								+ Uri.encode(state.trim().replace(",", " "));
						searchLocation = searchQuery;
					}

					if (country == null || country.isEmpty()) {

					} else {
						searchQuery = searchLocation
								+ ","
								+ Uri.encode(country.trim().replace(",", " "));
						searchLocation = searchQuery;
					}

					// a search needs at least a city.
					if (haveCity) {
						// The task belongs to this screen and updates its views.
						GeocodeTask myGeocodeTask = new GeocodeTask();
						myGeocodeTask.context = appContext;
						myGeocodeTask.execute();
					} else {
						String message = "More info is needed to search. Please try again.";
						Toast.makeText(
								getApplicationContext(),
								message,
								Toast.LENGTH_SHORT).show();
					}

				} else {

					Toast.makeText(getApplicationContext(), statusMessage,
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
			case R.id.findLocationButtonSave: {

				// The formatted name is written back so the field, the toast and the stored name
				// agree.
				storeNameField.setText(Utilities.formatName(storeNameField
						.getText().toString().trim()));
				storeName = storeNameField.getText().toString().trim();

				statusMessage = "";
				boolean willSaveStore = true;
				boolean noData = false;
				boolean fieldProblem = false;
				// Becomes ", " once an earlier check has failed and stays so: offline with an
				// empty name gives "No network available., The Store Name is not correct...".
				String separatorComma = "";
				if (!Utilities.isNetworkConnected(this)) {
					willSaveStore = false;
					noData = true;
					statusMessage = "No network available.";
				}
				if (storeName == null || storeName.length() == 0) {
					if (willSaveStore == false) {
						separatorComma = ", ";
					}

					willSaveStore = false;
					fieldProblem = true;
					statusMessage = statusMessage + separatorComma
							+ "The Store Name is not correct. Please fix and try again. ";
				}
				// the city, state and country must be the ones that were searched.
				if (city == null || !(city.equals(cityField.getText().toString().trim()))) {
					if (willSaveStore == false) {
						separatorComma = ", ";
					}
					statusMessage = statusMessage + separatorComma
							+ "You must search for this city.";
					willSaveStore = false;
					fieldProblem = true;
				}
				if (state == null || !(state.equals(stateField.getText().toString().trim()))) {
					if (willSaveStore == false) {
						separatorComma = ", ";
					}
					statusMessage = statusMessage + separatorComma
							+ "You must search for this state.";
					willSaveStore = false;
					fieldProblem = true;
				}
				if (country == null || !(country.equals(countryField.getText().toString().trim()))) {
					if (willSaveStore == false) {
						separatorComma = ", ";
					}
					statusMessage = statusMessage + separatorComma
							+ "You must search for this country.";
					willSaveStore = false;
					fieldProblem = true;
				}

				// the second save after a failed location saves without one, at "0", the value
				// read as a missing location, when the store name and searched place still pass.
				if (skipLocation == true && !fieldProblem) {
					willSaveStore = true;
					located = true;
					latitude = longitude = mapUrl = "0";
				}
				// Saving needs every check to pass and a located search, unless skipLocation
				// overrode the network check and the location above.
				if (willSaveStore && located) {

					if (skipLocation = true) {
						skipLocation = false;
					}
					// Friendly name, for example "Shop, Austin, TX, US. ".
					String storeNamePlace = storeName + ", " + city + ", "
							+ state + ", " + country + ". ";

					// One UUID is passed twice to insertStore and used as the Parse serial,
					// linking the local row to the cloud object.
					String randomUUID = UUID.randomUUID().toString();
					String message = "Added " + storeNamePlace;

					// The toast is shown before the insert, whatever the insert returns.
					Toast toast = Toast.makeText(getApplicationContext(),
							message, Toast.LENGTH_SHORT);
					toast.show();

					PriceMatchDatabase db = new PriceMatchDatabase(this);
					db.open();

					long store_id = db
							.insertStore(storeName, city, state, country,
									latitude, longitude, mapUrl, storeNamePlace,
									randomUUID, randomUUID);
					// A row id of 1 or more means the local insert succeeded; only then is the
					// Parse copy made.
					if (store_id >= 1) {

						StoreObject myStore = new StoreObject();
						myStore.setStoreName(storeName);
						myStore.setCityName(city);
						myStore.setStateName(state);
						myStore.setCountryName(country);
						myStore.setLatitude(latitude);
						myStore.setLongitude(longitude);

						myStore.setMapUrlString(mapUrl);
						myStore.setFriendlyName(storeNamePlace);
						myStore.setSerialNumber(randomUUID);
						ParseGeoPoint pgp;
						// A skip-location save parses "0" to 0.0, giving a geo point of (0, 0);
						// non-numeric values leave the point null.
						try {
							pgp = new ParseGeoPoint(
									Double.valueOf(latitude),
									Double.valueOf(longitude));
						} catch (NumberFormatException e) {
							e.printStackTrace();
							pgp = null;
						}
						myStore.put("parseGeoPoint", pgp);
						myStore.saveInBackground();

					}

					db.close();

				} else {
					boolean locationWarningShown = false;
					// Offline with otherwise valid fields arms skipLocation, so the next Save
					// passes even without a network; any other failure shows the collected
					// statusMessage.
					if (noData && !fieldProblem) {
						locationWarningShown = true;
						Log.i("PMH_LOG",
								"They have a bad location, but the rest is good. Probalby can't get the location correctly. ");
						Toast.makeText(
								getApplicationContext(),
								"I can't figure out your location. Click save again to save the store without a location.",
								Toast.LENGTH_LONG).show();
						skipLocation = true;
					}

					if (!locationWarningShown) {
						Toast.makeText(getApplicationContext(), statusMessage,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ParseAnalytics.trackAppOpened(getIntent());

		// Registered before Save creates a StoreObject.
		ParseObject.registerSubclass(StoreObject.class);

		super.onCreate(savedInstanceState);
		// GeocodeTask builds its progress and pick-list dialogs with this activity as their
		// context.
		appContext = this;
		setContentView(R.layout.find_location);
		bindViews();
	}
}

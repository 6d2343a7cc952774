/*
 * Holds the pricematch settings screen: it loads stored settings from the default
 * SharedPreferences into static fields and the form, geocodes the typed city, state and country
 * through the MapQuest geocoding service, and saves the checked values back to preferences and the
 * Parse user. onCreate runs loadPreferences before bindViews, because bindViews fills the views
 * from the loaded fields. The locate button builds searchLocation and starts GeocodeTask, which
 * fetches JSON in the background and then applies a single match or opens a chooser. The static
 * location fields are shared between that task and saveSettings. Saving only succeeds once the
 * form matches what the locate step stored.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Settings screen for the pricematch location, distance, unit and item options. The place and
 * home values are static, and the GeocodeTask, an inner task of this screen, updates them and its
 * views.
 */
public class SettingsActivity extends Activity implements View.OnClickListener{

	/**
	 * Set in onCreate; the GeocodeTask reads it.
	 */
	private static String mapQuestApiKey;

	//UI Elements
	public EditText cityEditText;
	public EditText stateEditText;
	public EditText countryEditText;

	//Store these values in the settings.
	public static String city;
	/**
	 * Static so the inner GeocodeTask, its chooser listener and saveSettings all read and write
	 * one current location; loadPreferences reseeds them from preferences.
	 */
	public static String state;
	public static String country;
	/**
	 * Coordinates and map URL are kept as strings; the text "0" means no location has been found
	 * yet.
	 */
	public static String homeLatitude;
	public static String homeLongitude;
	public static String homeMapUrl;
	/**
	 * URL-encoded, comma-joined query built in onClick; GeocodeTask and the save branch append it
	 * to the request URL.
	 */
	public static String searchLocation;

	public ImageView mapImageView;
	private SharedPreferences prefs;
	private SharedPreferences geocodePrefs;
	private String localStorageFolder;
	private String localImageFolder;

	private String distanceUnit;
	private String distance;

	private RadioGroup unitRadioGroup;
	private RadioButton selectedUnitRadio;

	private Bundle intentExtras;

	private AlertDialog.Builder locationChooserDialog;

	private Button saveButton;

	private CheckBox convertLocalItemsCheckBox; 
	private CheckBox addOnlineItemsCheckBox; 
	private CheckBox deleteLocalItemsCheckBox; 
	private CheckBox promptLoadCheckBox; 

	private Button locateGeoPointsButton;

	/**
	 * True only when latitude, longitude and map URL are all something other than "0"; bindViews
	 * shows the stored map only in that case.
	 */
	private Boolean hasHomeLocation = false;
	private Boolean convertItemsToOnline;
	private Boolean addAllOnlineItems;
	private Boolean deleteLocalAfterConverting;
	private Boolean promptToLoadFromWeb;

	/**
	 * Set when the geocode result could not be applied directly; saveSettings refuses to save
	 * while it is true.
	 */
	private Boolean needsLocationChoice = false;

	/**
	 * Locations array of the last geocode result parsed.
	 */
	private JSONArray locationsArray = null;
	private JSONArray resultLocations = null;

	private String searchQuery = null;

	// Save the values from the UI
	private String savedCity;
	/**
	 * Snapshot of the location as loaded from preferences, taken before any lookup changes the
	 * statics.
	 */
	private String savedState;
	private String savedCountry;

	// Client used for App Indexing.
	private GoogleApiClient googleApiClient;

	/**
	 * Set in onCreate before anything else uses it. Dialogs, toasts and syncs started from the
	 * task rely on it.
	 */
	private Context appContext;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	//Track the number of times the back button is pressed
	private int backPressCount = 1;

	//values being passed via "extras"
	private String newInstallFlag = "false";


	/**
	 * Reads every stored setting into fields, using defaults when a key is absent: distance "60",
	 * unit "Miles", empty location texts, and "0" for coordinates and map URL.
	 */
	private void loadPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Boolean appIsConfigured = prefs.getBoolean("isConfigured", false);

		// Needs appContext, which onCreate sets before calling this method.
		if(newInstallFlag.equals("true")){
			showWelcomeDialog();
		}

		localStorageFolder = prefs.getString("localStorageFolder", "false");
		localImageFolder = prefs.getString("localImageFolder", "false");

		city = prefs.getString("cityString", "");
		state = prefs.getString("stateString", "");
		distanceUnit = prefs.getString("milesOrKilometers", "Miles");
		country = prefs.getString("countryString", "");

		// These copies are taken before GeocodeTask can overwrite the statics.
		savedCity = SettingsActivity.city;
		savedState = SettingsActivity.state;
		savedCountry = SettingsActivity.country;

		distance = prefs.getString("distanceToPriceMatch", "60");

		homeLatitude = prefs.getString("homeLatitude", "0");
		homeLongitude = prefs.getString("homeLongitude", "0");
		homeMapUrl = prefs.getString("homeMapURLString", "0");

		convertItemsToOnline = prefs.getBoolean("convertItemsToOnlineSaleItems", true);
		addAllOnlineItems = prefs.getBoolean("addAllOnlineItemsThatMatchSearch", true);
		deleteLocalAfterConverting = prefs.getBoolean("deleteLocalItemsAfterConverting", false);
		promptToLoadFromWeb = prefs.getBoolean("promptToLoadItemsFromTheWeb", true);

		// For example, a stored latitude "37.3" with longitude still at its default "0" counts as
		// no home location.
		if (homeLatitude.equals("0") || homeLongitude.equals("0") || homeMapUrl.equals("0")){
			hasHomeLocation = false;
		}
		else{
			hasHomeLocation = true;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user has to press OK to dismiss it.
	 */
	private void showWelcomeDialog()
	{
		AlertDialog.Builder welcomeDialog = new AlertDialog.Builder(
				appContext);
		String title = "PriceMatch Helper!";
		String message = " **Save with PriceMatch Helper**\n\n" + 
		"Set the location (city, state and country) of the store you pricematch at and the distance " + 
				"that they allow you to pricematch to begin!";

		welcomeDialog.setTitle(title);
		welcomeDialog.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The button only closes the dialog.
			}
		});
		AlertDialog alert = welcomeDialog.create();
		alert.show();
	}

	/**
	 * Looks up the form views, fills them from the fields loadPreferences set and registers this
	 * activity as the click listener for save, locate and the convert checkbox.
	 */
	private void bindViews() {

		cityEditText = (EditText) findViewById(R.id.settingsCityEditText);
		stateEditText = (EditText) findViewById(R.id.settingsStateEditText);
		countryEditText = (EditText) findViewById(R.id.settingsCountryEditText);
		
		convertLocalItemsCheckBox = (CheckBox) findViewById(R.id.settings_CheckBox_ConvertLocalItemsToOnlineItems);
		addOnlineItemsCheckBox = (CheckBox) findViewById(R.id.settings_CheckBox_addAllOnlineItemsThaMatchSearch);
		deleteLocalItemsCheckBox = (CheckBox) findViewById(R.id.settings_CheckBox_DeleteLocalItemsAfterAdding);


		mapImageView = (ImageView) findViewById(R.id.settingsMapImageView);

		// The map image is loaded asynchronously by the shared ImageLoader from the stored URL.
		if (hasHomeLocation){
			imageLoader.displayImage(homeMapUrl, mapImageView);
		}

		milesEditText = (EditText) findViewById(R.id.settingsMilesAllowedToPriceMatch);

		saveButton = (Button) findViewById(R.id.settingsSaveButton);
		saveButton.setOnClickListener(this);


		locateGeoPointsButton = (Button) findViewById(R.id.settingsLocateGeoPointsButton);
		locateGeoPointsButton.setOnClickListener(this);




		cityEditText.setText(city);
		stateEditText.setText(state);
		countryEditText.setText(country);
		milesEditText.setText(distance);

		
		convertLocalItemsCheckBox = (CheckBox) findViewById(R.id.settings_CheckBox_ConvertLocalItemsToOnlineItems);
		
		// Deleting local items only applies when converting them, so the delete box starts
		// disabled when converting is off; onClick toggles it later.
		if(convertItemsToOnline){
			convertLocalItemsCheckBox.setChecked(true);
		}else{
			convertLocalItemsCheckBox.setChecked(false);
			deleteLocalItemsCheckBox.setEnabled(false);

		}
		convertLocalItemsCheckBox.setOnClickListener(this);
		
		
		
		if(addAllOnlineItems){
			addOnlineItemsCheckBox.setChecked(true);
		}
		else{
			addOnlineItemsCheckBox.setChecked(false);
		}
		
		deleteLocalItemsCheckBox = (CheckBox) findViewById(R.id.settings_CheckBox_DeleteLocalItemsAfterAdding);
		if(deleteLocalAfterConverting){
			deleteLocalItemsCheckBox.setChecked(true);
		}
		else{
			deleteLocalItemsCheckBox.setChecked(false);
		}
		
		promptLoadCheckBox = (CheckBox) findViewById(R.id.settings_CheckBox_PromptToAddItemsWhenEmptyLocally);
		if(promptToLoadFromWeb){
			promptLoadCheckBox.setChecked(true);
		}
		else{
			promptLoadCheckBox.setChecked(false);
		}

		unitRadioGroup = (RadioGroup) findViewById(R.id.settings_radioGroup_Miles_or_Kilometers);


		// Any stored unit other than exactly "Kilometers" selects the Miles radio button.
		if(distanceUnit.equals("Kilometers"))
		{
			unitRadioGroup.check(R.id.settings_Radio_Kilometers);
		}
		else{
			unitRadioGroup.check(R.id.settings_Radio_Miles);
		}


	}

	/**
	 * Validates the form and, if every check passes, writes the settings, updates the Parse user,
	 * schedules a flyer sync and finishes. Otherwise it shows one toast with the collected
	 * messages and keeps the screen open.
	 */
	private void saveSettings() {
		//Before exiting, save the values to shared prefs.
		String errorsString = "";

		// Set to true when the form has a problem.
		Boolean hasFormErrors = false;


		// True after a lookup returned something other than one usable location.
		if (needsLocationChoice) // A location still has to be chosen from the list
		{
			errorsString = "Please click 'Find City Location' again for a more accurate reading.";
			hasFormErrors = true;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// These defaults differ from the empty defaults in loadPreferences, so with nothing stored
		// an empty form never matches and saving is refused.
		String prefCity = prefs.getString("cityString", "city");
		String prefState = prefs.getString("stateString", "state");
		String prefDistance = prefs.getString("distanceToPriceMatch", "60");

		String formCity = cityEditText.getText().toString();
		String formState = stateEditText.getText().toString();
		String formPricematchDistance = milesEditText.getText().toString();

		// Check to see if the location in the form has been verified
		if (!prefCity.equals(formCity)) {
			errorsString = "Click 'Verify Location/Update Stores' before trying to save.";
			hasFormErrors = true;
		}
		if (!prefState.equals(formState)) {
			errorsString = "Click 'Verify Location/Update Stores' before trying to save.";
			hasFormErrors = true;
		}
		if (!prefDistance.equals(formPricematchDistance)) {
			errorsString = "Click 'Verify Location/Update Stores' before trying to save.";
			hasFormErrors = true;
		}

		// Check to see if the value is valid for the distance
		if (!Utilities.isValidLimit(distance)){
			errorsString += "The " + distanceUnit + " (" + distance + ") from your store don't seem to be correct.";
			hasFormErrors = true;
		}

		// Check to see if the city and state have values (A valid location has not been found)
		if (SettingsActivity.homeLatitude.equals("0") || SettingsActivity.homeLongitude.equals("0") || SettingsActivity.city == null || SettingsActivity.city.isEmpty()){
			errorsString +=" The location is not correct. I need to know the city and state you will pricematch in so I can find local flyers and grocery sale items!";
			hasFormErrors = true;
		}

		// If the form is valid.
		if (!hasFormErrors) 
		{
			// For example: "You can pricematch 60 Miles around San Jose."
			Toast toast = Toast.makeText(
					getApplicationContext(),
					"You can pricematch " + distance + " "
							+ distanceUnit + " around "
							+ city + ".", Toast.LENGTH_LONG);
			toast.show();

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString("cityString", city);
			editor.putString("stateString", state);
			editor.putString("countryString", country);
			editor.putString("distanceToPriceMatch", distance);
			editor.putString("milesOrKilometers", distanceUnit);

			editor.putString("homeLatitude", homeLatitude);
			editor.putString("homeLongitude", homeLongitude);
			editor.putString("homeMapURLString", homeMapUrl);

			// Mark the stores as synced a day ago.
			editor.putLong("lastSyncStores", System.currentTimeMillis() - 86400000L);

			//CheckBoxes

			
			convertLocalItemsCheckBox = (CheckBox) findViewById(R.id.settings_CheckBox_ConvertLocalItemsToOnlineItems);

		
			// The checkbox states are copied as they stand; unchecking convert also disables the
			// delete box.
			if (convertLocalItemsCheckBox.isChecked()){
				editor.putBoolean("convertItemsToOnlineSaleItems", true);
			}else{
				editor.putBoolean("convertItemsToOnlineSaleItems", false);
				deleteLocalItemsCheckBox.setEnabled(false);
			}

			if (addOnlineItemsCheckBox.isChecked()){
				editor.putBoolean("addAllOnlineItemsThatMatchSearch", true);
			}else{
				editor.putBoolean("addAllOnlineItemsThatMatchSearch", false);

			}

			if (deleteLocalItemsCheckBox.isChecked()){
				editor.putBoolean("deleteLocalItemsAfterConverting", true);
			}else{
				editor.putBoolean("deleteLocalItemsAfterConverting", false);
			}
			
			if (promptLoadCheckBox.isChecked()){
				editor.putBoolean("promptToLoadItemsFromTheWeb", true);
			}else{
				editor.putBoolean("promptToLoadItemsFromTheWeb", false);
			}

			
			
			// commit writes synchronously, so the preferences are stored before the Parse calls
			// below run.
			editor.commit();

			
			Boolean parseLoggedIn = false;

			try{
				// An IllegalStateException from initialization is printed, and the login code
				// below still runs.
				Parse.initialize(new Parse.Configuration.Builder(appContext)
				   			.applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(System.getProperty("parseServer", "https://parseapi.back4app.com/")).build());
				parseLoggedIn = true;
				
			}  catch (IllegalStateException ex) {
				ex.printStackTrace();
			} 
			// Log in this device to parse
			// Check to see if the user is known
			Log.i("PMH_LOG", "Attempting to log into parse....");
			// A cached user gets the location fields and is saved in the background without
			// blocking.
			ParseUser currentUser = ParseUser.getCurrentUser();

			if (currentUser != null) {
				Log.i("PMH_LOG", "This user has cached credentials.");

				currentUser.put("latitude", homeLatitude);
				currentUser.put("longitude", homeLongitude);
				currentUser.put("distanceToPriceMatch", distance);
				currentUser.put("milesOrKilometers", distanceUnit);
				currentUser.put("cityLocation", city + "," + state + "," + country);

				editor.putString("cityString", city);
				editor.putString("stateString", state);
				editor.putString("countryString", country);
				
				
			    currentUser.saveInBackground();

			} else {
				Log.i("PMH_LOG", "This user is a new user. Logging in anonymously and getting local stores.");
				
				// If current user is null, log with an anonymous user.
				ParseAnonymousUtils.logIn(new LogInCallback() {
					@Override
					public void done(ParseUser user, ParseException e) {
						if (e != null) {
							Log.d("PMH_LOG", "Anonymous login failed.");
						} else {
							Log.d("PMH_LOG", "Anonymous user logged in.");

							user.put("latitude", homeLatitude);
							user.put("longitude", homeLongitude);
							user.put("distanceToPriceMatch", distance);
							user.put("milesOrKilometers", distanceUnit);
							user.put("cityLocation", city + "," + state + "," + country);

							user.saveInBackground();

						}
					}
				});

			}

			// With a delay of 1 ms, the flyer sync runs on the main thread after the current click
			// handling returns.
			if(Utilities.isNetworkConnected(appContext)){
				// Resync flyers for the saved location.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
					Utilities.syncFlyersFromServer(appContext);

					}
				}, 1);
			}
			// Closing here on success means onBackPressed only reaches its own finish when
			// validation failed.
			finish();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), errorsString
					+ " Please try again.", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Bound in bindViews; holds the distance text the user types.
	 */
	private EditText milesEditText;

	/**
	 * The order matters: appContext and the extras are needed by loadPreferences, and
	 * setContentView must come before bindViews looks up views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this;

		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			newInstallFlag = intentExtras.getString("NewInstall");
		}
		

		// Startup Configurations
		mapQuestApiKey = "YOUR_MAPQUEST_API_KEY";

		
		setContentView(R.layout.settings_activity);

		

		loadPreferences();

		bindViews();

		// Get a client for App Indexing.
		googleApiClient = new GoogleApiClient.Builder(this)
		.addApi(AppIndex.API).build();

	}

	/**
	 * The App Indexing client is connected and the view is started here, and the view is ended
	 * before disconnecting in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Connect the App Indexing client and record the view.
		googleApiClient.connect();
		AppIndex.AppIndexApi.start(googleApiClient, buildAppIndexAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(googleApiClient, buildAppIndexAction());
		googleApiClient.disconnect();
	}

	// Builds the App Indexing view action for this page.
	public Action buildAppIndexAction() {

		// Describes this screen as a completed view action for App Indexing.
		Thing viewAction = new Thing.Builder()
		.setName("Settings Page")
		.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
		.build();

		return new Action.Builder(
				Action.TYPE_VIEW).setObject(viewAction)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	/**
	 * Returns the response body as text whatever its content type, or null on any exception;
	 * GeocodeTask calls it from its background thread and treats null as a failed lookup.
	 */
	public String fetchUrl(String url) {
		String results = null;
		try {
			// Fetching the data from web service
			results = Jsoup.connect(url).ignoreContentType(true)
					.execute().body();

		} catch (Exception e) {
		}

		return results;
	}

	/**
	 * Back acts like save. For example, with an invalid form the first press shows the error and
	 * raises the count to 2, and the second press shows the warning and closes the screen anyway.
	 */
	@Override
	public void onBackPressed(){
		saveSettings();
		
        if(backPressCount == 2){
        	Toast.makeText(getApplicationContext(), "PriceMatch Helper must have the location you pricematch to function.", Toast.LENGTH_LONG).show();
        	this.finish();
        }
        
        

		backPressCount++;
        
		Log.d("PMH_LOG", "onBackPressed Called");
	}

	/**
	 * Raw form text captured at the start of each click.
	 */
	String cityText;
	String stateText;
	String countryText;

	/**
	 * Parallel arrays filled by handleGeocodeResponse; index k in each matches item k of the
	 * chooser.
	 */
	String[] latitudes;

	String[] longitudes;
	String[] mapUrls;
	String[] cityNames;
	String[] stateNames;
	String[] countryNames;


	/**
	 * One handler for all three controls. It always hides the keyboard and re-reads the unit,
	 * location and distance before dispatching, and does nothing else without a network
	 * connection.
	 */
	@Override
	public void onClick(View v) {

		// Check to see if the user changed the unit.
		int selectedId = unitRadioGroup.getCheckedRadioButtonId();

		// Hide the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cityEditText.getWindowToken(), 0);

		selectedUnitRadio = (RadioButton) findViewById(selectedId);
		// The unit is stored as the radio button's label text, which bindViews later compares with
		// "Kilometers".
		distanceUnit = selectedUnitRadio.getText().toString();

		cityText = cityEditText.getText().toString();
		stateText = stateEditText.getText().toString();
		countryText = countryEditText.getText().toString();

		distance = milesEditText.getText().toString();

		Boolean hasNetwork = false;

		hasNetwork = Utilities.isNetworkConnected(appContext);

		if (hasNetwork) {
			switch (v.getId()) {

			case R.id.settingsLocateGeoPointsButton:
				Boolean doSearch = false;
				// Check to see if the distance is less than 200 miles

				distance = milesEditText.getText().toString();
				// An invalid distance cancels the search. A valid one is committed at once, so the
				// distance comparison in saveSettings can pass.
				if(!Utilities.isValidLimit(distance)){
					doSearch = false;

					Toast.makeText(appContext, "You can not pricematch further than 200 miles.", Toast.LENGTH_LONG).show();

				}else{
					doSearch = true;

					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("distanceToPriceMatch", distance);
					editor.putString("milesOrKilometers", distanceUnit);
					editor.commit();
				}




				// Commas inside a field become spaces and each field is URL-encoded, so only the
				// commas added here separate parts. For example, "San Jose" and "CA" become
				// "San%20Jose,CA". An empty city leaves the search empty, not the last one.
				searchLocation = "";
				if ((cityText != null && !cityText.isEmpty()) && doSearch) {
					searchLocation = cityText.trim();
					searchLocation = searchLocation.replace(",", " ");
					searchLocation = Uri.encode(searchLocation);
					doSearch = true;
				}
				// State and country are appended with a leading comma even when the city is empty;
				// for example, an empty city with state "CA" gives ",CA".
				if ((stateText != null && !stateText.isEmpty()) && doSearch) {
					searchQuery = searchLocation + "," + Uri.encode(stateText.trim()
							.replace(",", " "));

					searchLocation = searchQuery;
				}
				if ((countryText != null && !countryText.isEmpty()) && doSearch) {
					searchQuery = searchLocation + "," + Uri.encode(countryText
							.trim().replace(",", " "));

					searchLocation = searchQuery;
				}

				// doSearch is false only when the distance failed validation.
				if (doSearch) {
					// The task runs on this activity, so saveSettings sees its needsLocationChoice.
					GeocodeTask geocodeTask = new GeocodeTask();
					geocodeTask.context = appContext;
					geocodeTask.execute();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"More info is needed to search. Please try again.",
							Toast.LENGTH_SHORT);
					toast.show();
				}

				break;
			// Unchecking convert also clears and disables the delete option, so the delete option
			// cannot stay on by itself.
			case R.id.settings_CheckBox_ConvertLocalItemsToOnlineItems:
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked()){
					deleteLocalItemsCheckBox.setEnabled(true);
				}else{
					deleteLocalItemsCheckBox.setEnabled(false);
					deleteLocalItemsCheckBox.setChecked(false);

				}
				break;
			
			// Save goes through saveSettings, which closes the screen only when the form passes
			// every check.
			case R.id.settingsSaveButton:
				String queryURL = System.getProperty("mapQuestServer", "https://open.mapquestapi.com/") + "geocoding/v1/address?key="
						+ mapQuestApiKey
						+ "&inFormat=kvp&outFormat=json&location="
						+ searchLocation;
						
				fetchUrl(queryURL);
				Log.i("PMH_LOG", "HERE MAN!!!!");

				Log.i("PMH_LOG", "HERE MAN!!!!");

				saveSettings();
				break;

			}

		} else {
			// Every button is ignored while offline, and only this toast is shown.
			Log.i("PMH_LOG", "NO network is available!!!");

			Toast toast = Toast
					.makeText(
							getApplicationContext(),
							"PriceMatch Helper requires a network connection to get your location. Please try again when you have internet access.",
							Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Runs the geocode lookup: onPreExecute shows a progress dialog, doInBackground fetches the
	 * JSON off the main thread, and onPostExecute parses it on the main thread. As an inner class
	 * it writes the activity's views and fields directly.
	 */
	public class GeocodeTask extends AsyncTask<Void, Void, String> {

		/**
		 * Assigned by onClick before execute.
		 */
		protected Context context;
		private ProgressDialog progressDialog;

		/**
		 * Background execution of the MapQuest geocoding call.
		 */
		@Override
		protected String doInBackground(Void... params) {

			// The same query URL as the save branch, built from the searchLocation that onClick
			// set just before execute.
			String queryURL = System.getProperty("mapQuestServer", "https://open.mapquestapi.com/") + "geocoding/v1/address?key="
					+ mapQuestApiKey
					+ "&inFormat=kvp&outFormat=json&location="
					+ searchLocation;

			return fetchUrl(queryURL);
		}

		@Override
		protected void onPostExecute(String result) {
			handleGeocodeResponse(result);
		}

		/**
		 * Parses the MapQuest geocoding response and either applies the single
		 * match or lets the user choose from the found locations.
		 * 
		 * @param responseObject
		 *            the json text that will be parsed.
		 */
		protected void handleGeocodeResponse(String responseObject) {

			// The progress dialog is closed before any return, so every outcome dismisses it.
			progressDialog.cancel();

			// Nothing to parse when the request failed; the user is told so.
			if (responseObject == null) {
				Toast.makeText(appContext, "The location lookup failed. Please try again.",
						Toast.LENGTH_LONG).show();
				return;
			}

			JSONObject locationsObject = null;

			try {
				// Text that is not JSON leaves locationsObject null, and the method returns
				// without a message.
				locationsObject = new JSONObject(responseObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (locationsObject == null) {
				return;
			}

			try {

				JSONArray resultsArray = locationsObject
						.getJSONArray("results");

				Log.i("PMH_LOG", "Number of entries " + resultsArray.length());

				// The parallel arrays are rebuilt for each result, so a chooser reads the arrays
				// of the last result processed.
				for (int i = 0; i < resultsArray.length(); i++) {

					JSONObject iObject = resultsArray.getJSONObject(i);
					// Set the variables for the results.
					locationsArray = iObject.getJSONArray("locations");

					cityNames = new String[locationsArray.length()];
					stateNames = new String[locationsArray.length()];
					countryNames = new String[locationsArray.length()];
					latitudes = new String[locationsArray.length()];
					longitudes = new String[locationsArray.length()];
					mapUrls = new String[locationsArray.length()];

					String[] locationNames = new String[locationsArray.length()];

					for (int k = 0; k < locationsArray.length(); k++) {

						JSONObject locationObject = locationsArray
								.getJSONObject(k);

						// getString throws when a key is absent, which ends the whole parse in the
						// outer catch.
						String adminArea5 = locationObject.getString("adminArea5");
						String adminArea3 = locationObject.getString("adminArea3");
						String adminArea1 = locationObject.getString("adminArea1");

						// The statics are overwritten for every location, so after the loop they
						// hold the last location's values.
						SettingsActivity.homeMapUrl = locationObject.getString("mapUrl");

						JSONObject latLngObject = locationObject
								.getJSONObject("latLng");
						SettingsActivity.homeLatitude = latLngObject.getString("lat");
						SettingsActivity.homeLongitude = latLngObject.getString("lng");

						cityNames[k] = adminArea5;
						stateNames[k] = adminArea3;
						countryNames[k] = adminArea1;
						latitudes[k] = SettingsActivity.homeLatitude;
						longitudes[k] = SettingsActivity.homeLongitude;
						mapUrls[k] = SettingsActivity.homeMapUrl;

						// The label leaves out an empty city: "", "CA", "US" gives "CA, US", while
						// "San Jose", "CA", "US" gives "San Jose, CA, US".
						if (adminArea5.isEmpty()) {
							locationNames[k] = adminArea3 + ", " + adminArea1;
						} else {
							locationNames[k] = adminArea5 + ", " + adminArea3
									+ ", " + adminArea1;
						}

					}

					Boolean hasError = false;
					try {
						// With zero locations, stateNames[0] throws
						// ArrayIndexOutOfBoundsException; the catch below turns that into the same
						// "can't find" toast.
						if (stateNames[0] == ""
								|| stateNames[0].isEmpty()) {
							Toast.makeText(appContext,
									"I can't find that location. Please try again.",
									Toast.LENGTH_LONG).show();
							hasError = true;
						}

					} catch (Exception e) {
						Toast.makeText(appContext,
								"I can't find that location. Please try again.",
								Toast.LENGTH_LONG).show();
						hasError = true;

						e.printStackTrace();
					}

					// A single location with a non-empty state is applied. Otherwise the chooser
					// lists every name.
					if (locationNames.length == 1 && !hasError) {

						//Set the city and state globally
						SettingsActivity.city = cityNames[0];
						SettingsActivity.state = stateNames[0];
						SettingsActivity.country = countryNames[0];

						cityEditText.setText(cityNames[0]);
						stateEditText.setText(stateNames[0]);
						countryEditText.setText(countryNames[0]);
						SettingsActivity.homeLatitude = latitudes[0];
						SettingsActivity.homeLongitude = longitudes[0];
						SettingsActivity.homeMapUrl = mapUrls[0];
						imageLoader.displayImage(mapUrls[0],
								mapImageView);

						hasHomeLocation = true;
						needsLocationChoice = false;

						// Storing the city and state lets the form comparison in saveSettings
						// succeed.
						geocodePrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
						SharedPreferences.Editor editor = geocodePrefs.edit();

						editor.putString("cityString", city);
						editor.putString("stateString", state);
						editor.putString("countryString", country);
						editor.putString("homeLatitude", latitudes[0]);
						editor.putString("homeLongitude", longitudes[0]);
						editor.putString("homeMapURLString", mapUrls[0]);

						// The same one-day backdating of lastSyncStores as in saveSettings.
						editor.putLong("lastSyncStores", System.currentTimeMillis() - 86400000L);
						editor.commit();




						// Get the stores for the location checked.
						if(Utilities.isNetworkConnected(appContext)){
							// Posted to run after this method returns; true is passed through to
							// syncStoresFromServer.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
								Utilities.syncStoresFromServer(appContext, true);

								}
							}, 1);
						}




					} else {

						// This branch also runs for a single location that failed the state check,
						// and then the chooser lists that one name.
						needsLocationChoice = true;

						locationChooserDialog = new AlertDialog.Builder(
								appContext);

						locationChooserDialog
						.setTitle("Choose Your PriceMatch Location.");

						locationChooserDialog.setNegativeButton(
								"Cancel and try entering the city/state/county again.",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

						locationChooserDialog.setCancelable(true);

						// The clicked index selects the same entry from each parallel array.
						locationChooserDialog.setItems(locationNames,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {

								city = cityNames[item];
								state = stateNames[item];
								country = countryNames[item];

								cityEditText.setText(cityNames[item]);
								stateEditText.setText(stateNames[item]);
								countryEditText.setText(countryNames[item]);
								homeLatitude = latitudes[item];
								homeLongitude = longitudes[item];
								homeMapUrl = mapUrls[item];
								imageLoader.displayImage(mapUrls[item],
										mapImageView);


								// Get the stores for the location checked.
								if(Utilities.isNetworkConnected(appContext)){
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
										Utilities.syncStoresFromServer(appContext, true);

										}
									}, 1);
								}


							}
						});

						locationChooserDialog.show();

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * The dialog title shows the encoded query, for example "San%20Jose,CA", and the indicator
		 * is indeterminate.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(appContext, "Please wait.... \nSearching for "
					+ searchLocation, "",
					true);

		}

	}
}

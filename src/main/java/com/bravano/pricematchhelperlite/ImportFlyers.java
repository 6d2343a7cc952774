package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseAnalytics;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ImportFlyers extends Activity implements View.OnClickListener {
	
	//Declare the views
	private Button validUntilButton, importButton;
	private Button editButton, wipeButton;
	private TextView validUntilText;
	private EditText pageCountField;
	private Spinner locationSpinner;
	private ImageView firstImageView;
	
	// Declare the other fields
	private String storeName,locationInfo;
	private String storeSerialNumber;// for storing the serial numberXXXX
	private int mYear,mMonth,mDay;
	private String date, fullDate;
	private Bundle extras;
	private String imageFolder;
	private String prefsFolder;
	private String importFolderPath, cacheFolderPath;
	private String importFolder;
	private int numberOfImages;
	SharedPreferences prefs;
	private int pictureNumber;
	private int pageCount;
	private String imageFolderName;
	private String pageImagePath;
	private String smallerImagePath;
	private double latitude, longitude;
	private static int sQuantity=0;
	private String s3baseURL=System.getProperty("flyerStorage", "https://flyer-storage.example/");
	private String uniqueAlphaNumericId="0000001";//uuid
	
	//initialise the progress dialog
	private ProgressDialog progressDialog = null;
	private String appFolderName="price-match-helper";
	
	// Variables for the dialogs								
	final Context context = this;								

	// ID of the popup DatePicker dialog.	
	static final int DATE_DIALOG_ID = 0;	

	// Variable for telling me if I've adjusted the date
	private Boolean mDateAdjusted=false;
	
	
	private void loadFirstImage(){
		int screenWidth=Utilities.getScreenSize(getWindowManager().getDefaultDisplay()).x;
		// The preview always shows page 01 of importFolderPath.
		String picturePresented=importFolderPath+"01.jpg";			
		BitmapFactory.Options options = new BitmapFactory.Options();		
		// The first pass reads only the dimensions, so decodeFile returns no bitmap here.
		options.inJustDecodeBounds = true;			
		Bitmap bitmap = BitmapFactory.decodeFile(picturePresented, options);			
		int scalex=1;			
		// Doubles the sample size while both halved dimensions stay at least half the screen
		// width. Example: a 2000x3000 page on a 1080 wide screen stops at 2 and decodes as
		// 1000x1500.
		while (options.outWidth / scalex / 2 >= (screenWidth/2) && 		
			options.outHeight / scalex / 2 >= (screenWidth/2))			
			scalex *= 2;			
		BitmapFactory.Options options2 = new BitmapFactory.Options();			
		options2.inSampleSize = scalex;			
		bitmap = BitmapFactory.decodeFile(picturePresented, options2);			
		firstImageView.setImageBitmap(bitmap);							
	}
	
	/**
	 * This method sets up the page elements.
	 */
	private void setupViews() {
		// Associate the date TextView variable with its display element.
		validUntilText = (TextView) findViewById(R.id.import_etFlyerValidUntil);
		pageCountField= (EditText) findViewById(R.id.import_etFlyerNumberOfPages);
		firstImageView=(ImageView) findViewById(R.id.import_iv_First_Image);

		// The date is set only through the picker, so the field takes no typing.
		validUntilText.setKeyListener(null); // make the date non-editable

		// Associate the date button variable with its display element.
		validUntilButton = (Button) findViewById(R.id.import_btnFlyerValidUntil);
				
		locationSpinner = (Spinner)findViewById(R.id.afLocationSpinner);
		
		//make sure to get these views the first time
		editButton=(Button) findViewById(R.id.import_Edit_Button);
		editButton.setOnClickListener(this);
		importButton=(Button) findViewById(R.id.import_Button);	
		importButton.setOnClickListener(this);
		pageCountField.setText(String.valueOf(numberOfImages));
		// The page count comes from the folder scan and cannot be edited.
		pageCountField.setEnabled(false);
		
		wipeButton=(Button) findViewById(R.id.import_btnFlyerWipeImportFolder);
		wipeButton.setOnClickListener(this);
		
		loadLocations();
			
	}
	
	private void loadLocations(){
		//get initial data from sqlite
		final PriceMatchDatabase pmhDataSource=new PriceMatchDatabase(ImportFlyers.this);
		pmhDataSource.open();
		
		Cursor locations=PriceMatchDatabase.getStores();
		
		pmhDataSource.close();
		final ArrayList<String> locationsList = new ArrayList<String>();
		final ArrayList<String> serialList = new ArrayList<String>();
		// The header and both trailing actions get the serial XXXX to keep the two lists aligned
		// by position.
		locationsList.add("Choose Store and Location");
		serialList.add("XXXX");
		
		locations.moveToFirst();
		while (locations.isAfterLast() == false) {
			// Turns doubled quote characters from the database back into single ones: '' becomes '
			// and "" becomes ".
			locationsList.add(locations.getString(0).replace("''", "'").replace("\"\"", "\""));
			serialList.add(locations.getString(1).replace("''", "'").replace("\"\"", "\""));
			sQuantity++;
			locations.moveToNext();
		}
		locations.close();
		locationsList.add("Clear List");
		serialList.add("XXXX");
		locationsList.add("Add Location");
		serialList.add("XXXX");
		
		// sQuantity is counted during the loop and then reset, so it is always 0 when this method
		// returns.
		sQuantity=0;
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationsList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationSpinner.setAdapter(dataAdapter);
		locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if(item != null){
					
	            	if(item.toString().equals("Add Location")){
	            		//send to another activity for adding a location
	            		Log.i("PMH_LOG","Start the activity to create a new store and location.");
	            		Intent intent = new Intent(ImportFlyers.this, FindLocationActivity.class);
	            		startActivity(intent);
	            	}else if(item.toString().equals("Clear List")){
	            		Log.i("PMH_LOG","They want to clear the location list. lets make sure.");
	            		AlertDialog.Builder builder = new AlertDialog.Builder(context);													
	        			builder.setTitle("Delete all the saved store locations?");	
	        			builder.setMessage("Click Yes to delete all the store location information, No to abort.")
	        					.setCancelable(false)
	        					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {													
	        						@Override													
	        						public void onClick(DialogInterface dialog, int id) {													
	        							/* in here the confirmation dialog was tapped, 												
	        							 * so that means we delete the store data, */	
	        							// open a database connection
	        			    			PriceMatchDatabase pmhDataSource=new PriceMatchDatabase(ImportFlyers.this);
	        			    			pmhDataSource.open();
	        			    			boolean deleteResult=pmhDataSource.clearStores();
	        			    			if(deleteResult){
	        			    				Toast.makeText(getApplicationContext(), "Successfully deleted all store info.", Toast.LENGTH_SHORT).show();
	        			    				//refresh the spinner 
	        			    				loadLocations();
	        			    				sQuantity=0;
	        			    			}else{
	        			    				Toast.makeText(getApplicationContext(), "The delete of the store info was not successful!", Toast.LENGTH_SHORT).show();
	        			    			}
	        			    			//close the database connection
	        			    			pmhDataSource.close();
	        							
	        						}													
	        					})													
	        					.setNegativeButton("No", new DialogInterface.OnClickListener() {													
	        						@Override
	        						public void onClick(DialogInterface dialog, int id) {													
	        							/* in here, they didn't check so dump it */													
	        							dialog.cancel();													
	        						}													
	        					});													
	        			AlertDialog alert = builder.create();													
	                    if (alert == null ) {													
	                        // show the dialog													
	                        alert.show();													
	                    } else {													
	                        if (!alert.isShowing()) {													
	                        	// show the dialog												
	                        	alert.show();												
	                        }												
	                    }
	            	} else if(item.toString().equals("Choose Store and Location")){
	            		// do nothing. this is the title of the list. not a location
	            		Log.i("PMH_LOG","Do nothing. This isn't a valid location. They clicked 'Choose Store and Location'.");
	            		
	            	} else {
	            		Toast.makeText(ImportFlyers.this, item.toString()+" selected.", Toast.LENGTH_SHORT).show();
	            		Log.i("PMH_LOG","Change variables to reflect the selected location. item.toString() = " + item.toString());
	            		// separate the info for the current selection
	            		// it is always listed as Name, Street, City, State So... lets just separate it out
	            		String[] separated = locationsList.get(position).split(",");
	            		// lets use it Name, Street, City, State
	            		locationInfo=separated[1]+", "+separated[2]+", "+separated[3];
	            		storeName=separated[0];
	            		
	            		//setting up the storeSerialNumber
	            		storeSerialNumber=serialList.get(position);
		    			
	            		Log.i("PMH_LOG","locationInfo = " + locationInfo);
	            		Log.i("PMH_LOG","storeSerialNumber = " + storeSerialNumber);
	            	}// end if else
				} // end if
			} // end on item selected
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private int countExistingPages(){
		int currentNumber=1;
		String currentImagePath=importFolder+"01.jpg";;
		File imagePathFile=new File(currentImagePath);
		String currentImageString=importFolder;
		int padNumber;

		Log.i("PMH_LOG","Just before imagePathFile.exists. It is equal to " + imagePathFile.toString());
		currentImageString=importFolder;
		// Walks 01.jpg, 02.jpg and so on until a file is missing. The first pass rebuilds the 01
		// path it already checked, so currentNumber ends two past the last page. With 01 to 03
		// present the loop exits at 5 and 3 is returned. With no 01.jpg the loop never runs and 0
		// is returned.
		while (imagePathFile.exists()){
			// Pages 1 to 9 are zero padded as 01 to 09. Pages 10 and up are used as they are.
			if(currentNumber < 10){
				padNumber=0;
				currentImageString=importFolder +padNumber;
			}else{
				currentImageString=importFolder;
			}// end if else
			Log.i("PMH_LOG","Beginning in imagePathFile.exists. imagePath = " + currentImagePath);
			currentImagePath=currentImageString+currentNumber+".jpg";
			imagePathFile=new File(currentImagePath);
			Log.i("PMH_LOG","END in imagePathFile.exists. imagePath = " + currentImagePath);
			currentNumber++;
		}
		Log.i("PMH_LOG","Just out of imagePathFile.exists. imageNumber = " + currentNumber);
		// Takes off the starting value of 1 and the extra increment made for the file that was not
		// found, or 0 when there is no page.
		int exactNumber=Math.max(currentNumber-2, 0);			
		return exactNumber;

	}

	/********************************************************************
	 * 
	 * Here is a method for setting up on-click listeners. This is for the dialogs
	 */	
	private void setupOnClickListeners() {

		/********************************************************************
		 * Listeners for the dialog elements
		 */
		// listener for the date button	
		validUntilButton.setOnClickListener(new View.OnClickListener() {	
			@Override	
			public void onClick(View v) {	
				showDialog(DATE_DIALOG_ID);	
			}	
		});	
		
		wipeButton.setOnClickListener(new View.OnClickListener() {	
			@Override	
			public void onClick(View v) {	
				// Ask before wiping the images in the import folder
				AlertDialog.Builder builder = new AlertDialog.Builder(context);						
				builder.setTitle("Delete these images?");		
				builder.setMessage("Click Yes to delete the images you have taken and/or selected for this flyer.")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {						
							@Override						
							public void onClick(DialogInterface dialog, int id) {						
								Log.i("PMH_LOG","They clicked YES! Clear the import folder!!");
								//Get the folder that holds the original media from this application:
								File importFolderDir=new File(importFolderPath);
								
								try {
									deleteRecursive(importFolderDir);
								} catch (Exception e) {
									e.printStackTrace();
									Log.w("PMH_LOG", "There was a problem deleting the import folder."+e.toString());
								}
								//make sure we recreate the folder
								if(!importFolderDir.exists()){
									try {
										importFolderDir.mkdirs();
									} catch (Exception e) {
										e.printStackTrace();
										Log.w("PMH_LOG", "There was a problem recreating the import folder."+e.toString());
									}
								}
								finish();						
								
							}						
						})						
						.setNegativeButton("No", new DialogInterface.OnClickListener() {						
							@Override
							public void onClick(DialogInterface dialog, int id) {						
								Log.i("PMH_LOG","They cancelled the import folder wipe.");
								/* in here, they didn't check show dump it */						
								dialog.cancel();						
							}						
						});						
				AlertDialog alert = builder.create();						
				alert.show();						
	

			}	
		});	

	
	}
	private void updateDateDisplay() {
		// Months are 0-based in the fields, so 1 is added to build the M/dd/yyyy text that the
		// formatter parses.
		String expiredDate=((mMonth + 1)+"/"+mDay+"/"+mYear);
		Log.i("PMH_LOG","The string expiredDate = " + expiredDate );
		
		SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy");
		
		Calendar c = Calendar.getInstance();
		Log.i("PMH_LOG","c.get(Calendar.DAY_OF_WEEK) = " + c.get(Calendar.DAY_OF_WEEK));
	    try {
			c.setTime(formatter.parse(expiredDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		// The first time through, move the date forward to the next Tuesday
		if (mDateAdjusted==false){
			// It goes from 1-7, 1 being Sunday and 7 being Sat. with 3 being a Tuesday.
			mDateAdjusted=true;
			Boolean tueFound=false;
			Boolean monAdjusted=false;
			Log.i("PMH_LOG","Starting the loop to change the date to next Tuesday.");
			
			while(tueFound==false){
				// if the expired date is a tuesday, set this variable to true
				if(c.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY){
					tueFound=true;
				}else{
					Log.i("PMH_LOG","The date is not correct. Add 1 to " + c.toString());
					// Advance one day
					c.add(Calendar.DATE, 1);
					// did it bump the month to next month?
					if ((c.get(Calendar.DAY_OF_MONTH)) == 1){
						Log.i("PMH_LOG","Today is the first day of the month. Better add one to the month.");
						monAdjusted=true;
					}
				}
			}
			if(monAdjusted==true){
				Log.i("PMH_LOG","Adding 1 to mMonth.");
				mMonth=mMonth+1;
				// December rolls over into January of the next year
				if(mMonth>Calendar.DECEMBER){
					mMonth=0;
					mYear=mYear+1;
				}
			}
		}
		// mDay is read back from the shifted calendar as the middle field of the M/dd/yyyy text.
		mDay=Integer.valueOf(formatter.format(c.getTime()).split("/")[1]);
		validUntilText.setText(getString(R.string.strSelectedDate, (mMonth + 1) + "-" + mDay + "-" + mYear + " "));
		Log.i("PMH_LOG","in the updateDisplay method. The date is " + mMonth + "/" + mDay + "/" + mYear);
	}

	/**
	 * This method initializes the date.
	 */
	private void initDate() {
		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * This method shows the coach mark for the screen.
	 */
	public void showScreenHelp() {
		final Dialog coachMark = new Dialog(this);
	    coachMark.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    coachMark.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    coachMark.setContentView(R.layout.activity_main_coach_mark);
	    coachMark.setCanceledOnTouchOutside(true);

	    View masterView = (View) coachMark.findViewById(R.id.activity_main_coach_mark_master_view);

	    ImageView coachMarkImage = (ImageView) masterView.findViewById(R.id.coach_mark_imageview);
	    coachMarkImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
	            R.drawable.help2_view_downloaded_flyers));
	    // Allows to skip the screen by pressing on the screen.		
	    masterView.setOnClickListener(new View.OnClickListener() {		
			@Override		
			public void onClick(View v) {		
				coachMark.dismiss();
			}		
		});		

	    
	    coachMark.show();

	}

	/**
	 * Recursively remove the folder specified by the path passed in.
	 * @param fileOrDirectory the directory to remove
	 */
	void deleteRecursive(File fileOrDirectory) {
	    // Children are removed first because File.delete removes a directory only when it is
	    // empty.
	    if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles()) deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	protected void showAlert(String title, String text) {		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);		
			builder.setTitle(title);		
			builder.setMessage(text);			
			builder.setNegativeButton(getString(R.string.importFlyersOKDialog),		
				new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {		
						// do nothing		
					}		
	
				});		
			try {
				builder.show().show();
			} catch (Exception e) {
				Log.i("PMH_LOG", "There was an error connection to S3. ");
				e.printStackTrace();
			}
		
	}
	
	
	
/********************************************************************
 * 
 * this method is for handling the taps.
 */
	@Override
	public void onClick(View arg0) {
		Log.i("PMH_LOG","arg0 = " + arg0.getId());
		switch (arg0.getId()) {
		case R.id.import_Edit_Button:
			Log.i("PMH_LOG","Edit Images. rename the import folder to cache.");
			//rename and delete the cache folder
			File importFolderToBeCached=new File(importFolderPath);
			File cacheFolder=new File(cacheFolderPath);
			try {
				// File.delete removes the cache folder only if it is empty. The import folder is
				// then moved to the cache path before GridviewFlyerPageAddition starts.
				cacheFolder.delete();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("PMH_LOG", e.toString());
			}
			try {
				importFolderToBeCached.renameTo(cacheFolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(context, GridviewFlyerPageAddition.class);
			Log.i("PMH_LOG","Starting the GridviewFlyerPageAddition Activity");
			startActivity(intent);	
			finish();
			break;
		case R.id.import_Button:
			String currentError="";
			
			// The store name is the text before the first comma of the selected entry. The header
			// and action entries have no comma, so they yield their whole text.
			storeName=locationSpinner.getSelectedItem().toString().split(",")[0];
			Log.i("PMH_LOG","mStoreName (OUTSIDEloop) is equal to " + storeName);
			
			if ((storeName==null) || (storeName.length()==0) || (storeName=="Choose Store and Location") || ((storeName=="Clear List")) || ((storeName=="Add Location"))){
				Log.i("PMH_LOG","mStoreName (loop) is equal to " + storeName);
				Log.i("PMH_LOG","mStoreName is equal to " + storeName);
				currentError=currentError+"The Store Name is not correct. Please fix and try again. ";					
			}// end if
			if (numberOfImages == 0) {
				currentError=currentError+"There are no flyer pages to import. Please add pages and try again. ";
			}
					
			pageCount=Integer.valueOf(numberOfImages);
			Uri imageUrisOriginal[] = new Uri[pageCount];
			// generate an id for this flyer; the first part of the guid names its folder
			UUID generatedId = UUID.randomUUID();
			uniqueAlphaNumericId=generatedId.toString();
			
			//split the guid by the first dash
			String randomPath=uniqueAlphaNumericId.split("-")[0];
			
			//create an external folder unique to this flyer
			String monthMap = "";
			String dayMap = "" ;
			// mMonth is 0-based, so padding applies below 9. mMonth 8 becomes 09 and mMonth 9
			// becomes 10.
			if(mMonth < 9){
				monthMap = "0";
			}
			if(mDay < 10){
				dayMap = "0";
			}
			// The folder is imageFolder, then yyyy-MM-dd of the valid-until date, then the random
			// segment, then the store name.
			imageFolderName=imageFolder+mYear + "-" + monthMap + (mMonth + 1) +"-"+dayMap+mDay+"/"+randomPath + "/"+storeName;
			File newFlyerFolder=new File(imageFolderName);
			if(newFlyerFolder.exists()){
				//send a message to change the name of the file!!!
				Log.d("PMH_LOG","The folder, " + imageFolderName + ", exists. Exit and let them rename it");
				currentError=currentError+"The flyer already exists. Rename the store if you really want to continue. ";
			}
			
			// Every check above appends to currentError, and the import goes ahead only if none of
			// them fired.
			if (currentError.equals("")) {
				// At this point, all is well with the storeName field
				// *********************************************************This
				// section of code saves the image flyers information
				// to the SQLite database**********************
				String dateDay="";
				String dateMonth="";
				if(mDay<10){
					dateDay="0";
				}// end if
				if(mMonth<9){
					dateMonth="0";
				}// end if
				Log.i("PMH_LOG", "Here is the data I have so far!!!. check the variables!! " + 	"mStoreName=" + storeName + ", ourRandomPath=" + randomPath + ", mPageCount=" + pageCount + ", pictureNumber=" + pictureNumber + ", mYear=" + mYear + ", mMonth=" + dateMonth+mMonth + ", mDay= " + dateDay + mDay);					
				
				// Uses the same padding as the folder name, giving MM/dd/yyyy. Example: mMonth 2
				// and mDay 4 give 03/04 followed by the year.
				date=dateMonth+ (mMonth + 1)+"/" + dateDay+mDay + "/" +mYear;
				Log.i("PMH_LOG","mDate is now " + date.toString() + " and mFullDate is " + fullDate);
				
				//build the thumb imagePath name
				String imagePathTemp=pictureNumber+"1-thumb.jpg";
			
				String imagePath=new File(importFolderPath)+"/01.jpg";
				
				int scale=Utilities.calculateSampleSize(imagePath, this);
				
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				
				options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
				 options2.inSampleSize = scale;
				 Bitmap b = null;
				b = BitmapFactory.decodeFile(imagePath, options2);
				
				int imageWidth = b.getWidth();
				int imageHeight = b.getHeight();
				
				Log.i("PMH_LOG","Lets make a thumbnail for easy browsing.");
				
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int screenWidth=displayMetrics.widthPixels;
				int screenHeight=displayMetrics.heightPixels;
				int finalImageWidth=(screenWidth/2);
				float scaleWidth = screenHeight / screenWidth;
				int finalImageHeight=(int) (imageHeight*scaleWidth);
				  Log.i("PMH_LOG","screenWidth = "+screenWidth+", screenHeight = "+screenHeight+", finalImageWidth = "+finalImageWidth+", finalImageHeight = "+finalImageHeight+", scale = "+scaleWidth+", imageHeight = "+imageHeight+", imageWidth = "+imageWidth+", imageMultiplier = 1");
				Boolean saveResult=false;
				
				if(saveResult){
						saveResult=false;
						Log.i("PMH_LOG", "Saved the day! Saved a regular sized version.");
				}
				if (saveResult) {
					saveResult=false;
					
						Log.i("PMH_LOG", "Saved the day again. Lets make the image the regular size.! Saved a regular sized version.");
						
					}
					Log.i("PMH_LOG","The image was just written to " + smallerImagePath);
					
				// now lets create the destination folder if it does not exist yet
				if(!newFlyerFolder.exists()){
					// create the folder
					Log.i("PMH_LOG","I'm going to mkdirs first. That seems to be required...assuming it works.");
					// mkdirs builds the dated and random-id parents, because renameTo does not
					// create the parent directories it moves into.
					newFlyerFolder.mkdirs();
					// rename the import folder to the flyer folder name
					Log.i("PMH_LOG","Rename the import folder to imageFolderName!!");
					Log.i("PMH_LOG"," Specifically, "+importFolderPath + " to " + imageFolderName);
					File importFlyerFolderDir=new File(importFolderPath);
					File destFlyerFolderDir=new File(imageFolderName);
					try {
						
						if(!importFlyerFolderDir.renameTo(destFlyerFolderDir)){
							Toast.makeText(getApplicationContext(), "FAILED to import "+numberOfImages+" flyer pages!", Toast.LENGTH_SHORT).show();
							break;
						}
						Log.i("PMH_LOG","Just tried to rename. Should have worked.");
					} catch (Exception e) {
						Log.i("PMH_LOG", "The rename didn't work for some reason. Should have renamed " + importFolderPath + " to " + imageFolderName);
						e.printStackTrace();
					}
					
					Boolean importedAll=false;
					
					String[] files = new String[numberOfImages+1];
					// Adds one database row per page. Every row carries the same flyer id, page
					// count and date, plus the path of page 1 as the smaller image.
					for (int pageNumber = 1; pageNumber <= numberOfImages; pageNumber++) {
						Log.i("PMH_LOG","I WILL BE IMPORTING HERE, number "+pageNumber);
						pictureNumber=pageNumber;
						String importCurrentImageString;
						
						String nextPictureNumberString=pictureNumber+".jpg";
						if(pageCount<10){
							// mPageCount is less than 10. pictures are 01, 02,
							// 03, etc.
							Log.i("PMH_LOG","mPageCount is less than 10, it is "+pageCount);
							importCurrentImageString=importFolderPath+"0"+nextPictureNumberString;
							pageImagePath=imageFolderName+"/0"+nextPictureNumberString;
							smallerImagePath=imageFolderName+"/01.jpg";
						}else{
							//mPageCount is 10 or More
							Log.i("PMH_LOG","mPageCount is GREATER than 10, it is "+pageCount);
							if(pictureNumber<10){
								// single digit number. used in pictures 1-9
								Log.i("PMH_LOG","mPageCount is GREATER than 10, it is "+pageCount + " and pictureNumber is less than ten at "+pictureNumber);
								importCurrentImageString=importFolderPath+"0"+nextPictureNumberString;
								pageImagePath=imageFolderName+"/0"+nextPictureNumberString;
								smallerImagePath=imageFolderName+"/01.jpg";
							}else{
								//double digit number. used in pictures 10+
								Log.i("PMH_LOG","mPageCount is GREATER than 10, it is "+pageCount + " and pictureNumber is GREATER than ten at "+pictureNumber);
								importCurrentImageString=importFolderPath+nextPictureNumberString;
								pageImagePath=imageFolderName+"/"+nextPictureNumberString;
								smallerImagePath=imageFolderName+"/01.jpg";
							}// end if else
						}// end outer if else
						
						//use the first image in the import folder
						Log.i("PMH_LOG","Just past the if else statement, importCurrentImageString = "+importCurrentImageString+", pictureNumber = "+pictureNumber+", smallerFlyerImageFilename = "+smallerImagePath+", and numberOfImagesToImport is "+numberOfImages);
						// files is indexed by page number, so slot 0 is never filled.
						files[pageNumber]=importCurrentImageString;
						
						//initialise a variable that will alert the user to a failed import attempt
						boolean importedImage=false;
						
						//insert the flyer reference into the database.
						try{
							final PriceMatchDatabase pmhDataSource=new PriceMatchDatabase(this);
							pmhDataSource.open();
							pmhDataSource.insertFlyer(Utilities.formatName(storeName), locationInfo, pageCount, date, pageImagePath, pictureNumber, smallerImagePath, uniqueAlphaNumericId,storeSerialNumber,uniqueAlphaNumericId);
							pmhDataSource.close();
							importedImage=true;
						} catch (Exception e) {
							// a failed insert is reported just below
						}
						
						//here I am checking against the earlier boolean for a successful import
						if(importedImage!=true){
							Toast.makeText(getApplicationContext(), "FAILED to import "+numberOfImages+" flyer pages!", Toast.LENGTH_SHORT).show();
							Log.i("PMH_LOG", "FAILED to import "+numberOfImages+" flyer pages!");
						}else{
							Log.i("PMH_LOG","Successfully imported "+pictureNumber+" of "+numberOfImages+" images. Lets add some data to an array for the upload.");
							// Slots are 0-based while page numbers start at 1. A page whose insert
							// fails leaves its slot null.
							imageUrisOriginal[pictureNumber-1] = Uri.parse(pageImagePath);
						}
						// importedAll is set on every pass. It stays false only when
						// numberOfImages is below 1 and the loop never runs.
						importedAll=true;
						
					}// end for loop for copy/paste
					
					if(importedAll==false){
						Toast.makeText(getApplicationContext(), "FAILED to import "+numberOfImages+" flyer pages!", Toast.LENGTH_SHORT).show();
						Log.i("PMH_LOG", "FAILED to import "+numberOfImages+" flyer pages!");
						finish();
					}else{
						Log.i("PMH_LOG", "Successfully imported "+numberOfImages+" flyer pages!");	
					}// end if else
					Log.i("PMH_LOG","finishing the importflyers activity. Lets upload!");
		
					if(Utilities.isNetworkConnected(this)){
						Log.i("PMH_LOG","The network is available. Lets upload!");
						String title=Utilities.formatName(storeName);
						Log.i("PMH_LOG",title+", "+pageCount+", "+date+", "+pageImagePath+", "+pictureNumber+", "+smallerImagePath+", "+uniqueAlphaNumericId);
						Log.i("PMH_LOG","Getting ready to go into the loop "+imageUrisOriginal.length+" times.");
						
						// execute receives the Uri array itself as its varargs array, which is
						// what lets doInBackground cast params straight back to Uri[].
						new UploadTask().execute(imageUrisOriginal);

						for(int i=0;i<imageUrisOriginal.length;i++){
							Log.i("PMH_LOG","Inside the upload loop, "+i+" time(s)");
							Uri myUri=Uri.parse(imageUrisOriginal[i].toString());
							String s3ImagePath=s3baseURL+uploadPath(imageUrisOriginal[i]);
							FlyerObject newFlyer= new FlyerObject();
							final PriceMatchDatabase pmhDataSource2=new PriceMatchDatabase(this);
							pmhDataSource2.open();
							// The location comes from the stored store record that matches the
							// selected serial number.
							latitude=pmhDataSource2.getStoreLatitude(storeSerialNumber);
							longitude=pmhDataSource2.getStoreLongitude(storeSerialNumber);
							pmhDataSource2.close();
							newFlyer.put("ParseGeoPoint", new ParseGeoPoint(latitude, longitude));
							newFlyer.setStoreName(title);
							newFlyer.setStoreLocationInfo(locationInfo);
							newFlyer.setPageCount(Integer.valueOf(pageCount).toString());
							
							Log.i("PMH_LOG","Values = "+mMonth+mDay+mYear);
							//create a date object
							final Calendar cal = Calendar.getInstance();
							// clear drops the current time fields so only the values set below
							// remain.
							cal.clear();
							// Sets the expiry to midnight at the start of the day after the
							// valid-until date. Calendar is lenient, so day 31 plus 1 rolls into
							// the next month.
							cal.set(mYear, mMonth, (mDay+1),0,0,0); 
							Date expires = cal.getTime();  
							
							
							newFlyer.setExpiryDate(date);
							newFlyer.setDateCodeFlyerExpires(expires);
							newFlyer.setPictureNumber(Integer.valueOf(i+1).toString());
							newFlyer.setFlyerSerialNumber(uniqueAlphaNumericId);
							newFlyer.setStoreSerialNumber(storeSerialNumber);
							newFlyer.setS3ImagePath(s3ImagePath);
							// Each page becomes its own saved object. Saving runs in the
							// background and is not waited on before finish.
							newFlyer.saveInBackground();
						}// end for loop
						
						
					}else{
						Log.i("PMH_LOG","The network is not available. Lets finish this activity.");
						finish();
					}// end if else
					finish();
					
				}// end if
				
			}else {
				//error alert!!
				Log.i("PMH_LOG", "currenterror had errors!!!! " + currentError);
				Toast.makeText(getApplicationContext(), currentError, Toast.LENGTH_SHORT).show();
				
			}//end if else
			
			break;
			
		default:
			break;
		}//end switch
		
		
	}
	
	// The storage key of an imported page, shared by the upload and the FlyerObject it describes.
	String uploadPath(Uri pageUri) {
		String[] splitPath=pageUri.toString().split("/");
		String pathToUpload="";
		Boolean useNextSplits=false;
		int onceOnly=0;
		// Keeps the path from the "images" segment onward, joined by slashes,
		// with spaces turned into underscores. Example:
		// .../images/d/1b4e28ba/Store A/01.jpg gives
		// images/d/1b4e28ba/Store_A/01.jpg. With no "images" segment the
		// result is empty and only the base URL is used.
		for(int s=0;s<splitPath.length;s++){
			Log.i("PMH_LOG","splitPath[j] = "+splitPath[s]);
			if(splitPath[s].equals("images")){
				Log.i("PMH_LOG","splitPath was equal to images.");
				useNextSplits=true;
			}//end if
			if(useNextSplits==true){
				Log.i("PMH_LOG","addToPath is true. pathString, before adding, is "+pathToUpload);
				if(onceOnly==0){
					pathToUpload=splitPath[s];
					onceOnly++;
				}else{
					pathToUpload=pathToUpload+"/"+splitPath[s];
				}// end if
			}//end if
			pathToUpload=pathToUpload.replace(" ", "_");
			Log.i("PMH_LOG","pathString is now "+pathToUpload);
		} // end for
		return pathToUpload;
	}

	/**
	 * Carries the outcome from doInBackground to onPostExecute. A null error means no alert is
	 * shown.
	 */
	class UploadResult {
	    Uri uri = null;
	    String error = null;
	    public String getError() {
	        return error;
	    }
	}

	/**
	 * This is a raw AsyncTask, so parameters and the result pass as Object and are cast back.
	 */
	private class UploadTask extends AsyncTask {

	    /**
	     * PUTs each imported page to the flyer storage under its uploadPath key. A failed transfer
	     * is reported in the result's error.
	     */
	    protected UploadResult uploadImages(Uri... uris) {
	        UploadResult result = null;
	        
	        Log.i("PMH_LOG", "uris.length = " + uris.length +", and uris = " + uris.toString());
	        Log.i("PMH_LOG", "uris[0] = " + uris[0].toString());
	        if (uris != null) {
	            result = new UploadResult();
	            for (Uri uri : uris) {
	                try {
	                    HttpURLConnection connection = (HttpURLConnection) new URL(s3baseURL + uploadPath(uri)).openConnection();
	                    connection.setDoOutput(true);
	                    connection.setRequestMethod("PUT");
	                    InputStream page = new FileInputStream(uri.getPath());
	                    OutputStream out = connection.getOutputStream();
	                    byte[] buffer = new byte[2048];
	                    for (int count; (count = page.read(buffer)) > 0; ) {
	                        out.write(buffer, 0, count);
	                    }
	                    page.close();
	                    out.close();
	                    if (connection.getResponseCode() / 100 != 2) {
	                        result.error = "The upload of " + uri + " failed: " + connection.getResponseMessage();
	                    }
	                } catch (IOException e) {
	                    result.error = "The upload of " + uri + " failed: " + e.getMessage();
	                }
	            }
	        }else{
	        	Log.i("PMH_LOG", "uris was null!");
	        }
	        return result;
	    }

	    /**
	     * Shows results in the UI once the async task completes. If there is an error, it shows an
	     * alert dialog.
	     *
	     * @param result
	     */
	    protected void showUploadResult(UploadResult result) {
	        if (progressDialog.isShowing())
	            progressDialog.dismiss();
	        if (result.getError() != null) {
	            showAlert(getString(R.string.importFlyersUploadFailureTitle), result.getError());
	        }
	    }

	    @Override
	    protected Object doInBackground(Object[] params) {
	        return uploadImages((Uri[]) params);
	    }

	    @Override
	    protected void onPostExecute(Object o) {
	        showUploadResult((UploadResult) o);
	    }

	    @Override
	    protected void onPreExecute() {
	        // Replaces the dialog made in onCreate. onPause and onDestroy act on whichever dialog
	        // is current.
	        progressDialog = new ProgressDialog(ImportFlyers.this);
	        progressDialog.setMessage(getString(R.string.importFlyersUploadingDialog));
	        progressDialog.setCancelable(false);
	        progressDialog.show();
	    }
	}

	/**
	 * The callback received when the user sets the date in the dialog
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// showDialog(DATE_DIALOG_ID) lands here, and the picker opens on the current mYear, mMonth
		// and mDay. Any other id returns null.
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	/********************************************************************
	 * The following is for the main menu.
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Hides the main menu actions that do not apply to this screen.
		menu.findItem(R.id.action_delete_all_flyers).setVisible(false);
		MenuItem deleteAllItemsItem=menu.findItem(R.id.action_delete_all_items);
		deleteAllItemsItem.setVisible(false);
		menu.findItem(R.id.action_exit).setVisible(false);
		deleteAllItemsItem.setVisible(false);
		menu.findItem(R.id.action_delete_all_expired_items_flyers).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		Log.i("PMH_LOG"," Just inflated the main menu.");
		return true;
	}

	/**
	 * Cleanup as we exit the screen
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog.isShowing())
			progressDialog.cancel();

		super.onDestroy();
	} // end onDestroy
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean result=false;
		Log.i("PMH_LOG","in the options menu for ImportFlyers");
		switch(menuItem.getItemId()){
		case R.id.action_video_help:		
			result=true;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/YOUR_CHANNEL_ID/videos")));
			break;
		case R.id.action_screen_help:
			result=true;
			showScreenHelp();
			break;
		case R.id.action_about:
			result=true;
			//display the about activity
			Intent aboutActivity=new Intent(this,AboutActivity.class);
			startActivity(aboutActivity);
			break;
		default:
			result=super.onOptionsItemSelected(menuItem);
			break;
		}

		return result;
		
	}// end onOptionsItemSelected

	/********************************************************************
	 * 
	 * The following is for the onCreate, onResume and related methods.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("PMH_LOG", "BEFORE ONCREATE");
		
		super.onCreate(savedInstanceState);
		// Created up front so that onPause and onDestroy never call isShowing on null.
		progressDialog = new ProgressDialog(this);
		//get information about when an app opens
		ParseAnalytics.trackAppOpened(getIntent());
		//registering ParseObject subclass of FlyerObject
		ParseObject.registerSubclass(FlyerObject.class);
		
		Log.i("PMH_LOG","Just opened the ImportFlyers Activity!");
		setContentView(R.layout.import_flyers);
		
		Log.i("PMH_LOG","Going to checkForPreferences");

		// check for preferences folder
		
		// get prefs
		prefs =PreferenceManager.getDefaultSharedPreferences(this);
		//get the folder info
		prefsFolder=prefs.getString("localStorageFolder", "false");
		// If a preference is missing it falls back to the text "false", which then prefixes the
		// derived paths, as in falseImport/.
		imageFolder=prefs.getString("localImageFolder", "false");
		//create a folder that will be compared/renamed at the end of this saving attempt
		
		importFolderPath=prefsFolder+"Import/";
		cacheFolderPath=prefsFolder+"cache/";
		
		Log.i("PMH_LOG", "prefsFolder = " + prefsFolder + ", and imageFolder = " + imageFolder);

		// Capture the import folder passed in via extras
		extras = getIntent().getExtras();
		if (extras != null) {
			// countExistingPages scans this folder from the extras, while the other paths come
			// from prefsFolder.
			importFolder = extras.getString("importFolder");
			Log.i("PMH_LOG", "importFolder is " + importFolder);
		} // end if
		

		
		// Count the number of images in the import folder
		numberOfImages=countExistingPages();
		Log.i("PMH_LOG","you will import "+numberOfImages+" images.");
		
		
		//set up the display elements
		setupViews();
		Log.i("PMH_LOG", "Just finished setupDisplayElements()");
		
		//load the first image
		loadFirstImage();
		Log.i("PMH_LOG", "Just finished loadImageView()");

		// setup the buttons for the dialogs
		setupOnClickListeners();
		Log.i("PMH_LOG", "Just finished setupOnClickListeners()");
		
		// get today's date
		initDate();
		Log.i("PMH_LOG", "Just finished finishDateConfig()");
		
		// show the date, moved forward to the next Tuesday
		updateDateDisplay();
		Log.i("PMH_LOG", "Just finished updateDisplay()");
		
	} // end onCreate()
	
	@Override
	protected void onPause() {
		if (progressDialog.isShowing())
			progressDialog.cancel();
		// Reloading the list here and in onResume keeps the spinner current after returning from
		// FindLocationActivity.
		loadLocations();

		super.onPause();
	} // end onPause

	@Override
	protected void onResume() {
		super.onResume();
		loadLocations();
	}

	
	

}

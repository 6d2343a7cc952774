/*
 * Collects a store name, zipcode, page count and valid-until date, then gets one image per flyer
 * page from the camera or from a file chooser. Each page is stored as a full JPEG plus a thumbnail
 * in a folder named after the date and store name. Control runs from the pictures button through
 * validateInputs and launchCamera or the chooser, then returns through onActivityResult. That
 * method saves the files, inserts one database row per new page, fills the matching thumbnail view
 * and advances pictureCount. Tapping a thumbnail once the last page is stored goes through
 * retakePicture, which deletes that page file and relaunches the camera with request code 0, so
 * the result overwrites the page without a new row. Dates, counts, store name and folders live in
 * fields and are carried across recreation by onSaveInstanceState and onCreate.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

public class AddFlyerActivity extends Activity
{
    private static final String LOG_TAG = "PMH_LOG";
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    private static final int DATE_DIALOG_ID = 0;

    /**
     * Last label chosen for the pictures button in onActivityResult; it is saved and restored with
     * the other state.
     */
    private String flyerButtonText;
    /**
     * Thumbnail view and label of the page just saved, picked by pictureNumber in
     * onActivityResult; they keep the last pick when no case matches.
     */
    private ImageView imgView;
    private TextView tv_picLable;
    private EditText flyerZipcode;
    private EditText flyerNoOfPages;
    private EditText flyerStoreName;
    /**
     * Valid-until date parts as Calendar gives them, so flyerMonth is zero-based (0 is January); a
     * year of 0 means no date has been set yet. They feed the display, every folder path and the
     * database date string.
     */
    private int flyerYear, flyerMonth, flyerDay;
    private TextView iv_AddFlyerHelp;
    private TextView flyerValidUntil;
    private String date;
    /**
     * validationMessage is rebuilt by validateInputs on each run; validationError keeps the last
     * result across clicks, since validation only runs while pictureCount is 0.
     */
    private String validationMessage = "";
    private String validationError = "";
    /**
     * Full path of the current page JPEG, rebuilt by retakePicture and onActivityResult as
     * localImageFolder + year-month-day/store/page.jpg.
     */
    private String imagePath;
    /**
     * Folder settings read by loadPreferences; localImageFolder starts every image and thumbnail
     * path.
     */
    private String homeFolder;
    private String localImageFolder;
    private String mStoreName;
    private PriceMatchDatabase sqlDatabaseHelper;
    /**
     * Number of new pages stored so far; it grows by one after each new page's database attempt,
     * and 0 also means the inputs have not been validated yet.
     */
    private int pictureCount = 0;
    /**
     * Only saved and restored; no decision in this class reads it.
     */
    int isRetake = 0;
    private Button flyerValidUntilButton;
    private Button addFlyerPictures;
    private CheckBox browseCheckBox;
    private long zipcode;
    /**
     * count and internalcount are only logged and carried through the saved state.
     */
    private int count = 1;
    private int internalcount = 1;
    private final int DEFAULT_ONE = 1;
    /**
     * 1-based page number of the image being saved; pictureCount + 1 for a new page, or the tapped
     * page set by launchCamera for a retake.
     */
    private int pictureNumber;
    private final int DEFAULT_ZERO = 0;
    /**
     * Number of pages in the flyer, 1 to 30 once validateInputs accepts it; the button click
     * compares pictureCount to it to decide when to finish.
     */
    private int pageCount;
    /**
     * Set when a result with request code 0 arrives and not cleared anywhere in this class; while
     * true, results reuse pictureNumber and skip the database insert.
     */
    private boolean isRetakeInProgress;
    /** The newest gallery image id when the camera was launched, so only an image added since is removed. */
    private int lastImageIdAtLaunch;
    private String statusMessage = "success";

    /**
     * Returns the single scratch file that the camera writes into and onActivityResult reads back,
     * so each capture overwrites the previous one. mkdir creates only the package-named folder
     * directly under external storage, not missing parents.
     */
    private File getFlyerTempFile(Context context) {
        final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "image.tmp");
    }

    //    Get data from preferences
    private SharedPreferences prefs;
    /**
     * Reads both folder settings from the default shared preferences; a missing key yields the
     * string "false", which then becomes the start of every path built from localImageFolder.
     * onCreate calls this after restoring saved state, so the preference values replace the
     * restored folders.
     */
    private void loadPreferences() {
        Log.i(LOG_TAG, "in getLocalPreferences");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        homeFolder = prefs.getString("localStorageFolder", "false");
        localImageFolder = prefs.getString("localImageFolder", "false");
        Log.i(LOG_TAG, "in prefs = getSharedPreferences homeFolder ISISISISIS " + homeFolder);

        Log.i(LOG_TAG, "homeFolder = " + homeFolder);
        Log.i(LOG_TAG, "localImageFolder = " + localImageFolder);
    }

    /**
     * Removes the MediaStore image row whose _ID matches, passing the id as a selection argument;
     * used to drop the gallery entry a camera app added for a capture.
     */
    private void deleteImageById(int id) {
        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(id)});
    }

//    ################################  EVENT HANDLERS TO CATCH BUTTON PRESSES ################################

    private void setupListeners() {

        // Wires the help text, the date button and the pictures button, then seeds the date;
        // bindViews must run first because every view used here is assigned there.
        iv_AddFlyerHelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddFlyerActivity.this.showHelpDialog();
            }
        });

        //	listens to see if the btnFlyerValidUntil button is be pressed. If so, it will show the dialog.
        flyerValidUntilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity builds the dialog through onCreateDialog on the first call and
                // reuses that instance on later calls.
                showDialog(DATE_DIALOG_ID);
            }
        });

        //	Method used to loop until all the pictures are taken. pictureCount is increased when a pic is taken.
        addFlyerPictures.setOnClickListener(new View.OnClickListener()
        {
            // Asks any app that handles GET_CONTENT for an openable file of any type, using
            // request code 2 so onActivityResult treats the result as a browsed page; with no such
            // app a toast is shown instead.
            private void openFileChooser() {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 2);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Please install a File Manager.", Toast.LENGTH_LONG).show();
                }

            }

            // Reads the three input fields into mStoreName, zipcode and pageCount and returns
            // every problem found, joined into one string, or an empty string when there are none.
            // Example: an empty store name and zipcode "123" return both the store-name and the
            // zipcode messages.
            private String validateInputs(){

                validationMessage = "";

                // Strip characters from the store name that would cause issues with the filepath.
                String temp = flyerStoreName.getText().toString().trim();
                mStoreName = Utilities.stripInvalidChars(temp);
                Log.i(LOG_TAG, "mStoreName (OUTSIDEloop) is equal to " + mStoreName);
                // The name is checked after stripping, so a name made only of removed characters
                // is rejected as well.
                if ((mStoreName == null) || (mStoreName.length() == 0)){
                    Log.i(LOG_TAG, "mStoreName (loop) is equal to " + mStoreName);

                    Log.i(LOG_TAG, "mStoreName is equal to " + mStoreName);

                    validationMessage = "The Store Name is not correct. " +
                            "Please fix and try again. ";
                }

                String isitnull = flyerZipcode.getText().toString();

                // An empty zipcode is replaced by 999999, which is above 99999, so the range check
                // below reports it instead of the parse failing on empty text.
                if((isitnull == null) || (isitnull.length() == 0)){
                    isitnull = "999999";
                }

                zipcode = Long.valueOf(isitnull);

                // Accepts 9999 through 99999 inclusive; anything outside adds the zipcode message
                // to any store-name message already present.
                if( (zipcode<9999)||(zipcode>99999) ){
                    validationMessage = validationMessage + "The zipcode is not correct. " +
                            "Please fix and try again. ";
                }

                String pageCountText = flyerNoOfPages.getText().toString();

                Log.i(LOG_TAG, "isitnull is now equal to '" + pageCountText + "'");

                // An empty page count becomes 100, outside 1 to 30, so the range check below
                // reports it.
                if((pageCountText == null) || (pageCountText.length() == 0)){
                    Log.i(LOG_TAG, "1- inside the if isitnull statement.");
                    pageCount = 100;
                }else{
                    Log.i(LOG_TAG, "2- inside the if isitnull statement.");
                    pageCount = Integer.valueOf(pageCountText);
                }
                // The limit of 30 matches the 30 thumbnail views that retakePicture and
                // onActivityResult map page numbers to.
                if( (pageCount>30)||(pageCount<1) ){
                    validationMessage = validationMessage + "The Page Count must be between 1 and 30. " +
                            "Please fix and try again.  ";
                }

                Log.i(LOG_TAG, "Getting ready to start the camera. check the variables!! mStoreName=" + mStoreName + ", mStoreZipcode=" + zipcode + ", mPageCount=" + pageCount +
                        ", mYear=" + flyerYear  +", mMonth=" + flyerMonth  +", mDay= " + flyerDay );

                return validationMessage;
            }

            @Override
            public void onClick(View v)
            {
                // The inputs are only validated before the first picture is taken.
                if (pictureCount == 0){
                    Log.i(LOG_TAG, "First run of mAddFlyerPictures. Should only see this once.");
                    // The result is kept in validationError, so later clicks, which skip
                    // validation, still take the branch decided here.
                    validationError = validateInputs();

                }else{
                    Log.i(LOG_TAG, "Bypassed errors = setVariablesToValuesAndCheck in mAddFlyerPictures.");
                }

                //	If there were errors in the variables, the camera will not launch and the user will need to fix things.
                if(validationError == "")
                {

                    Log.i(LOG_TAG, "THERE WERE NO ERRORS. GOGOGO CAMERA!");
                    // pictureCount only reaches pageCount after every new page has been stored, so
                    // this click ends the activity instead of asking for another page.
                    if (pictureCount == pageCount)
                    {
                        Log.i(LOG_TAG, "all the pages have been imaged. Go back to the main - FINISH");

                        try
                        {
                            // Any exception from closing is printed, and the activity still
                            // finishes below.
                            sqlDatabaseHelper.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        AddFlyerActivity.this.finish();
                    }
                    else
                    { //	Should only get to this point if there are more flyers pictures to take or browse.

                        // The checkbox picks the source for each page: the chooser with request
                        // code 2, or the camera for a new page.
                        if(browseCheckBox.isChecked()){
                            openFileChooser();
                        }else {
                            // For a new page, launchCamera ignores the index passed;
                            // onActivityResult derives the page number again as pictureCount + 1,
                            // and the 0 marks this as not a retake.
                            launchCamera(pictureCount, 0);
                            Log.i(LOG_TAG, "The takePictures(pictureCount); just ran, pictureCount is " + pictureCount);
                        }
                    }
                }
                else
                {
                    // Shows all collected messages together, so the user can fix every field
                    // before the next try.
                    Toast.makeText(getApplicationContext(), validationError, Toast.LENGTH_LONG).show();
                }
            }
        });

//        Set up the date picker to default to today's date, unless onCreate restored one
        final Calendar c = Calendar.getInstance();
        // Year 0 is the field's default and is the only value treated as unset.
        if (flyerYear == 0) {
            flyerYear = c.get(Calendar.YEAR);
            flyerMonth = c.get(Calendar.MONTH);
            flyerDay = c.get(Calendar.DAY_OF_MONTH);
        }
        // display the current date (this method is below)
        updateDateDisplay();
    } // end SETUP LISTENERS METHOD

    /**
     * Looks up every view used by the listeners and the result handler; it must run after
     * setContentView, because findViewById searches the current layout.
     */
    private void bindViews(){
        flyerValidUntil = (TextView) findViewById(R.id.etFlyerValidUntil);
        flyerNoOfPages = (EditText) findViewById(R.id.etFlyerNumberOfPages);
        // hide the cursor for the valid until field
        flyerValidUntil.setKeyListener(null);
        // get the button view
        flyerValidUntilButton = (Button) findViewById(R.id.btnFlyerValidUntil);
        // Get a reference to the FlyerStoreName text edit view
        flyerStoreName = (EditText) findViewById(R.id.etFlyerStoreName);
        flyerZipcode = (EditText) findViewById(R.id.etFlyerZipcode);
        // get a reference to the pictures button
        addFlyerPictures = (Button) findViewById(R.id.btnAddFlyerPictures);
        browseCheckBox = (CheckBox) findViewById(R.id.checkBoxBrowseForImages);

        // get a reference to the help textview button
        iv_AddFlyerHelp = (TextView)findViewById(R.id.tv_AddFlyerHelp);
        FontApplier.applyFont(this, findViewById(R.id.tv_AddFlyerHelp), "fontawesome-webfont.ttf");

    }

    /**
     * Writes the chosen date into the valid-until field through the strSelectedDate format, as
     * month-day-year with the month made 1-based. Example: flyerMonth 2 and flyerDay 5 show as
     * "3-5-" then the year, unpadded, unlike the zero-padded date saved to the database.
     */
    private void updateDateDisplay() {

        // Calendar months are zero-based, so add 1 to the month for display.
        flyerValidUntil.setText(
                getString(R.string.strSelectedDate,
                        new StringBuilder().append(flyerMonth + 1)
                                .append("-").append(flyerDay).append("-")
                                .append(flyerYear).append(" "))

        );
        Log.i(LOG_TAG, "in the updateDisplay method. The date is " + flyerMonth + "/" + flyerDay + "/" + flyerYear);

    }

    /**
     * Returns the largest _ID in the external images table by sorting descending and reading the
     * first row, or 0 when the table is empty. Comparing the value taken before a capture with the
     * one taken after shows whether a new gallery row appeared.
     */
    private int getLastImageId() {

        final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

        final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";

        Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);

        int imageID = 0;
        if (imageCursor.moveToFirst())
        {
            imageID = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            String fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            Log.d(LOG_TAG, "getLastImageId::id " + imageID);
            Log.d(LOG_TAG, "getLastImageId::path " + fullPath);
        }
        imageCursor.close();

        return imageID;
    }

    //	onCreateDialogue used to create for date picker and could also be used for other things.
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, seeded with the current flyer date; any other id
        // returns null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, flyerYear,
                        flyerMonth, flyerDay);
        }
        return null;
    }

    //	This is waiting to see if a date was selected. Sets the new date to the current date when changed. Calls the updateDisplay method to set
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The month arrives zero-based, as in Calendar.MONTH, so it is stored unchanged, and
            // the display and database code add 1 themselves.
            flyerYear = year;
            flyerMonth = monthOfYear;
            flyerDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    /**
     * Shows a coach-mark image in a dialog with no title; a tap on the image area or outside the
     * dialog closes it.
     */
    public void showHelpDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the coach-mark layout visible over the
        // activity.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.activity_main_coach_mark);
        dialog.setCanceledOnTouchOutside(true);
        final View masterView = dialog.findViewById(R.id.activity_main_coach_mark_master_view);
        final ImageView imageView = (ImageView) masterView.findViewById(R.id.coach_mark_imageview);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.help2_view_downloaded_flyers));
        masterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

//    ################################  LAUNCH CAMERA ################################
    //	Deletes the image of the tapped page and launches the camera again to retake it.
    protected void retakePicture(int viewId)
    {
        // Stays 0 if the tapped view is not one of the page thumbnails.
        int thePicture = 0;
        Log.i(LOG_TAG, "Inside the retake pic method.");

//    Checks to see which picture has been selected, which allows the user to retake the tapped pic.

        switch (viewId)
        {
            // Each of the 30 thumbnail ids maps to its 1-based page number, which must equal the
            // pictureNumber onActivityResult used when it wrote that page.
            case R.id.ivFlyerImage1:
                Log.i(LOG_TAG, "2131558616, ivFlyerImage1 was the pressed button.");
                thePicture = 1;
                break;
            case R.id.ivFlyerImage2:
                Log.i(LOG_TAG, "2131558618, ivFlyerImage2 was the pressed button.");
                thePicture = 2;
                break;
            case R.id.ivFlyerImage3:
                Log.i(LOG_TAG, "2131558620, ivFlyerImage3 was the pressed button.");
                thePicture = 3;
                break;
            case R.id.ivFlyerImage4:
                Log.i(LOG_TAG, "2131558622, ivFlyerImage4 was the pressed button.");
                thePicture = 4;
                break;
            case R.id.ivFlyerImage5:
                Log.i(LOG_TAG, "2131558624, ivFlyerImage5 was the pressed button.");
                thePicture = 5;
                break;
            case R.id.ivFlyerImage6:
                Log.i(LOG_TAG, "2131558626, ivFlyerImage6 was the pressed button.");
                thePicture = 6;
                break;
            case R.id.ivFlyerImage7:
                Log.i(LOG_TAG, "2131558628, ivFlyerImage7 was the pressed button.");
                thePicture = 7;
                break;
            case R.id.ivFlyerImage8:
                Log.i(LOG_TAG, "2131558630, ivFlyerImage8 was the pressed button.");
                thePicture = 8;
                break;
            case R.id.ivFlyerImage9:
                Log.i(LOG_TAG, "2131558632, ivFlyerImage9 was the pressed button.");
                thePicture = 9;
                break;
            case R.id.ivFlyerImage10:
                Log.i(LOG_TAG, "2131558634, ivFlyerImage10 was the pressed button.");
                thePicture = 10;
                break;
            case R.id.ivFlyerImage11: thePicture = 11; break;
            case R.id.ivFlyerImage12: thePicture = 12; break;
            case R.id.ivFlyerImage13: thePicture = 13; break;
            case R.id.ivFlyerImage14: thePicture = 14; break;
            case R.id.ivFlyerImage15: thePicture = 15; break;
            case R.id.ivFlyerImage16: thePicture = 16; break;
            case R.id.ivFlyerImage17: thePicture = 17; break;
            case R.id.ivFlyerImage18: thePicture = 18; break;
            case R.id.ivFlyerImage19: thePicture = 19; break;
            case R.id.ivFlyerImage20: thePicture = 20; break;
            case R.id.ivFlyerImage21: thePicture = 21; break;
            case R.id.ivFlyerImage22: thePicture = 22; break;
            case R.id.ivFlyerImage23: thePicture = 23; break;
            case R.id.ivFlyerImage24: thePicture = 24; break;
            case R.id.ivFlyerImage25: thePicture = 25; break;
            case R.id.ivFlyerImage26: thePicture = 26; break;
            case R.id.ivFlyerImage27: thePicture = 27; break;
            case R.id.ivFlyerImage28: thePicture = 28; break;
            case R.id.ivFlyerImage29: thePicture = 29; break;
            case R.id.ivFlyerImage30: thePicture = 30; break;
        }

        Log.i(LOG_TAG, "We need to replace page number " + thePicture + " of the flyer " + mStoreName + ".");

        // Rebuilds the page path exactly as onActivityResult wrote it, with the zero-based month
        // unpadded; e.g. page 3 with flyerMonth 2 and flyerDay 5 ends in "-2-5/<store>/3.jpg". A
        // view that matches no case gives page 0.
        imagePath = localImageFolder + flyerYear + "-" + flyerMonth + "-" + flyerDay + "/" + mStoreName + "/" + thePicture + ".jpg";
        File fileToBeDeleted = new File(imagePath);

        // The delete must come first, because onActivityResult finishes the activity when the page
        // file still exists. Only the full-size file is removed; its thumbnail is overwritten when
        // the new result is saved.
        if (fileToBeDeleted.exists()) {
            try {
                fileToBeDeleted.delete();
                Log.i(LOG_TAG, "The file " + imagePath + "was just deleted.");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(LOG_TAG, "There was an ERROR trying to delete " + imagePath + ".");
                Log.i(LOG_TAG, "The error was " + e);
            }
        }

        // This line logs whether or not the file existed.
        Log.i(LOG_TAG, "The file, " + imagePath + " Did not exist, but you tried to delete it!");

        // Passing 1 makes launchCamera use request code 0 and set pictureNumber to this page.
        launchCamera(thePicture, 1);
    }
//	++++++++++++++++++++++++++++++++++++++++++
    //	A retake (retakeRequest != 0) uses request code 0, a normal capture request code 1.
    protected void launchCamera(int thePicture, int retakeRequest) {
        // The camera app writes its picture to the shared temp file; the Uri put under
        // EXTRA_OUTPUT replaces the string path put just before it under the same key.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFlyerTempFile(AddFlyerActivity.this)));
        cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.i(LOG_TAG, "Just after Intent cameraIntent = new Intent, The value of count is " + count + ", the value of internal is " + internalcount);

        // The newest gallery id is recorded right before launch and saved across recreation, so
        // after the result only an image newer than this is removed.
        lastImageIdAtLaunch = getLastImageId();
        if (retakeRequest == 0) {
            Log.i(LOG_TAG, "This is not a retake, proceed normally with image capture.");
            startActivityForResult(cameraIntent, 1);
            Log.i(LOG_TAG, "Just after startActivityForResult(cameraIntent, 2), The value of count is " + count + ", the value of internal is " + internalcount);
        } else {
            Log.i(LOG_TAG, "This is a retake. The image has already been deleted, set pictureNumber equal to the value passed by the retake method. pictureNumber is " + pictureNumber + " and thePicture is " + thePicture);
            // pictureNumber is set before the camera starts because onActivityResult leaves it
            // unchanged for a retake and writes to this page.
            pictureNumber = thePicture;
            startActivityForResult(cameraIntent, 0);
        }
    }

    //	++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // myBitmap stays null if decoding fails; the save block below then throws inside its try,
        // and that exception is printed.
        Bitmap myBitmap = null;
        Boolean useBrowseActivity = false;

        Log.i(LOG_TAG, "In onActivityResult, the requestCode = " + requestCode);
        // A retake comes back with request code 0 and is then handled like a normal capture.
        if (requestCode == 0) {
            // This flag also makes this result reuse pictureNumber and skip the database insert.
            isRetakeInProgress = true;
            requestCode = 1;
            Log.i(LOG_TAG, "XYZ - leaving pictureNumber alone, it's value is " + pictureNumber);
        }
        // Request code 2 is the file chooser. On success the picked content is decoded into
        // myBitmap and the code is rewritten to 1 so the shared save path runs. On a cancel or a
        // decode failure the code stays 2 and nothing is saved.
        if (requestCode == 2) {
            useBrowseActivity = true;
            // file selected result

            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                Log.d(LOG_TAG, "File Uri: " + selectedImage.toString());
                try {
                    Bitmap bitmap2 = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    Log.i(LOG_TAG, "Turning the uri into a bitmap " + bitmap2.toString());
                    myBitmap = bitmap2;
                    requestCode = 1;
                } catch (FileNotFoundException e) {
                    Log.d(LOG_TAG, "ERROR: " + e);
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d(LOG_TAG, "ERROR: " + e);
                    e.printStackTrace();
                }
            }
        }

        // Camera and chooser results both reach this block only with RESULT_OK; a cancelled camera
        // leaves every field and file unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {

            // Camera results are read back from the shared temp file; browsed results already hold
            // their bitmap.
            if (useBrowseActivity == false) {
                File imgFile = getFlyerTempFile(AddFlyerActivity.this);
                try
                {
                    myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(imgFile));

                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }

            // A new page takes the number after the pages already stored; e.g. pictureCount 2
            // gives page 3.
            if (isRetakeInProgress == false)
            {
                pictureNumber = pictureCount + 1;
                Log.i(LOG_TAG, "Was not a retake, adding 1 to pictureNumber, it's value is " + pictureNumber);
            }
            boolean success = false;
            // Pages live in localImageFolder + year-month-day/store, with the month zero-based and
            // nothing padded; mkdirs also creates missing parent folders.
            String folder = localImageFolder + flyerYear + "-" + flyerMonth + "-" + flyerDay + "/" + mStoreName;
            File newFolder = new File(folder);
            imagePath = localImageFolder + flyerYear + "-" + flyerMonth + "-" + flyerDay + "/" + mStoreName + "/" + pictureNumber + ".jpg";
            if (!newFolder.exists()) {
                success = newFolder.mkdirs();
                Log.d(LOG_TAG, "The folder did not exist, so it should have been created at " + folder);
            }
            // success stays false both when mkdirs fails and when the folder already existed, so
            // this log cannot tell those two cases apart.
            if (!success) {
                Log.i(LOG_TAG, newFolder + " Folder not created");
            } else {
                Log.i(LOG_TAG, newFolder + " Folder created successfully");
            }


            final File specificFile = new File(imagePath);
            // An existing page file means a flyer with the same store name and date was stored
            // before, so the whole activity ends rather than overwrite it. A retake passes this
            // check because retakePicture deleted the file first.
            if (specificFile.exists()){
                Toast.makeText(getApplicationContext(), "A flyer like that already exists. Edit the name or change the date!", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Log.i(LOG_TAG, "The image path should be " + imagePath);

            try
            {
                // An identity matrix, so the copy below keeps the source size and orientation.
                Matrix mat = new Matrix();
                int imageWidth = myBitmap.getWidth();
                int imageHeight = myBitmap.getHeight();
                Log.i(LOG_TAG, "BEFORE checking if we should rotate. XStart = 0, YStart = 0, Xend = 1000, Yend = 1000, imageWidth = "
                        + imageWidth + ", imageHeight = " + imageHeight);
                Log.i(LOG_TAG, "After checking if we should rotate. XStart = 0, YStart = 0, Xend = 1000, Yend = 1000, imageWidth = "
                        + imageWidth + ", imageHeight = " + imageHeight);
                Log.i(LOG_TAG, "Next - rotatedBitmap = ..." +
                        " crashes next, imageWidth = " + imageWidth + ", imageHeight = " + imageHeight +
                        ", imageWidth = " + imageWidth + ", imageWidth = " + imageWidth + ", imageWidth = " + imageWidth);

                System.gc();
                int rotatedBitmapW = myBitmap.getWidth();
                int rotatedBitmapH = myBitmap.getHeight();
                Log.i(LOG_TAG, "Next - rotatedBitmap = ..." +
                        " crashes next, imageWidth = " + rotatedBitmapW + ", imageHeight = " + rotatedBitmapH +
                        ", imageWidth = " + rotatedBitmapW + ", imageWidth = " + rotatedBitmapW + ", imageWidth = " + rotatedBitmapW);
                // With the identity matrix the result has the same width and height as myBitmap,
                // so rotatedBitmapW and rotatedBitmapH describe it too.
                Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, rotatedBitmapW, rotatedBitmapH, mat, true);
                System.gc();
                Log.i(LOG_TAG, "I should have just made a bitmap");

                Log.i(LOG_TAG, "Next - BitmapDrawable bmd = new BitmapDrawable(rotatedBitmap);");
                Log.i(LOG_TAG, "Next - FileOutputStream out = new FileOutputStream(imageFileName);");
                FileOutputStream out = new FileOutputStream(imagePath);
                Log.i(LOG_TAG, "Next - rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);");
                // The full page is written as a JPEG at quality 90.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // Remove the copy of the picture that the camera added to the gallery, if it added one.
                if(!browseCheckBox.isChecked()) {
                    int lastImageID = getLastImageId();
                    Log.i(LOG_TAG, "I am deleting " + lastImageID);
                    // Only an id greater than the one recorded at launch is deleted, so an empty
                    // gallery or an unchanged newest image leaves the gallery as it was.
                    if (lastImageID > lastImageIdAtLaunch) {
                        deleteImageById(lastImageID);
                    }
                }
                // make smaller image for use on flyer
                Log.i(LOG_TAG, "Lets make a thumbnail for easy browsing.");
                DisplayMetrics displaymetrics = new DisplayMetrics();
                // Thumbnail dimensions come from the screen size, not from the image.
                AddFlyerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                int screenWidth = displaymetrics.widthPixels;
                int screenHeight = displaymetrics.heightPixels;

                // Set Image Width
                int finalImageWidth = screenWidth / 2;
                // scale is the screen's height-to-width ratio, and finalImageHeight multiplies the
                // bitmap's own height by it. Example: a 720x1280 screen gives width 360 and scale
                // about 1.78, so a bitmap 3000 pixels high gives height 5333.
                float scale = (float) screenHeight / screenWidth;
                int finalImageHeight = (int) (rotatedBitmapH * scale);

                int imageMultiplier;
                // Wider screens start with a larger multiplier: 1 under 810 pixels, 2 under 1010,
                // otherwise 3; e.g. a 1080-wide screen starts at 3.
                if (screenWidth < 810) {
                    imageMultiplier = 1;
                } else if (screenWidth < 1010) {
                    imageMultiplier = 2;
                } else {
                    imageMultiplier = 3;
                }

                Log.i(LOG_TAG, "screenWidth = " + screenWidth + ", screenHeight = " + screenHeight + ", finalImageWidth = " +
                        finalImageWidth + ", finalImageHeight = " + finalImageHeight + ", scale = " + scale + ", imageHeight = " +
                        rotatedBitmapH + ", imageWidth = " + rotatedBitmapW + ", imageMultiplier = " + imageMultiplier);
//  finalImageWidth will be used to keep the size of the imgview under the screen width / 2
                if (rotatedBitmapW >= finalImageWidth) {
                    Log.i(LOG_TAG, "imageWidth >= finalImageWidth, setting imageMultiplier = 1");
                    // A bitmap at least half the screen wide resets the multiplier to 1, e.g. any
                    // image wider than 540 on a 1080-wide screen, so only narrow sources are
                    // enlarged.
                    imageMultiplier = 1;
                }


                Bitmap smallerFlyerImage;
                Bitmap otherSmallerFlyerImage;
                Log.i(LOG_TAG, "Creating smallerFlyerImage & otherSmallerFlyerImage");


                // Scales the whole bitmap to the computed size without keeping its aspect ratio;
                // in the 720-wide example the result is 360 by 5333.
                smallerFlyerImage = Bitmap.createScaledBitmap(rotatedBitmap, finalImageWidth * imageMultiplier, finalImageHeight * imageMultiplier, true);

                // A landscape source keeps the full scaled height. A portrait source is cut to a
                // square from its top-left corner, with the width used for both sides, e.g. 360 by
                // 360, or to the scaled height when that is shorter.
                if (rotatedBitmapH < rotatedBitmapW) {
                    otherSmallerFlyerImage = Bitmap.createBitmap(smallerFlyerImage, 0, 0, finalImageWidth * imageMultiplier, finalImageHeight * imageMultiplier);
                } else {
                    otherSmallerFlyerImage = Bitmap.createBitmap(smallerFlyerImage, 0, 0, finalImageWidth * imageMultiplier, Math.min(finalImageWidth, finalImageHeight) * imageMultiplier);
                }
                // The thumbnail path sits next to the page file with "-thumb" appended, so a
                // retake of the same page overwrites it in place.
                String smallerFlyerImageFilename = localImageFolder + flyerYear + "-" + flyerMonth + "-" + flyerDay + "/" + mStoreName + "/" + pictureNumber
                        + "-thumb" + ".jpg";


                FileOutputStream out2;
                // this is the path and name of the file that can be added to the database with other pic data.
                try
                {
                    // Only a path that cannot be opened is caught here; an IOException from close
                    // goes to the outer catch and skips the rest of this result.
                    out2 = new FileOutputStream(smallerFlyerImageFilename);

                    otherSmallerFlyerImage.compress(Bitmap.CompressFormat.JPEG, 90, out2);
                    out2.close();
                }
                catch (FileNotFoundException e)
                {
                    Log.e(LOG_TAG, e.toString());
                    e.printStackTrace();
                }
                Log.i(LOG_TAG, "The image was just written to " + smallerFlyerImageFilename);

                // A random UUID for the new row; the same value is passed in two argument
                // positions of insertFlyer.
                String rowId = UUID.randomUUID().toString();

                Log.i(LOG_TAG, "Just before the switch for pictureNumber, is now equal to " + pictureNumber);
                // Picks the page's thumbnail view and label by pictureNumber; a number outside 1
                // to 30 leaves the previous views in imgView and tv_picLable.
                switch (pictureNumber){
                    case 1:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage1);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage1);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 1, 2131558616, the pictureNumber is " + pictureNumber);
                        break;
                    case 2:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage2);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage2);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 2, 2131558618, the pictureNumber is " + pictureNumber);
                        break;
                    case 3:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage3);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage3);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 3, 2131558620, the pictureNumber is " + pictureNumber);
                        break;
                    case 4:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage4);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage4);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 4, 2131558622, the pictureNumber is " + pictureNumber);
                        break;
                    case 5:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage5);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage5);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 5, 2131558624, the pictureNumber is " + pictureNumber);
                        break;
                    case 6:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage6);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage6);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 6, 2131558626, the pictureNumber is " + pictureNumber);
                        break;
                    case 7:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage7);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage7);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 7, 2131558628, the pictureNumber is " + pictureNumber);
                        break;
                    case 8:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage8);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage8);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 8, 2131558630, the pictureNumber is " + pictureNumber);
                        break;
                    case 9:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage9);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage9);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 9, 2131558632, the pictureNumber is " + pictureNumber);
                        break;
                    case 10:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage10);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage10);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 10, 2131558634, the pictureNumber is " + pictureNumber);
                        break;
                    case 11:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage11);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage11);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 11, 2131558636, the pictureNumber is " + pictureNumber);
                        break;
                    case 12:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage12);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage12);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 12, 2131558638, the pictureNumber is " + pictureNumber);
                        break;
                    case 13:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage13);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage13);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 13, 2131558640, the pictureNumber is " + pictureNumber);
                        break;
                    case 14:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage14);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage14);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 14, 2131558642, the pictureNumber is " + pictureNumber);
                        break;
                    case 15:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage15);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage15);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 15, 2131558644, the pictureNumber is " + pictureNumber);
                        break;
                    case 16:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage16);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage16);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 16, 2131558646, the pictureNumber is " + pictureNumber);
                        break;
                    case 17:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage17);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage17);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 17, 2131558648, the pictureNumber is " + pictureNumber);
                        break;
                    case 18:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage18);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage18);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 18, 2131558650, the pictureNumber is " + pictureNumber);
                        break;
                    case 19:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage19);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage19);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 19, 2131558652, the pictureNumber is " + pictureNumber);
                        break;
                    case 20:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage20);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage20);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 20, 2131558654, the pictureNumber is " + pictureNumber);
                        break;
                    case 21:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage21);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage21);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 21, 2131558656, the pictureNumber is " + pictureNumber);
                        break;
                    case 22:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage22);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage22);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 22, 2131558658, the pictureNumber is " + pictureNumber);
                        break;
                    case 23:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage23);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage23);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 23, 2131558660, the pictureNumber is " + pictureNumber);
                        break;
                    case 24:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage24);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage24);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 24, 2131558662, the pictureNumber is " + pictureNumber);
                        break;
                    case 25:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage25);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage25);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 25, 2131558664, the pictureNumber is " + pictureNumber);
                        break;
                    case 26:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage26);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage26);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 26, 2131558666, the pictureNumber is " + pictureNumber);
                        break;
                    case 27:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage27);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage27);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 27, 2131558668, the pictureNumber is " + pictureNumber);
                        break;
                    case 28:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage28);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage28);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 28, 2131558670, the pictureNumber is " + pictureNumber);
                        break;
                    case 29:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage29);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage29);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 29, 2131558672, the pictureNumber is " + pictureNumber);
                        break;
                    case 30:
                        imgView = (ImageView) findViewById(R.id.ivFlyerImage30);
                        tv_picLable = (TextView) findViewById(R.id.tvFlyerImage30);
                        Log.i(LOG_TAG, "The ImageView that the pic is going to should be 30, 2131558674, the pictureNumber is " + pictureNumber);
                        break;
                }

                // A retake only shows the rewritten thumbnail again in that page's view; no row is
                // inserted and pictureCount does not change.
                if (isRetakeInProgress == true){
                    int inSampleSize = Utilities.calculateSampleSize(smallerFlyerImageFilename, this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inSampleSize = inSampleSize;
                    imgView.setImageBitmap(BitmapFactory.decodeFile(smallerFlyerImageFilename, options));
                }else {
                    Log.i(LOG_TAG, imagePath + "  was just written out");

//                    This is the code that writes to the sql tables and then has the image show up.

                    String mSqlDay = flyerDay < 10 ? "0" : "";
                    // Pads month and day to two digits. The month is compared with 9 because it is
                    // still zero-based: flyerMonth 8 prints as 09 and flyerMonth 9 as 10.
                    String mSqlMonth = flyerMonth < 9 ? "0" : "";
                    // The valid-until date as MM/dd/yyyy, as the imported flyers store it.
                    date = mSqlMonth + (flyerMonth + 1) + "/" + mSqlDay + flyerDay + "/" + flyerYear;
                    Log.i(LOG_TAG, "Getting ready write to SQL!!!. check the variables!! mStoreName=" + mStoreName + ", mStoreZipcode=" + zipcode + ", mPageCount="
                            + pageCount + ", pictureNumber=" + pictureNumber + ", mYear=" + flyerYear + ", mMonth=" + mSqlMonth + flyerMonth
                            + ", mDay= " + mSqlDay + flyerDay);

//        Before writing data to DB disable all the EditTexts
                    flyerZipcode.setEnabled(false);
                    flyerNoOfPages.setEnabled(false);
                    flyerStoreName.setEnabled(false);
                    flyerValidUntil.setEnabled(false);
                    // Locking the inputs keeps mStoreName, the date and pageCount fixed while the
                    // rest of the pages reuse them for the same folder.
                    browseCheckBox.setEnabled(false);

                    Log.i(LOG_TAG, "Just before SQL entry, mDate = " + date);
                    // Starts true and becomes false when insertFlyer returns -1 or anything in the
                    // block throws; only the message shown after this block depends on it.
                    boolean flyerAdded = true;
                    try
                    {
                        // A new database helper is opened and closed for each page.
                        PriceMatchDatabase flyerDatabase = new PriceMatchDatabase(this);
                        flyerDatabase.open();
                        flyerAdded = flyerDatabase.insertFlyer(mStoreName, "Iola, KS, UK!", pageCount, date, imagePath, pictureNumber, smallerFlyerImageFilename, rowId, "XXXXXXXXXXXXXXXXXX", rowId) != -1;
                        flyerDatabase.close();
                    }
                    catch (Exception e)
                    {
                        flyerAdded = false;
                    }
                    finally
                    {
                        // Increase the pictureCount to add specificity to the filename
                        pictureCount = pictureCount + 1;
                        // Because this runs in finally, the page count grows and the date button
                        // is locked even when the insert failed, so the next click moves on to the
                        // next page.
                        flyerValidUntilButton.setEnabled(false);

                        // The button label depends on how many pages remain: one left gives a
                        // last-page prompt, more than one names the next page, none gives the
                        // finish prompt. Example: pageCount 5 with pictureCount now 3 gives "Take
                        // image of page 4".
                        if((pageCount - pictureCount) == 1 ){
                            Log.i(LOG_TAG, "1 more picture! pictureCount is " + pictureCount);
                            // The tag holds the number of pages stored so far.
                            addFlyerPictures.setTag(pictureCount);
                            if(browseCheckBox.isChecked()) {
                                flyerButtonText = "Select last page image";
                            }else {
                                flyerButtonText = "Take last page image";
                            }
                            addFlyerPictures.setText(flyerButtonText);
                        }else if (pictureCount< pageCount){
                            addFlyerPictures.setTag(pictureCount);
                            if(browseCheckBox.isChecked()) {
                                flyerButtonText = "Select image of page ";
                            }else {
                                flyerButtonText = "Take image of page ";
                            }
                            addFlyerPictures.setText(flyerButtonText + (pictureCount+1));
                            Log.i(LOG_TAG, "The if statement, mPageCount is " +  pageCount + ", pictureCount is " + pictureCount);
                        } else {
                            Log.i(LOG_TAG, "The should have been the last one. pictureCount is " + pictureCount);
                            addFlyerPictures.setTag(pictureCount);
                            if(browseCheckBox.isChecked()) {
                                flyerButtonText = "Click to Finish";
                            }else {
                                flyerButtonText = "Click to Finish, click image to retake";
                            }
                            addFlyerPictures.setText(flyerButtonText);
                        }
                    }


                    // Show the page label and the thumbnail of the picture just taken.
                    Log.i(LOG_TAG, "I believe this is where the image should show up. Setting Text - Page should be " + pictureNumber);
                    tv_picLable.setText("Page " + pictureNumber);
                    Log.i(LOG_TAG, "Setting visibility of picture " + pictureNumber);
                    tv_picLable.setVisibility(1);


                    String filename = smallerFlyerImageFilename;
                    Log.i(LOG_TAG, "imgView.setImageBitmap(BitmapFactory..decodeFile(smallerFlyerImageFilename)); " + filename);
                    // The thumbnail is read back from disk with a sample size rather than reusing
                    // the bitmap in memory.
                    int inSampleSize2 = Utilities.calculateSampleSize(smallerFlyerImageFilename, this);
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options2.inSampleSize = inSampleSize2;
                    System.gc();
                    Runtime.getRuntime().gc();

                    imgView.setImageBitmap(BitmapFactory.decodeFile(filename,options2));
                    Log.i(LOG_TAG, "Setting visibility of imgView.setVisibility(1); " + pictureNumber);
                    imgView.setVisibility(1);

                    Log.i(LOG_TAG, "Setting the onClickListener of imgView " + pictureNumber);
                    // Each stored page's view gets its own listener, which reads pictureNumber,
                    // pageCount and isRetakeInProgress at tap time, not at the time the listener
                    // was set.
                    imgView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Log.i(LOG_TAG, "Picture number " + v.toString() + " was pressed. ");
                            // Before the last page is stored, pictureNumber differs from
                            // pageCount, so a tap only shows a hint in camera mode. After the last
                            // page or any retake, a tap in camera mode retakes the tapped page;
                            // browse mode never retakes.
                            if (pictureNumber != pageCount && !isRetakeInProgress) {
                                if ((isRetakeInProgress == false) && (browseCheckBox.isChecked() == false)){
                                    Toast.makeText(getApplicationContext(), "You will be able to retake pics after all are taken.", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if (browseCheckBox.isChecked() == false) {
                                    Log.i(LOG_TAG, "That was all the pictures. Enable the buttons to retake bad pics.");
                                    retakePicture(v.getId());
                                }
                            }

                        }

                    });
//                    If the photo was successfully added, log the success, else tell the user.
                    if (flyerAdded){
                        Log.i(LOG_TAG, "No errors, the image was added");
                    }else{
                        Toast.makeText(getApplicationContext(), "Page " + pictureNumber + " could not be stored in the database.", Toast.LENGTH_LONG).show();
                    }

                }
            }catch(Exception e){
                // Any failure while saving, such as a null bitmap or an I/O error, is printed and
                // the result is dropped; steps that already ran, such as writing the page file,
                // are not undone.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: restore fields, set the layout, load preferences (which replace the
        // restored folders), bind views, then wire listeners, which set a default date only when
        // none was restored.
        super.onCreate(savedInstanceState);
        // Restore the state when the activity is recreated, e.g. after the screen is rotated.
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState; isRetakeInProgress and
            // validationError are not saved, so they return to their defaults.
            imagePath = savedInstanceState.getString("imageFileName");
            mStoreName = savedInstanceState.getString("mStoreName");
            homeFolder = savedInstanceState.getString("homeFolder");
            Log.i(LOG_TAG, "in savedInstanceState, homeFolder is " + homeFolder);
            localImageFolder = savedInstanceState.getString("localImageFolder");
            count = savedInstanceState.getInt("count");
            internalcount = savedInstanceState.getInt("internalcount");
            flyerYear = savedInstanceState.getInt("mYear");
            flyerMonth = savedInstanceState.getInt("mMonth");
            flyerDay = savedInstanceState.getInt("mDay");
            zipcode = savedInstanceState.getLong("mStoreZipcode");
            pageCount = savedInstanceState.getInt("mPageCount");
            // A restored pictureCount above 0 also means the next click skips validation.
            pictureCount = savedInstanceState.getInt("pictureCount");
            flyerButtonText = savedInstanceState.getString("flyerButtonText");
            isRetake = savedInstanceState.getInt("isRetake");
            pictureNumber = savedInstanceState.getInt("pictureNumber");
            // Restoring this value lets the gallery check still work when the activity was
            // recreated while the camera was open.
            lastImageIdAtLaunch = savedInstanceState.getInt("lastImageIdAtLaunch");

            Log.i(LOG_TAG, "In the savedInstantState if statement, mStoreName = " + mStoreName);
        }
        Log.i(LOG_TAG, "," +
                " Just stared the AddFlyerActivity.");
        setContentView(R.layout.add_flyer);

        loadPreferences();

        bindViews();
        setupListeners();

    } // end ONCREATE method

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves every field onCreate reads back, under the same keys; the page path is stored
        // under "imageFileName".
        outState.putString("imageFileName",imagePath);
        outState.putInt("count", count);
        outState.putInt("internalcount", internalcount);

        outState.putInt("mYear", flyerYear);
        outState.putInt("mMonth", flyerMonth);
        outState.putInt("mDay", flyerDay);
        outState.putString("mStoreName", mStoreName);
        outState.putString("homeFolder", homeFolder);
        outState.putString("localImageFolder", localImageFolder);
        outState.putLong("mStoreZipcode", zipcode);
        outState.putInt("mPageCount", pageCount);
        outState.putInt("pictureCount", pictureCount);
        outState.putString("flyerButtonText", flyerButtonText);
        outState.putInt("isRetake", isRetake);
        outState.putInt("pictureNumber", pictureNumber);
        outState.putInt("lastImageIdAtLaunch", lastImageIdAtLaunch);

        Log.i(LOG_TAG, "In the super.onSaveInstanceState(ourState) statement, mStoreName = " + mStoreName);
        // super is called after the custom keys are added, and the framework saves the view state
        // into the same bundle.
        super.onSaveInstanceState(outState);
    }

}

package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Background task that looks up each requested shared item code in Parse and downloads every page
 * image of the matching flyer into the local image folder. It records each page in the local
 * database and shows a dialog while it runs. Fields are written on the worker thread and read by
 * the progress and result callbacks.
 */
public class FlyerDownloadTask extends AsyncTask<String, Integer, String> {

    private Activity activity;
    SharedPreferences preferences;
    boolean downloadFailed = false; //set when a page could not be downloaded
    private ProgressDialog progressDialog; //this shows a progress bar
    private String initialPage = "1";
    /**
     * Starts at "10" so onPreExecute has a dialog maximum before any flyer is read. Each page's
     * PageCount then replaces it.
     */
    private String pageCount = "10";
    /**
     * Starts empty so updateProgress shows "Beginning Download..." until the first page has been
     * read.
     */
    private String storeName = ""; //these store the value coming in from Parse
    private String storeZipCode;
    private String storeSerialNumber;
    private String flyerSerialNumber;
    private String storeLocationInfo;
    private String expiryDate;
    private String imagePath;
    private String sharedItemCode;

    private String sharedItems;

    private String currentSharedItem;

    public FlyerDownloadTask(Context context){
        // The context must be an Activity; any other Context throws ClassCastException here.
        this.activity = (Activity) context;  //cast the context as an activity.

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Runs on the background thread and always returns null. Outcome is reported only through
     * downloadFailed and storeName.
     */
    protected String downloadFlyer(String... sharedItemCodes) {

        // The saved folder path is joined directly to the dated subfolders, so it needs a trailing
        // separator.
        String localImageFolderPath = preferences.getString("localImageFolder", "false");

        // Get each flyer's info using the shared item codes, then download every page of it.
        for (String requestedSharedItem : sharedItemCodes) {


            //build a query to find the flyer for this shared item code.
            ParseQuery<FlyerObject> queryFlyerObject = ParseQuery.getQuery(FlyerObject.class);
            // When several flyers match, the serial numbers of the last one in the list are the
            // ones used below.
            queryFlyerObject.whereEqualTo("SharedItems", requestedSharedItem);
            List<FlyerObject> flyerObjectList = null;

            try {
                flyerObjectList = queryFlyerObject.find();
            } catch (ParseException e) {
                e.printStackTrace();
                downloadFailed = true;
                // As with the page query below, this stops all remaining shared item codes.
                break;
            }

            if (flyerObjectList.size() != 0) {
                int numberOfFlyers = flyerObjectList.size();

                for (FlyerObject flyer : flyerObjectList) {

                    //set the flyer serial number, store serial number and shared items
                    flyerSerialNumber = flyer.getString("FlyerSerialNumber");
                    storeSerialNumber = flyer.getString("StoreSerialNumber");
                    sharedItems = flyer.getString("SharedItems");

                }

            } else {
                // No flyer has this code: it is reported as failed, and the serial numbers of an
                // earlier code are not used for it.
                downloadFailed = true;
                continue;
            }

            //query all the pages of that flyer
            ParseQuery<FlyerObject> query = ParseQuery.getQuery(FlyerObject.class);
            // Both serial numbers together select every page record of one flyer.
            query.whereEqualTo("FlyerSerialNumber", flyerSerialNumber);
            query.whereEqualTo("StoreSerialNumber", storeSerialNumber);

            // pageNumber comes from this order, not from the record, so s3ImagePath values must
            // sort in page order as plain strings.
            query.orderByAscending("s3ImagePath"); //sort the pages by image path

            //capture the current one to use to update the progress dialog
            currentSharedItem = requestedSharedItem;

            try {

            List<FlyerObject> flyers = query.find();

            if (flyers.size() != 0) {
                int numberOfFlyers = flyers.size(); //store the total number of pages


                    int pageNumber = 1;

                    for (FlyerObject flyer : flyers) { //each result is one page of the flyer

                        // Published before the page is fetched, so the dialog names the page being
                        // downloaded.
                        publishProgress(pageNumber);

                        storeName = flyer.getString("StoreName");
                        storeZipCode = flyer.getString("StoreZipCode");
                        storeSerialNumber = flyer.getString("StoreSerialNumber");
                        flyerSerialNumber = flyer.getString("FlyerSerialNumber");
                        sharedItemCode = flyer.getString("SharedItems");
                        storeLocationInfo = flyer.getString("StoreLocationInfo");
                        expiryDate = flyer.getString("ExpiryDate");
                        imagePath = flyer.getString("s3ImagePath");
                        // PageCount must hold a decimal integer; Integer.valueOf throws
                        // NumberFormatException otherwise.
                        pageCount = flyer.getString("PageCount");

                        // ExpiryDate is read as month/day/year. For example, "9/5/2016" becomes
                        // validUntil "2016-09-05".
                        String[] splitDate = expiryDate.split("/"); //returns [10, 09, 2016]
                        String flyerMonth = splitDate[0];
                        String flyerDay = splitDate[1];
                        String flyerYear = splitDate[2];
                        //a leading zero is added to the month and day if they are single digits.
                        if (flyerMonth.length() == 1) {
                            if (Integer.valueOf(flyerMonth) < 10) {
                                flyerMonth = "0" + flyerMonth;
                            }

                        }

                        if (flyerDay.length() == 1) {

                            if (Integer.valueOf(flyerDay) < 10) {
                                flyerDay = "0" + flyerDay;
                            }

                        }

                        // Year first with padded month and day, so date folders sort by date.
                        String validUntil = flyerYear + "-" + flyerMonth + "-" + flyerDay;

                        //PageCount is saved as a string so we have to turn it into an integer.
                        int countPages = Integer.valueOf(pageCount);

                        // Only the part before the first "-" names the folder; "abc-7" gives
                        // "abc/".
                        String[] sharedItemsArray = sharedItems.split("-");
                        String sharedItemsSection = sharedItemsArray[0] + "/";
                        String storeNameSection = storeName + "/";
                        String expiryDateSection = validUntil + "/";

                        String[] flyerImageArray = new String[countPages];

                        // For example, a folder prefix plus "2016-09-05/abc/Foods/" yields the
                        // page directory.
                        String fullFilePathDirectory = localImageFolderPath + expiryDateSection + sharedItemsSection + storeNameSection;
                        String fileNamePrefix = "0";

                        // Pages 1 to 9 get a leading zero ("03.jpg") so names sort in page order
                        // up to page 99.
                        if (pageNumber > 9) {

                            fileNamePrefix = "";

                        }

                        String imageFileName = fileNamePrefix + pageNumber + ".jpg";
                        String fullFilePathIncludingFilename = fullFilePathDirectory + imageFileName;

                        // Store name and shared item code come from the server and may contain
                        // ".." segments. This keeps every write inside the image folder.
                        if (!isWithinImageFolder(localImageFolderPath, fullFilePathDirectory)) {

                            // break leaves only the page loop; the next shared item code is still
                            // processed.
                            downloadFailed = true;

                            break;

                        }

                        // The folder is prepared once per flyer, at page 1.
                        if (pageNumber == 1) {

                            // Create the path directories for images to live in.
                            File localFolder = new File(fullFilePathDirectory);
                            // mkdirs returns false when the folder already exists. In that case it
                            // goes to Utilities.deleteRecursive and, if that succeeds, is created
                            // again.
                            Boolean success = localFolder.mkdirs();

                            if (!success) {

                                success = Utilities.deleteRecursive(localFolder);

                                if (success) {

                                    success = localFolder.mkdirs();

                                }

                                if (!success) {

                                    downloadFailed = true;

                                    break;

                                }

                            }

                        }

                        final URL url;
                        try {
                            url = new URL(imagePath);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            downloadFailed = true;
                            Log.i("PMH_LOG", "Just errored out after Checking the URL....");


                            break;
                        }

                        try {

                            final InputStream input;
                            try {
                                input = url.openStream();
                            } catch (Exception e) {
                                e.printStackTrace();
                                downloadFailed = true;
                                Log.i("PMH_LOG", "Just errored out after checking the input stream.");


                                break;
                            }

                            OutputStream output;
                            try {
                                output = new FileOutputStream(new File(fullFilePathIncludingFilename));
                            } catch (Exception e) {
                                e.printStackTrace();
                                downloadFailed = true;
                                input.close();

                                break;
                            }

                            try {
                                final byte[] buffer = new byte[2048];

                                // read returns -1 at end of stream; a zero-length read just loops.
                                for (int length; (length = input.read(buffer, 0, buffer.length)) >= 0; ) {
                                    output.write(buffer, 0, length);
                                }
                            } finally {
                                // Closes the file and the input stream even when a read or write
                                // throws, before the IOException reaches the outer catch.
                                output.close();
                                input.close();
                            }

                            PriceMatchDatabase db = new PriceMatchDatabase(activity.getApplicationContext());

                            db.open();

                            // A page already recorded for this flyer is not inserted again; only
                            // its image file is rewritten.
                            Boolean flyerCheck = db.flyerExistsForPage(flyerSerialNumber, pageNumber);

                            String friendlyName = db.getStoreFriendlyName(db.getStoreSerialBySharedItems(sharedItemCode));

                            // The page image doubles as its own icon.
                            String icon = fullFilePathIncludingFilename;

                            if (flyerCheck == false) {

                                db.insertFlyer(storeName, friendlyName, Integer.valueOf(pageCount), expiryDate, fullFilePathIncludingFilename, pageNumber, icon, flyerSerialNumber, storeSerialNumber, sharedItemCode);

                            }

                            db.close(); // close the db

                            //if the pageNumber is one, we create a blank .nomedia file
                            //so the images dont show up in the normal users photo gallery.
                            if (pageNumber == 1) {

                                Log.i("PMH_LOG", "This is page 1, lets add the .nomedia file.");

                                // write blank .nomedia file in the image folder directory.
                                File nomediaFile = new File(fullFilePathDirectory + ".nomedia"); //make a file for wherever this directory is.
                                boolean success = false;
                                try {
                                    // ".nomedia" makes the Android media scanner skip this folder.
                                    // createNewFile returns false if it already exists, which is
                                    // only logged.
                                    success = nomediaFile.createNewFile();
                                } catch (IOException e) {
                                    System.out.println("Error while creating empty file: " + e);
                                }
                                if (success) {
                                    System.out.println("Created empty file: " + nomediaFile.getPath());
                                } else {
                                    System.out.println("Failed to create empty file: " + nomediaFile.getPath());
                                }

                            }

                            // Advances only after a page is fully saved, so numbering stays in
                            // step with the files written.
                            pageNumber = pageNumber + 1; //move on to the next page.

                        } catch (IOException e) {
                            e.printStackTrace();
                            downloadFailed = true;
                            Log.i("PMH_LOG", "Just errored out after checking the input stream.");
                            break;
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                downloadFailed = true;
                Log.i("PMH_LOG", "Just errored out after trying to get parse data.");
                // Unlike the page errors, this stops all remaining shared item codes.
                break;
            }
        }

        return null;
    }

    //checks that a directory built from the image folder prefix resolves to a folder below it
    private static boolean isWithinImageFolder(String folderPrefix, String directory) {
        try {
            // Appending "x" and taking the parent treats the prefix as a directory: "/a/b/" gives
            // "/a/b", while "/a/bc" gives "/a". Canonical paths resolve ".." and links on both
            // sides before comparing.
            File base = new File(folderPrefix + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator keeps "/a/b" from matching a sibling such as "/a/bc".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(directory).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Runs on the UI thread. If updateProgress already dismissed the dialog, no toast appears
     * here.
     */
    protected void showResult(String result) {

        super.onPostExecute(result);

        if (progressDialog != null && progressDialog.isShowing()) { //close it when done
            progressDialog.dismiss();

            if(downloadFailed){

                Toast.makeText(activity.getApplicationContext(), "I could not download that flyer. Do you already have it?.", Toast.LENGTH_SHORT).show();

            }else {

                Toast.makeText(activity.getApplicationContext(), "Downloaded the flyer for " + storeName, Toast.LENGTH_SHORT).show();

            }

        }

    }

    //this updates the progress bar as each progress is loaded
    //when we call publish progress, on progress update is automatically called and we allow it to mutate.
    protected void updateProgress(Integer... values) {

        // If an earlier page failed, the dialog is closed here on the UI thread.
        if (downloadFailed){

            Toast.makeText(activity.getApplicationContext(), "I can't download that flyer. Do you already have it?.", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

        }

        // The maximum follows the PageCount of the most recently read page.
        progressDialog.setMax(Integer.valueOf(pageCount));
        progressDialog.setProgress(values[0]);

        if (storeName.isEmpty()) {

            Log.i("PMH_LOG", "The storeName is empty.");

            progressDialog.setMessage("Beginning Download...");
            progressDialog.setCancelable(false);

        } else {

            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading the current flyer for " + storeName + " page " + values[0] + ".");
        }

    }

    //download the flyers for the given shared item codes in the background
    @Override
    protected String doInBackground(String... params) {
        // Each parameter is one shared item code.
        return downloadFlyer(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Setting the options on the progress dialog.
        progressDialog = new ProgressDialog(activity);
        // A spinner ignores max and progress, so only the message shows the page number.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(Integer.valueOf(pageCount));
        progressDialog.setTitle("Downloading Grocery Flyers");
        // Not cancelable, so the dialog stays until the task finishes or a failure dismisses it.
        progressDialog.setCancelable(false); //true allows the user to cancel
        progressDialog.setMessage("");
        progressDialog.show();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}

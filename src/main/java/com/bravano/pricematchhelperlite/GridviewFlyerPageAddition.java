/*
 * Builds a flyer as an ordered set of page images, stored as zero-padded numbered JPEG files in a
 * cache folder under the storage folder read from preferences. Pages come from the camera or a
 * file chooser: onActivityResult rotates each by its EXIF orientation, writes it as the next
 * numbered file and rebuilds the grid from disk. Dragging a tile renames files so that disk order
 * follows grid order, and in delete mode a tap removes a page and renames the later files down one
 * number. imagePaths, filled by loadImagesFromCache, maps each grid position to its file. The
 * finish button renames the cache folder to the Import folder and hands that path to ImportFlyers.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.animoto.android.views.DraggableGridView;
import com.animoto.android.views.OnRearrangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

public class GridviewFlyerPageAddition extends Activity {
	static Random random = new Random();
	DraggableGridView gridView;
	Button cameraButton;
	Button fileSystemButton;
    Button finishButton;
    Button fullscreenButton;
    SharedPreferences prefs;
    Context context;
    /**
     * Request code for the camera capture. The file chooser uses the literal 2, and
     * onActivityResult tells the two apart by these values.
     */
    private final int CAMERA_CAPTURE = 1;
	/**
	 * Static because the static nextPageNumber reads it. It is set in onCreate, so it must not be
	 * used before then.
	 */
	static String cacheFolder;
	String importFolder;
	String imageFolder;
	String prefsFolder;
	/**
	 * True means a tap opens the page full size, and false means a tap deletes it. The fullscreen
	 * button flips it.
	 */
	Boolean viewMode = true;
	/**
	 * Absolute path of each page in sorted file-name order, so that index i matches grid child i
	 * right after a load. It is rebuilt on every load or refresh.
	 */
	String[] imagePaths;

	/**
	 * Path that the camera app was asked to write the photo to. It is set by createImageUri before
	 * the camera starts and is kept in the saved state.
	 */
	private String imgPath;

    /**
     * Shows a help dialog with no title bar and a transparent background, holding a coach-mark
     * image. The dialog closes on a tap on its content view or on a tap outside it.
     */
    public void showHelpDialog()
	{
    	final Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.activity_main_coach_mark);

		dialog.setCanceledOnTouchOutside(true);
		View v = dialog.findViewById(R.id.activity_main_coach_mark_master_view);
		ImageView iv = (ImageView) v.findViewById(R.id.coach_mark_imageview);
		iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.help2_view_downloaded_flyers));

		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	context = this;
    	// The camera may outlive this activity; its photo path comes back with the saved state.
    	if (savedInstanceState != null) {
    		imgPath = savedInstanceState.getString("imgPath");
    	}
    	Log.i("PMH_LOG","Just opened the GridviewFlyerPageAddition Activity!");
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	prefsFolder = prefs.getString("localStorageFolder", "false");
    	imageFolder = prefs.getString("localImageFolder","false");
    	// Paths are joined by plain string concatenation, so the stored localStorageFolder value
    	// must end with a path separator for these to be subfolders of it.
    	importFolder = prefsFolder + "Import/";
    	cacheFolder = prefsFolder + "cache/";
    	Log.i("PMH_LOG","prefsFolder = " + prefsFolder + ", and imageFolder = " + imageFolder +", and importFolder = " + importFolder);
    	// The cache folder is created up front so that the listing here and the file count in
    	// nextPageNumber have a directory to read.
    	File cacheFolderFile = new File(cacheFolder);
    	if(!cacheFolderFile.isDirectory())
    	{
    		cacheFolderFile.mkdirs();
    	}
    	
        this.setContentView(R.layout.grid_view_flyer_page);
        
        gridView = (DraggableGridView)findViewById(R.id.draggablegridview);
    	cameraButton = (Button) findViewById(R.id.dgv_button_camera_action);
    	fileSystemButton = (Button) findViewById(R.id.dgv_button_filesystem_action);
    	finishButton = (Button) findViewById(R.id.dgv_button_finish); 
    	fullscreenButton = (Button) findViewById(R.id.dgv_button_view_image_fullscreen); 
    	// Listeners are attached before the first load, and the grid view must already be found by
    	// then.
    	setupListeners();
    	loadImagesFromCache();
       }
    /**
     * Lists the cache folder, sorts the names, decodes each file as a reduced thumbnail and
     * appends an ImageView to the grid, while rebuilding imagePaths in the same order. It does not
     * clear existing views, so refreshGrid removes them first. When the listing is null (no
     * readable folder), imagePaths is left as it was.
     */
    void  loadImagesFromCache()
    {
    	  String tempImageLocation = cacheFolder;
    	  Log.i("PMH_LOG","tempImageLocation = " + tempImageLocation);
    	  File someDir = new File(tempImageLocation);
    	  String[] someFiles = someDir.list();
    	  ImageView iv;
    	  if (someFiles != null)
    	  {
    		  // File names come from nextPageNumber and are zero-padded to two digits, so string
    		  // order equals page order for numbers below 100 (for example "02.jpg" sorts before
    		  // "10.jpg").
    		  Arrays.sort(someFiles);
    		  int sampleSize = 1;
    		  imagePaths = new String[someFiles.length];
    		  for(int i = 0; i<someFiles.length; i++)
    		  {
    			  Log.i("PMH_LOG","someFiles[" + i +"] is equal to " +someFiles[i]);
    			  // The sample size is four times the value Utilities.calculateSampleSize returns
    			  // for the file. A return of 2 gives 8, so the decoder keeps about every eighth
    			  // pixel along each side, which is enough for a grid tile.
    			  sampleSize = 4 * Utilities.calculateSampleSize(tempImageLocation + someFiles[i], context );
	    	      BitmapFactory.Options options = new BitmapFactory.Options();
	    		  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    		  options.inSampleSize = sampleSize;
	    		  iv = new ImageView(this);
		    	  Bitmap photo = BitmapFactory.decodeFile(tempImageLocation + someFiles[i], options) ;
		    	  final String currentImageLocation = tempImageLocation + someFiles[i];
		    	  imagePaths[i] = currentImageLocation;
		    	  iv.setImageBitmap(photo);
		    	  gridView.addView(iv);
	    	  }
    	  }
    	  String content = "The array someFiles[] contains... " +  Arrays.toString(someFiles);
    	  Log.i("PMH_LOG",content);
    }
    private void setupListeners()
    {
    	// Renames files so that the order on disk matches the new grid order. The dragged file is
    	// parked as temp.jpg in imageFolder, the files in between each shift one slot toward
    	// oldIndex, and the parked file then takes the newIndex slot. imagePaths keeps the same
    	// names, because only the contents behind each name move.
    	gridView.setOnRearrangeListener(new OnRearrangeListener()
        {
        	@Override
        	public void onRearrange(final int oldIndex,final int newIndex)
        	{
        		Log.i("PMH_LOG","oldIndex = " +oldIndex + ", newIndex = "+ newIndex);
        		String text = "Moving page " + (oldIndex +1) + " to page "+(newIndex +1);
        		 Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
                 toast.show();
        		String temporaryPath = imageFolder + "temp.jpg";
        		
        		File oldFile,temporaryFile, nextFile;
        		
        		// Forward move, with oldIndex 1 and newIndex 3: 02 goes to temp, 03 to 02, 04 to
        		// 03, then temp to 04. The loop must run from low to high so that each target name
        		// has already been freed.
        		if(oldIndex < newIndex)
        		{
        			// subtract 1 from each index's image number: if the index is 6, it will be renamed to 5.
        			oldFile = new File(imagePaths[oldIndex]);
        			temporaryFile =  new File(temporaryPath); 
        			oldFile.renameTo(temporaryFile);
        			nextFile = new File(imagePaths[oldIndex + 1]);
        			for(int tempIndex = oldIndex; tempIndex < newIndex; tempIndex++)
        			{
        				Log.i("PMH_LOG","Renaming file " + imagePaths[tempIndex + 1] + " to " + imagePaths[tempIndex]);
        				nextFile = new File(imagePaths[tempIndex + 1]);
        				nextFile.renameTo(new File(imagePaths[tempIndex]));
        			}
        			Log.i("PMH_LOG","I will now rename the file " + temporaryPath + " to " + imagePaths[oldIndex]);
        			temporaryFile.renameTo(new File(imagePaths[newIndex]));
        		}
        		else
        		{
        			// add 1 to each index's image number: if the index is 2, it will be renamed to 3.
        			oldFile = new File(imagePaths[oldIndex]);
        			temporaryFile =  new File(temporaryPath); 
        			oldFile.renameTo(temporaryFile);
        			for(int tempIndex = oldIndex; tempIndex > newIndex; tempIndex--)
        			{
        				Log.i("PMH_LOG","Renaming file " + imagePaths[tempIndex -1] + " to " + imagePaths[tempIndex]);
            			nextFile = new File(imagePaths[tempIndex - 1]);
        				nextFile.renameTo(new File(imagePaths[tempIndex]));
        			}

        			Log.i("PMH_LOG","Renaming LAST file " + temporaryPath+ " to " + imagePaths[newIndex]);
        			temporaryFile.renameTo(new File(imagePaths[newIndex]));
        		}
        	}
        });
    	
    	// Uses the grid index as an index into imagePaths, which relies on the grid and the array
    	// having been loaded together.
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		public void onItemClick(AdapterView<?> parent, View itemView, int index,long id)
    		{
    			if(viewMode)
    			{
	    			// View mode passes the page's file path to ViewFullSizeImage under the extra
	    			// key "currentImageLocation".
	    			Intent viewFullSizeImage = new Intent(context, ViewFullSizeImage.class);
	    			Log.i("PMH_LOG","arg1 = " + itemView.toString() +", arg3 = " +id + ", index = " + index);
	    			
	    			final String currentImageLocation = imagePaths[index];
	    			Log.i("PMH_LOG","currentImageLocation = " +currentImageLocation);
	
	    	        viewFullSizeImage.putExtra("currentImageLocation", currentImageLocation);
	    	        
	    	        startActivity(viewFullSizeImage);
    			}
    			else
    			{//delete the file
    				
    				File fileToDelete = new File(imagePaths[index]);
    				
    					 boolean deleted = false;

    						try {
    							// File.delete reports failure through its boolean result. The
    							// catch only covers exceptions such as a security refusal.
    							deleted = fileToDelete.delete();
    						} catch (Exception ex) {
    							ex.printStackTrace();
    						}
    					  
    					  
    					  Log.i("PMH_LOG",
    							  "Was the deletion of " + imagePaths[index] + " successful? -> " + deleted);

    				// The later pages move down one name, so the names stay 01..NN in order. The
    				// grid is then rebuilt from disk, so the views and imagePaths match the files
    				// that are left.
    				for (int i = index + 1; i < imagePaths.length; i++) {
    					// Example: deleting index 1 of four pages renames 03 to 02 and 04 to 03,
    					// which leaves 01 to 03. The loop must run upward so that each target name
    					// has already been freed.
    					new File(imagePaths[i]).renameTo(new File(imagePaths[i - 1]));
    				}
    				String[] oldList = new String[gridView.getChildCount()];
    				final int len = oldList.length;
    				for(int i =0; i <len; i++)
    				{
    					oldList[i] = gridView.getChildAt(i).toString();
    				}

    				// Refreshing rebuilds imagePaths from the files that are left, so the array
    				// becomes one entry shorter.
    				refreshGrid();
    				
    						String string = "Page number " + (index +1) + " was deleted.";

    						Toast toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
    						toast.show();
    			}
    				
    	}});
    	// Asks a camera app to write a full-size photo to the file Uri from createImageUri.
    	// createImageUri also stores the path in imgPath, which onActivityResult reads when
    	// request code CAMERA_CAPTURE returns.
    	cameraButton.setOnClickListener(new View.OnClickListener(){

    		public void onClick(View v) 
    		{
    			Log.i("PMH_LOG", "Is there a rear facing camera?");
    			Log.i("PMH_LOG",  "The answer is " + getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA));
    			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    			cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri());
    	        startActivityForResult(cameraIntent, CAMERA_CAPTURE);
    		}
    	});
    	fileSystemButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) 
    		{
    		    // Accepts any MIME type through an openable content picker. The result comes back
    		    // with request code 2. ActivityNotFoundException means no app handles the request,
    		    // and the user is told to install a file manager.
    		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
    		    intent.setType("*/*"); 
    		    intent.addCategory(Intent.CATEGORY_OPENABLE);

    		    try 
    		    {
    		        startActivityForResult(
    		                Intent.createChooser(intent, "Select a File to Upload"),
    		                2);
    		    } catch (ActivityNotFoundException ex) 
    		    {
    		        Toast toast2 = Toast.makeText(getApplicationContext(), "Please install a File Manager.", Toast.LENGTH_LONG);
	                toast2.show();
    		    }
	        }
	    });
    	fullscreenButton.setOnClickListener(new View.OnClickListener(){
    		
    		
    		public void onClick(View v)
    		{
    			// Only the label and its colour show the current mode: black for view and red for
    			// delete.
    			viewMode = !viewMode;
    			if(viewMode)
    			{
    				fullscreenButton.setText("-View Mode-");
    				fullscreenButton.setTextColor(Color.parseColor("#000000"));
    			}
    			else
    			{
    				fullscreenButton.setText("Delete Mode");
    				Toast toast3 = Toast.makeText(getApplicationContext(), "Delete Mode Entered.", Toast.LENGTH_SHORT);
	                toast3.show();
    				fullscreenButton.setTextColor(Color.parseColor("#FF0000"));
    			}
    			Log.i("PMH_LOG","the btnViewImage was selected. fullScreenImageViewing is now " + viewMode);
    		}});
    	// Moves the finished pages to the Import folder, then starts ImportFlyers with that
    	// folder's path and closes this activity.
    	finishButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) 
            {
        		File dir = new File(importFolder);
        		File cacheDir = new File(cacheFolder);

				try {
					// Removes the old Import folder so that the cache folder can take its name.
					// File.delete only removes a directory that is empty.
					dir.delete();
				} catch (Exception ex) {
						ex.printStackTrace();
					Log.i("PMH_LOG", ex.toString());
					}
        		try
        		{
        			// After this rename the cache folder no longer exists under its old name. The
        			// next onCreate recreates it empty.
        			cacheDir.renameTo(dir);
        			
    			} 
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
        		Intent ImportFlyer = new Intent(context, ImportFlyers.class);
        		ImportFlyer.putExtra("importFolder", importFolder);
	            Log.i("PMH_LOG", "Starting the Import Activity");
	            startActivity(ImportFlyer);
        		System.gc();
	            finish();
        	}            	
        });
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pending camera path so that onCreate can restore it if the activity is
        // recreated while the camera app is open.
        outState.putString("imgPath", imgPath);
        super.onSaveInstanceState(outState);
    }
    public String getImgPath(){
        return imgPath;
    }

    /**
     * Names the target file "image" plus the current time in milliseconds, with a .png suffix, in
     * the DCIM folder of external storage. The absolute path is recorded in imgPath and a file Uri
     * for it is returned for EXTRA_OUTPUT.
     */
    public Uri createImageUri() {
        File image = new File(Environment.getExternalStorageDirectory()
        + "/DCIM/", "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(image);
        this.imgPath = image.getAbsolutePath();
        imgPath = this.imgPath;
        Log.i("PMH_LOG", "RIGHT HERE ALEX!!!");
        Log.i("PMH_LOG", "file = "+image.toString());
        Log.i("PMH_LOG", "imgUri = "+imgUri.toString());
        Log.i("PMH_LOG", "this.imgPath = "+this.imgPath.toString());
        Log.i("PMH_LOG", "imgPath = "+imgPath);
        return imgUri;
   }

	/**
	 * Counts every entry in the cache folder and adds one, so 0 files gives "01", 8 gives "09" and
	 * 9 gives "10". Any file in the folder counts, not only pages.
	 */
	private static String nextPageNumber()
	{
		// counts the files in the cacheFolder and returns the next number, zero-padded to two digits
		File dir = new File(cacheFolder);
		Integer nextNumber =  dir.listFiles().length +1;
		Log.i("PMH_LOG","There are " +   (nextNumber -1) +" in the cache folder. The next  number will be " + nextNumber);
		if(nextNumber < 10)
		{
			String string = "0" + nextNumber.toString();
			return string;
		}
		else
		{
			return nextNumber.toString();
		}
	}
    protected void refreshGrid()
	{
		// All views are removed first, because loadImagesFromCache only appends.
		gridView.removeAllViews();
		loadImagesFromCache();
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Reuses the main menu and hides the bulk-delete, exit and settings entries, which have no
        // use on this screen.
        MenuItem item_bomb = menu.findItem(R.id.action_delete_all_flyers);
        item_bomb.setVisible(false);
        MenuItem item_clean = menu.findItem(R.id.action_delete_all_items);
        item_clean.setVisible(false);
    	MenuItem item_exit = menu.findItem(R.id.action_exit);
    	item_exit.setVisible(false);
        MenuItem item = menu.findItem(R.id.action_delete_all_items);
        item.setVisible(false);
        item = menu.findItem(R.id.action_delete_all_expired_items_flyers);
        item.setVisible(false);
        item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
        Log.i("PMH_LOG"," Just inflated the main menu.");
        return true;
    }
	/**
	 * Reads the EXIF orientation tag from a file-system path, using 1 (normal) when the tag is
	 * missing. It maps 6 to 90, 3 to 180 and 8 to 270 degrees, and maps every other value,
	 * including flipped orientations, to 0. An IOException while reading also gives 0.
	 */
	public static int getImageRotation(final String imageFile) 
	{
		int exif = 0;
	    try 
	   {
	        File file = new File(imageFile);

	        ExifInterface exifReader = new ExifInterface(file.getAbsolutePath());
	        exif = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	        Log.i("PMH_LOG","orientation = " +exif);
	   } 
	   catch (IOException e) 
	   {
	             e.printStackTrace();
	             return 0;
	   }

	        if (exif == 0) 
	        {
	            Log.i("PMH_LOG","orientation = 0 (1 is normal), which means we didn't receive EXIF data.My phone does this, so by default lets rotate 90 degrees.");
	            Log.i("PMH_LOG", "Rotating the image by 90 due to my Samsung phone.");
	            return 0;
	        } 
	        else if (exif == ExifInterface.ORIENTATION_NORMAL) 
	        { //1
	            Log.i("PMH_LOG", "Rotating the image by 90 due to my Samsung phone.");
	            return 0;
	        } 
	        else if (exif == ExifInterface.ORIENTATION_ROTATE_90) 
	        { //6
	            Log.i("PMH_LOG", "Rotating the image by 90");
	            return 90;
	        } 
	        else if(exif == ExifInterface.ORIENTATION_ROTATE_180) 
	        {// 3
		       Log.i("PMH_LOG","Rotating the image by 180");
	            return 180;
	        } 
	        else if(exif == ExifInterface.ORIENTATION_ROTATE_270) //8
	        {
	        	Log.i("PMH_LOG","Rotating the image by 270");
	        	return 270;// rotate 270 degrees
	        }
	        else
	        {
	        	return 0;
	        }
	    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Bitmap photo = null;
    	String nextFileName = null;
    	// The name is worked out before the request code is checked. With three pages already
    	// cached, this gives cacheFolder plus "04.jpg".
    	nextFileName = cacheFolder + nextPageNumber() +".jpg";
		Log.i("PMH_LOG","The next filename and path will be " + nextFileName);
    	Log.i("PMH_LOG","imgPath = "+imgPath);
        Log.i("PMH_LOG","In onActivityResult, the requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Request code CAMERA_CAPTURE (1) is the camera capture and 2 is the file chooser started
        // below.
        if (requestCode == CAMERA_CAPTURE) {
        	
    		Log.i("PMH_LOG","QMT - The request code was CAMERA_CAPTURE");
    		String imagePath;
    		Uri imageUri = null;
        	imagePath = getImgPath();
        	Log.i("PMH_LOG","The image path should be " + imagePath);
        	if (resultCode == RESULT_OK)
        	{
                    imageUri = Uri.parse(imagePath);
        	if(imageUri.equals(null))
        	{
        		
        	}
        	else
        	{
        		Log.i("PMH_LOG","imageUri = "+ imageUri.toString());
        		Uri cameraFileUri = Uri.parse("file://"+imageUri);
            	photo = null;
    				try {
    					photo = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraFileUri);
    				} catch (FileNotFoundException e) {
    					e.printStackTrace();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
                	}

            // If the photo could not be loaded, the activity closes instead of writing a page.
            if(photo == null)
            {
                Log.e("PMH_LOG","The bitmap was null. I don't know how that happened, but it shouldn't! Lets end this now.");
                finish();
                return;
            }
        	Bitmap bmRotated = null;
            try
            {
            Log.i("PMH_LOG","RIGHT HERE -> File Uri: " + imageUri.toString());
            Matrix rotate90Matrix = new Matrix();

            int rotateDeg = getImageRotation(imageUri.toString());

            rotate90Matrix.postRotate(rotateDeg);

            System.gc();
            Runtime.getRuntime().gc();
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            Utilities.getUsedMemory();
            // Rotates the photo by the EXIF angle, with filtering. When no transform is needed,
            // Bitmap.createBitmap can return the source bitmap itself.
            bmRotated = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), rotate90Matrix, true);
            // Frees the full-size camera bitmap. For a 0-degree rotation this can also be
            // bmRotated, which is why the recycled check below decodes the file again.
            Utilities.recycleBitmap(photo);
        	final FileOutputStream out = new FileOutputStream(nextFileName);
            if(bmRotated.isRecycled())
            {
               	Log.i("PMH_LOG", "THE ROTATEDBITMAP WAS RECYCLED, recreate it from the path ("+ imageUri.toString() +" ) perhaps?");
               	bmRotated = BitmapFactory.decodeFile(imageUri.toString());
            }
            // Writes the page as JPEG at quality 90 under the next numbered name, whatever the
            // source format.
            bmRotated.compress(Bitmap.CompressFormat.JPEG,90, out);
            out.close();
            }
            catch(IOException e2)
            {
            	Log.d("PMH_LOG", "ERROR: " + e2);
            	e2.printStackTrace();
            	Utilities.recycleBitmap(bmRotated);
            	
            	Uri.parse("file://"+imageUri);
                // On a write failure, the photo the camera app wrote is removed from the DCIM
                // folder.
                File fileUri = new File(imageUri.toString());// Uri returned by the camera
                boolean deleted = false;

    			try {
    				deleted = fileUri.delete();
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		 
    				if(deleted)
    				{
    					Log.i("PMH_LOG", "Just deleted the file from the gallery, at " + imageUri.toString());
    				}
    				else
    				{
    					Log.i("PMH_LOG", "The deletion of the file from the gallery, at " + imageUri.toString() +" FAILED!");
    				}
            }
        	}
        }
        else if (requestCode == 2) 
        {
        	Log.i("PMH_LOG","QMT - The request code was FILE_SELECT_CODE");
        	if(resultCode == RESULT_OK)
        	{
        		Bitmap bitmapTemp;
      		    Uri uri = null;
          // Get the Uri of the selected file 
      		        uri = data.getData();
          Log.i("PMH_LOG", "File Uri: " + uri.toString());
          try 
          {
        	  Matrix rotate90Matrix = new Matrix(); 
        	  bitmapTemp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        	  Log.i("PMH_LOG","Turning the uri into a bitmap " +bitmapTemp.toString());
			  // The rotation is read from the Uri's path component, which getImageRotation treats
			  // as a file-system path.
			  int rotateDeg = getImageRotation(uri.getPath());
			  rotate90Matrix.postRotate(rotateDeg);
			  // The rotated bitmap replaces the decoded one, and it is then saved as JPEG at
			  // quality 90 under the next numbered name.
			  bitmapTemp = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight(), rotate90Matrix, true);
			  final FileOutputStream out = new FileOutputStream(nextFileName);
              bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 90, out);
              out.close();

          } 
          catch (FileNotFoundException e) 
          {
              Log.d("PMH_LOG", "ERROR: " + e);
              e.printStackTrace();
          } 
          catch (IOException e) 
          {
              Log.d("PMH_LOG", "ERROR: " + e);
              e.printStackTrace();
          }
        	}
        	
        }

        // Runs for either request code when the result is RESULT_OK, and decodes the newly written
        // file at ten times the computed sample size.
        if(resultCode == RESULT_OK)
    	{
                int sampleSize = 10 * Utilities.calculateSampleSize(nextFileName,this );
    	      BitmapFactory.Options options = new BitmapFactory.Options();
    		  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    		  options.inSampleSize = sampleSize;

    	      photo = BitmapFactory.decodeFile(nextFileName, options) ;
    	      Log.i("PMH_LOG", "photo = "+photo.toString());

    	      final ImageView iv = new ImageView(this);
    	      iv.setImageBitmap(photo);
    	      gridView.addView(iv);
    	      // refreshGrid clears the view just added and reloads every file from disk, so the
    	      // grid and imagePaths both include the new page in sorted order.
    	      refreshGrid();
    	}
    	
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
    	boolean itemSelected = true;
    	switch (item.getItemId()){
    	 case R.id.action_screen_help:	
    	 showHelpDialog();
	     break;
    	case R.id.action_video_help:
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/CHANNEL_ID/videos"));
        	startActivity(browserIntent);
        	break;
		case R.id.action_about:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
    		startActivity(aboutIntent);
        break;
      default: 
      itemSelected = super.onOptionsItemSelected(item);
      break;
    	}
        return itemSelected;
    }
}

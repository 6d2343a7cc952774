/*
 * Shows an image file full screen and lets the user pan it with one finger and pinch-zoom it with
 * two, by editing a Matrix that is applied to the ImageView after every touch event. onCreate
 * reads the path from the "currentImageLocation" extra and falls back to a fixed missing-image
 * path when that file does not exist. It then decodes the file with a sample size from Utilities
 * and finishes the activity if decoding fails. onTouch keeps state across events: a mode, a matrix
 * snapshot taken when a gesture starts, the start point, the midpoint, the starting finger
 * distance and a counter that tells a tap from a drag or a pinch. The options menu hides several
 * shared entries and handles the help and about items.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

public class ViewFullSizeImage extends Activity implements View.OnTouchListener {

    ImageView backgroundImageView;
    private Bitmap backgroundImage;
    private int imageWidth;
    private int imageHeight;
    String imageLocation;

    /**
     * imageMatrix is the live transform. savedMatrix is the snapshot taken on the first or second
     * finger down, and each move rebuilds imageMatrix from it, so changes do not compound from one
     * event to the next.
     */
    Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();

    PointF startPoint = new PointF(); // The 'first finger' that will be placed down on the screen.
    PointF midPoint = new PointF(); // The midpoint between the two fingers while zooming.
    float oldDistance = 1f; //The initial distance between those two fingers
    
    /**
     * 1 is set on ACTION_DOWN (drag), 2 on a second finger that is more than 10 px away (zoom),
     * and 0 on any finger going up.
     */
    int mode = 0; // will indicate the moving, zooming, or idle position of the image
    
    /**
     * DOWN adds 1 and each drag MOVE adds 1, while a second finger sets it to 100. ACTION_UP
     * treats the gesture as a tap only while it is below 4.
     */
    private int touchCount = 0;
    
    /**
     * Tap position in bitmap coordinates multiplied by 1.5, set only on a tap inside the image.
     */
    int realX;
    int realY;
    
    float screenHeight;
    float screenWidth;
    
	/**
	 * Needs at least two pointers.
	 */
	private void calculateMidPoint(PointF point, MotionEvent event) {
		// Averages pointers 0 and 1; for example (100,200) and (300,400) give (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	private void logMotionEvent(MotionEvent event){
		
		// Indexed by the masked action code.
		String[] names = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
		"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		// Masking drops the pointer-index bits, so a second finger going down gives 5
		// (POINTER_DOWN).
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if ( actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
					// The shift leaves the index of the pointer that went down or up.
					sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
					sb.append(")" );
		}
		sb.append("[" );
		for ( int i = 0 ; i < event.getPointerCount(); i++) {
			sb.append("#" ).append(i);
			sb.append("(pid " ).append(event.getPointerId(i));
			sb.append(")=" ).append((int) event.getX(i));
			sb.append("," ).append((int) event.getY(i));
			if ( i + 1 < event.getPointerCount())
				sb.append(";" );
			}
		sb.append("]" );
		Log.d( "PMH_LOG" , sb.toString());
	    }
		
	
	 /**
	  * Straight-line distance between pointers 0 and 1; dx 30 and dy 40 give 50. It serves both as
	  * the zoom baseline and as the current distance.
	  */
	 private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	    }
    
	 /**
	  * Shows a help image in an untitled, transparent dialog that a tap on the image or outside
	  * the dialog dismisses.
	  */
	 public void showCoachMark() {
			 final Dialog dialog = new Dialog(this);
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			 dialog.setContentView(R.layout.activity_main_coach_mark);
			 dialog.setCanceledOnTouchOutside(true);
			 
			 View master_view = dialog.findViewById(R.id.activity_main_coach_mark_master_view);
			 ImageView coach_mark_imageview = (ImageView) master_view.findViewById(R.id.coach_mark_imageview);
			 Bitmap coach_mark_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.help2_view_downloaded_flyers);
			 coach_mark_imageview.setImageBitmap(coach_mark_bitmap);
			    
			 master_view.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 	dialog.dismiss();
					 }

				});
			 dialog.show();
		 }
	 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_full_size_image);
        
        Intent intent = getIntent();
        imageLocation = intent.getStringExtra("currentImageLocation");

        backgroundImageView = (ImageView) findViewById(R.id.vfs_iv_BackgroundImageView);
        
        Log.i("PMH_LOG", "Setting the image. currentImageLocation is " + imageLocation);
        if(!(new File(imageLocation).exists())){
        	imageLocation = "/mnt/sdcard/PriceMatchHelper/images/missing_image.png";
        }
        
        // Used as inSampleSize below; 2, for example, decodes a bitmap half as wide and half as
        // tall.
        int sampleSize = Utilities.calculateSampleSize(imageLocation, this);
        
    	BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options();
    	bmFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	bmFactoryOptions.inSampleSize = sampleSize;
        backgroundImage = BitmapFactory.decodeFile(imageLocation, bmFactoryOptions);
        // decodeFile returns null when it cannot decode the file, so the method returns at once
        // and nothing below touches a missing bitmap.
        if(backgroundImage == null){
        	Log.i("PMH_LOG", "backgroundImage was null. exiting this activity. backgroundImage = " + backgroundImage);
        	finish();
        	return;
        }
    	
        imageWidth = backgroundImage.getWidth();
        imageHeight = backgroundImage.getHeight();


        backgroundImageView.setImageBitmap(backgroundImage);
               
        Display display = getWindowManager().getDefaultDisplay(); 
            
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        
        // Zoom the image a little bit to start with.
        Matrix loadingMatrix = new Matrix();
        // The larger ratio makes the image cover the screen in both directions. A 540x1200 image
        // on a 1080x1920 screen gives max(1.6, 2) = 2, so the image becomes 1080x2400 and
        // overflows the height.
        float scale = Math.max(screenHeight / imageHeight, screenWidth / imageWidth);
        loadingMatrix.postScale(scale, scale);
        backgroundImageView.setImageMatrix(loadingMatrix);
            
        
        RectF firstRect = new RectF(0f, 0f, (float)imageWidth, (float)imageHeight);
        RectF finalRect = new RectF(0f, 0f, screenWidth, screenHeight);
            
            
        Log.i("PMH_LOG", "firstRect is " + firstRect.toString() + ", and finalRect is " + finalRect.toString() + ", and imageSizeX is " + imageWidth + ", and imageSizeY is " + imageHeight + ", and screenWidth is " + screenWidth + ", and screenHeight is " + screenHeight);
            
        	imageMatrix.setRectToRect(firstRect, finalRect, Matrix.ScaleToFit.START);
        	// imageMatrix ends up equal to loadingMatrix, so the first drag or pinch starts from
        	// the transform the view already shows.
        	imageMatrix.set(loadingMatrix);
	    	
           // Registered only after the bitmap and matrices are ready.
           backgroundImageView.setOnTouchListener(this); 
           
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The main menu is shared with other screens; these entries are hidden on this one.
		menu.findItem(R.id.action_delete_all_flyers).setVisible(false);
		menu.findItem(R.id.action_delete_all_items).setVisible(false);
		menu.findItem(R.id.action_exit).setVisible(false);
		menu.findItem(R.id.action_delete_all_expired_items_flyers).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		
		Log.i("PMH_LOG", " Just inflated the main menu.");
		
		return true;
	}
    
    @Override
    protected void onDestroy() {
    	System.gc();
        Runtime.getRuntime().gc();
    	super.onDestroy();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; anything else goes to super.
		boolean isSuperReturn = true;
		Intent intent;
		switch (item.getItemId()) {

			case R.id.action_video_help:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/videos"));
                startActivity(intent);
				break;
				
			case R.id.action_screen_help:
				showCoachMark();
				break;
				
			case R.id.action_about:
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;


		
		default:
			isSuperReturn = super.onOptionsItemSelected(item);
			break;

		}

		return isSuperReturn;
	}
    
    @Override
    protected void onPause() {
    	System.gc();
        Runtime.getRuntime().gc();
    	super.onPause();
    }




	
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		ImageView view = (ImageView) v;
		logMotionEvent(motionEvent);
	    // Masking makes second-finger events match POINTER_DOWN and POINTER_UP.
	    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK){
	    case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			startPoint.set(motionEvent.getX(), motionEvent.getY());
			Log.d("PMH_LOG", "mode=DRAG" );
			touchCount++;
			mode = 1;
			break;
	    case MotionEvent.ACTION_UP:
	    	Log.d("PMH_LOG", "SELECT is equal to " + touchCount);
			// One DOWN plus up to two MOVE events still count as a tap; any pinch has pushed the
			// count to 100.
			if(touchCount < 4){
				float values[] = new float[9];
				imageMatrix.getValues(values);
				
				// Undoes the matrix translation and scale to map the touch onto bitmap pixels. A
				// touch at x 500 with translation -100 and scale 2 gives 300. Only scale and
				// translation are ever applied to this matrix, so no other terms are needed.
				float relativeX = (motionEvent.getX() - values[Matrix.MTRANS_X]) /values[Matrix.MSCALE_X];
				float relativeY = (motionEvent.getY() - values[Matrix.MTRANS_Y]) /values[Matrix.MSCALE_Y];
				
				Log.i("PMH_LOG", "relativeX is " + relativeX + " and relativeY is " + relativeY);

				// Truncates toward zero after scaling, so a relativeX of 300 gives 450.
				realX = (int) (1.5 * relativeX);
				
				realY = (int) (1.5 * relativeY);
				
				String someSortOfError = "none";
				
				Log.i("PMH_LOG", "   realX = " + realX + "   realY = " 
				+ realY + "   imageSizeX = " + imageWidth + "   imageSizeY = " + imageHeight 
				+ "   relativeX = " + relativeX + "   relativeY = " + relativeY);
				
				// Rejects a point left of or above the image, or one past the bitmap's width or
				// height.
				if(realX < 0 || realY < 0){
					someSortOfError = "You selected outside the image. Try again";
				}else if (relativeX > imageWidth || relativeY > imageHeight ){
					someSortOfError = "You selected outside the image. Try again";
				}
			    
				if(someSortOfError == "none"){
			        String currentlySelected =  "You selected! X=" + realX + ", Y=" + realY;
				}
			}
			
			// Reset on every UP so the next gesture counts from zero.
			touchCount = 0;
			
			Log.i("PMH_LOG", "The amount of movement was " + Integer.toString(motionEvent.getHistorySize()));
			Log.d("PMH_LOG", "oldDist=" + oldDistance);
			//break here, but no break on purpose.
	    case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			Log.d("PMH_LOG", "mode=NONE" );
			break;
			
	    case MotionEvent.ACTION_MOVE:
			if(mode == 1)
			{
				touchCount++;
				// Rebuilding from the snapshot makes the shift the total offset from startPoint: a
				// start at x 100 and a current x of 160 move the image 60 px.
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y); //create the transformation in the matrix of points
				break;
			}
			else if(mode == 2)
			{
				// Keeps the final UP from being read as a tap.
				touchCount = 100;
				// pinch zooming
				float newDistance = spacing(motionEvent);
				Log.d("PMH_LOG", "newDist=" + newDistance);
				// Only distances above 10 px update the zoom. The scale is relative to the start
				// of the pinch, so 200 over a baseline of 100 zooms 2x about the midpoint.
				if (newDistance > 10f)
				{
					imageMatrix.set(savedMatrix);
					float scale = newDistance / oldDistance; // use the distance between the first and second finger in order to establish a "scale"
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y); // this will transform the matrix
				}
				
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			touchCount = 100;
			oldDistance = spacing(motionEvent);
			Log.d("PMH_LOG", "oldDist=" + oldDistance);
			// When the fingers are 10 px apart or closer, the mode is left unchanged and zoom does
			// not start.
			if (oldDistance > 10f)
			{
				savedMatrix.set(imageMatrix); //creates a saved matrix in case the user is in the middle of zooming (pinching).
				calculateMidPoint(midPoint, motionEvent); //Calculates the "midPoint" between the two fingers.
				mode = 2; //Remember this action by putting mode equal to 2.
				Log.d("PMH_LOG", "mode=ZOOM" );
			}
			break;
		}
		// Applied on every event, including those that left the matrix unchanged.
		view.setImageMatrix(imageMatrix); //Apply the matrix calculated above to the view.
	    
	    return true; //indicate event was handled
	}

}

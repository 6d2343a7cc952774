/*
 * Flyer page viewer. It reads the store name, the flyer serial, the starting page (as a String)
 * and the page count from the launching intent. It then asks PriceMatchDatabase for that page's
 * row id and image path and decodes the file into the image view. The previous and next buttons
 * ask the database for the neighbouring page path and wrap the page number the same way. Lifting a
 * finger on the image maps the point through the inverse image matrix into percent coordinates and
 * passes them, with the page's row id and path, to AddItemToDatabase. The connection opened in
 * onCreate is closed in onDestroy.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one page of a stored flyer, pages through it, and opens a tapped point of the page in
 * AddItemToDatabase.
 */
public class SelectItemsFromFlyers extends Activity implements View.OnClickListener, View.OnTouchListener {

	private PriceMatchDatabase database;
	private ImageView flyerImageView;
	private TextView pageText;
	/**
	 * The serial shared by every page of one flyer; together with pageNumber it picks a single
	 * page row.
	 */
	private String flyerSerialNumber;
	/**
	 * Path of the page now on screen, passed on unchanged when a tap opens AddItemToDatabase.
	 */
	private String flyerImagePath;
	/**
	 * One-based page number, always kept between 1 and totalPages by the wrapping in onClick.
	 */
	private int pageNumber;
	private int totalPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_items_from_flyers);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("flyerStoreName"));
		flyerSerialNumber = extras.getString("randomUUIDStringForSerialNumber");
		// The page number arrives as a String extra, unlike the int page count, so parseInt throws
		// if the extra is missing or not numeric.
		pageNumber = Integer.parseInt(extras.getString("flyerPageNumber"));
		totalPages = extras.getInt("flyerTotalPages");

		flyerImageView = (ImageView) findViewById(R.id.selectItemsFlyerImage);
		pageText = (TextView) findViewById(R.id.selectItemsPageText);
		flyerImageView.setOnTouchListener(this);
		findViewById(R.id.selectItemsPreviousButton).setOnClickListener(this);
		findViewById(R.id.selectItemsNextButton).setOnClickListener(this);

		database = new PriceMatchDatabase(this).open();
		// findFlyerId returns a number that getFlyerStoragePath takes as a String; the same id is
		// later sent as a long extra.
		showPage(database.getFlyerStoragePath(String.valueOf(database.findFlyerId(flyerSerialNumber, pageNumber))));
	}

	private void showPage(String path) {
		flyerImagePath = path;
		// BitmapFactory.decodeFile returns null for a file it cannot read, which leaves the view
		// without a drawable; onTouch checks for that case.
		flyerImageView.setImageBitmap(BitmapFactory.decodeFile(path));
		pageText.setText(pageNumber + " / " + totalPages);
	}

	// The page number wraps the same way the database's page paths do.
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selectItemsNextButton) {
			// The neighbouring path is fetched with the old page number before the number changes.
			// Next from 3 of 3 wraps to 1, and previous from 1 of 3 wraps to 3.
			String path = database.getNextPagePath(flyerSerialNumber, pageNumber, totalPages);
			pageNumber = pageNumber == totalPages ? 1 : pageNumber + 1;
			showPage(path);
		} else {
			String path = database.getPreviousPagePath(flyerSerialNumber, pageNumber, totalPages);
			pageNumber = pageNumber == 1 ? totalPages : pageNumber - 1;
			showPage(path);
		}
	}

	/**
	 * A tap names its point in percent of the page image, "xXy", as Utilities.saveCroppedImage
	 * reads it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Drawable page = flyerImageView.getDrawable();
		// Only ACTION_UP acts, so one tap starts at most one screen. Returning true for every
		// event, including ACTION_DOWN, keeps the view receiving the rest of the gesture.
		if (event.getAction() != MotionEvent.ACTION_UP || page == null) {
			return true;
		}
		float[] point = { event.getX(), event.getY() };
		Matrix viewToImage = new Matrix();
		// The image matrix maps bitmap pixels to view coordinates (scale and offset), so its
		// inverse turns the touch point into bitmap pixels.
		flyerImageView.getImageMatrix().invert(viewToImage);
		viewToImage.mapPoints(point);
		// The point becomes a percent of the drawable's intrinsic size; on a 600 px wide page, a
		// point mapped to x=150 gives 25.
		int x = Math.round(100 * point[0] / page.getIntrinsicWidth());
		int y = Math.round(100 * point[1] / page.getIntrinsicHeight());
		// Taps on the empty margin around a fitted image map outside 0..100 and are ignored.
		if (x < 0 || x > 100 || y < 0 || y > 100) {
			return true;
		}
		Intent intent = new Intent(this, AddItemToDatabase.class);
		// The page's row id is looked up again for the page now shown and sent as a long extra.
		intent.putExtra("idDB", (long) database.findFlyerId(flyerSerialNumber, pageNumber));
		intent.putExtra("flyerImageLocation", flyerImagePath);
		intent.putExtra("selectedXYLocation", x + "X" + y);
		startActivity(intent);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the connection opened in onCreate once the screen is gone.
		database.close();
	}
}

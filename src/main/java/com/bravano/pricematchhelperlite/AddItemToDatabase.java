/*
 * Shows one flyer page image, taking a flyer ID, image path and selected position from the
 * launching intent on first creation or from the saved state when recreated. onSaveInstanceState
 * writes the same three keys back, so the restore branch finds them. The page is decoded from the
 * path and fitted into the ImageView with a scaling matrix.
 */
package com.bravano.pricematchhelperlite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

// Displays the selected flyer page image.

public class AddItemToDatabase extends Activity {

	private Bundle extras;
	private Long flyerId;
	private String flyerImagePath;
	private String selectedLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_items_to_database);

		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			if (extras == null) {
				flyerId = null;
				flyerImagePath = null;
				selectedLocation = null;
			} else {
				// Bundle.getLong gives 0 when the key is absent.
				flyerId = extras.getLong("idDB");
				flyerImagePath = extras.getString("flyerImageLocation");
				selectedLocation = extras.getString("selectedXYLocation");
			}
		} else {
			// getSerializable gives null for a missing key.
			flyerId = (Long) savedInstanceState.getSerializable("idDB");
			flyerImagePath = (String) savedInstanceState
					.getSerializable("flyerImageLocation");
			selectedLocation = (String) savedInstanceState
					.getSerializable("selectedXYLocation");
		}

		Bitmap bitmap = BitmapFactory.decodeFile(flyerImagePath);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);

		// Load the flyer page into the ImageView for viewing.
		ImageView flyerImageView = (ImageView) findViewById(R.id.bgAddItemsToDatabaseInternal);

		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		// Scale the bitmap to fit the view, centered.
		Matrix matrix = flyerImageView.getImageMatrix();
		RectF drawableRect = new RectF(0, 0, imgWidth, imgHeight);
		RectF viewRect = new RectF(0, 0, flyerImageView.getWidth(),
				flyerImageView.getHeight());
		// CENTER keeps the aspect ratio and centres the result; a 1000 by 2000 image in a 500 by
		// 500 view scales by 0.25 to 250 by 500, offset 125 pixels from each side.
		matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
		flyerImageView.setImageMatrix(matrix);

		flyerImageView.setImageDrawable(drawable);

	}

	// Keeps the values for a recreated activity, for example after a rotation.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys as the intent extras, so onCreate's restore branch reads these values
		// back.
		outState.putSerializable("idDB", flyerId);
		outState.putSerializable("flyerImageLocation", flyerImagePath);
		outState.putSerializable("selectedXYLocation", selectedLocation);
	}
}

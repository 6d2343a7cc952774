/*
 * Robolectric tests that launch ViewFullSizeImage, after StartupWizard, with an image path in the
 * currentImageLocation extra. One test drags across a 200x300 PNG and checks that the image matrix
 * shifts by the drag without rescaling. The other checks the fallback path for a missing file, and
 * that a file which doesn't decode makes the screen finish.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ViewFullSizeImageTest {

	/**
	 * The path travels as the currentImageLocation extra, and setup() takes the activity through
	 * create, start and resume before it is returned.
	 */
	private ViewFullSizeImage show(File image) {
		Robolectric.setupActivity(StartupWizard.class);
		return Robolectric.buildActivity(ViewFullSizeImage.class,
				new Intent().putExtra("currentImageLocation", image.getPath())).setup().get();
	}

	private static void touch(ViewFullSizeImage screen, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sent straight to the image view; down time and event time are both now, and meta state
		// is 0.
		screen.backgroundImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void dragMovesTheImage() throws Exception {
		File image = new File(Environment.getExternalStorageDirectory(), "page.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ViewFullSizeImage screen = show(image);
		assertFalse(screen.isFinishing());
		float[] before = new float[9];
		screen.backgroundImageView.getImageMatrix().getValues(before);

		touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
		touch(screen, MotionEvent.ACTION_MOVE, 130, 80);
		touch(screen, MotionEvent.ACTION_MOVE, 150, 60);
		touch(screen, MotionEvent.ACTION_UP, 150, 60);
		float[] after = new float[9];
		screen.backgroundImageView.getImageMatrix().getValues(after);
		// The finger goes from (100,100) to (150,60), so the net shift is +50 in x and -40 in y,
		// whatever the step in between.
		assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] - 40, after[Matrix.MTRANS_Y], 0.01);
		assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.0001);
	}

	@Test
	public void missingFileFallsBackAndUndecodableCloses() throws Exception {
		ViewFullSizeImage missing = show(new File("/nowhere/page.png"));
		assertEquals("/mnt/sdcard/PriceMatchHelper/images/missing_image.png", missing.imageLocation);

		// With invalid data disallowed, Robolectric's bitmap decoding yields null for bytes that
		// aren't an image, such as the text written below.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File notAnImage = new File(Environment.getExternalStorageDirectory(), "page.png");
		try (FileOutputStream out = new FileOutputStream(notAnImage)) {
			out.write("not an image".getBytes());
		}
		assertTrue(show(notAnImage).isFinishing());
	}
}

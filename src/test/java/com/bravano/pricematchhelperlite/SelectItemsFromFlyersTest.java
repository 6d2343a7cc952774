/*
 * Opens the item-picking screen on a three-page flyer stored by StoredFlyers. The pages differ
 * only in width (40, 80 and 120 pixels), so the decoded bitmap's width shows which page is on
 * screen. The test steps backward and forward across the wraparound, then taps the page. A tap at
 * the view's corner starts nothing, while a tap at a chosen image point starts AddItemToDatabase
 * with the page's row id, its file and the tapped position. That screen keeps showing the same
 * page after it is recreated.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectItemsFromFlyersTest {

	private SelectItemsFromFlyers screen;

	/**
	 * Page p is 40*p pixels wide, so 40 means page 1, 80 page 2 and 120 page 3.
	 */
	private int shownWidth() {
		ImageView image = screen.findViewById(R.id.selectItemsFlyerImage);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * A down and an up event at the same point, 9 ms apart, are dispatched straight to the
	 * ImageView so they arrive as a short tap.
	 */
	private void tap(ImageView image, float x, float y) {
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void pagesWrapAroundAndATapOnThePageOpensThatPointForAnItem() throws Exception {
		// The wizard sets localImageFolder, which StoredFlyers reads.
		Robolectric.setupActivity(StartupWizard.class);
		Application app = RuntimeEnvironment.getApplication();
		// ids[0..2] hold the row ids of pages 1 to 3.
		long[] ids = StoredFlyers.insert(app, "Mart", "f1", "12/31/2099", 3);
		Intent open = new Intent(app, SelectItemsFromFlyers.class).putExtra("flyerStoreName", "Mart")
				.putExtra("flyerPageNumber", "1").putExtra("flyerTotalPages", 3)
				.putExtra("randomUUIDStringForSerialNumber", "f1");
		screen = Robolectric.buildActivity(SelectItemsFromFlyers.class, open).setup().get();
		TextView page = screen.findViewById(R.id.selectItemsPageText);
		assertEquals(40, shownWidth());
		assertEquals("1 / 3", page.getText().toString());
		// Previous from page 1 wraps to page 3 (width 120). The two Next clicks then go 3 to 1 to
		// 2 (width 80).
		screen.findViewById(R.id.selectItemsPreviousButton).performClick();
		assertEquals(120, shownWidth());
		assertEquals("3 / 3", page.getText().toString());
		screen.findViewById(R.id.selectItemsNextButton).performClick();
		screen.findViewById(R.id.selectItemsNextButton).performClick();
		assertEquals(80, shownWidth());
		assertEquals("2 / 3", page.getText().toString());

		// Runs pending main-thread work so that the view's image matrix is current before tap
		// coordinates are derived from it.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView image = screen.findViewById(R.id.selectItemsFlyerImage);
		shadowOf(app).clearNextStartedActivities();
		tap(image, 1, 1);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Picks a point a quarter across and 70% down the drawable, then maps it through the image
		// matrix into view coordinates. The screen reports this point as "25X70", which is 0.25
		// and 0.7 as whole percents.
		float[] point = { image.getDrawable().getIntrinsicWidth() / 4f, image.getDrawable().getIntrinsicHeight() * 0.7f };
		image.getImageMatrix().mapPoints(point);
		tap(image, point[0], point[1]);
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddItemToDatabase.class.getName(), add.getComponent().getClassName());
		// ids[1] is the row of page 2, the page on screen.
		assertEquals(ids[1], add.getLongExtra("idDB", 0));
		assertEquals(new File(StoredFlyers.folder(app, "f1"), "02.jpg").getPath(), add.getStringExtra("flyerImageLocation"));
		assertEquals("25X70", add.getStringExtra("selectedXYLocation"));
		ActivityController<AddItemToDatabase> item = Robolectric.buildActivity(AddItemToDatabase.class, add).setup();
		ImageView shown = item.get().findViewById(R.id.bgAddItemsToDatabaseInternal);
		assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		// Recreating the activity must show the same 80-wide page again, not lose it or fall back
		// to another.
		shown = item.recreate().get().findViewById(R.id.bgAddItemsToDatabaseInternal); // as after a rotation
		assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}
}

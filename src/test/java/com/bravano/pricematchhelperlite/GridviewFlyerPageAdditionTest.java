/*
 * Exercises the page grid screen against flyer pages stored in the cache folder as 01.jpg, 02.jpg
 * and so on, where a file's number is its place in the grid. Camera and file-picker results add
 * the next number, and a drag renames the files into the new order. A tap opens the full-size
 * viewer or, in delete mode, removes a page and closes the gap. Finish hands off to ImportFlyers
 * and removes the cache folder. Each page is a JPEG of a different size, so comparing bytes shows
 * which page ended up under which name.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.animoto.android.views.DraggableGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GridviewFlyerPageAdditionTest {
	private String root, cache;
	private GridviewFlyerPageAddition activity;
	private DraggableGridView grid;

	// A configured app with the given pages already in the cache folder, and the grid screen open.
	private void open(int pages) throws Exception {
		// Running the wizard first leaves the app configured before the screen under test opens.
		Robolectric.setupActivity(StartupWizard.class);
		root = Environment.getExternalStorageDirectory() + "/PriceMatchHelper/";
		cache = root + "cache/";
		for (int i = 1; i <= pages; i++) {
			// Names are built as "0" + i, so this holds only for up to nine pages. Size 20 * i
			// gives page 2 a 40-pixel square.
			ImportFlyersTest.page(new File(cache + "0" + i + ".jpg"), 20 * i);
		}
		activity = Robolectric.setupActivity(GridviewFlyerPageAddition.class);
		grid = activity.findViewById(R.id.draggablegridview);
	}

	private void touch(int action, int child) {
		View v = grid.getChildAt(child);
		// The event lands at the centre of the child, with down time, event time and meta state
		// all 0.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getLeft() + v.getWidth() / 2f,
				v.getTop() + v.getHeight() / 2f, 0));
	}

	private void tap(int child) {
		touch(MotionEvent.ACTION_DOWN, child);
		touch(MotionEvent.ACTION_UP, child);
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(cache + name).toPath());
	}

	@Test
	public void cameraAndFilePickerAddTheNextPages() throws Exception {
		open(1);
		activity.findViewById(R.id.dgv_button_camera_action).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the EXTRA_OUTPUT file rather than returning data, so the test puts
		// a JPEG there and then reports RESULT_OK with null data.
		ImportFlyersTest.page(new File(photo.getPath()), 30);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(new File(cache + "02.jpg").exists());
		assertEquals(2, grid.getChildCount());

		activity.findViewById(R.id.dgv_button_filesystem_action).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The file picker uses request code 2; the camera's result is delivered with code 1 in the
		// next test.
		assertEquals(2, chooser.requestCode);
		File picked = new File(Environment.getExternalStorageDirectory(), "Download/page.jpg");
		ImportFlyersTest.page(picked, 40);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(new File(cache + "03.jpg").exists());
		assertEquals(3, grid.getChildCount());
	}

	@Test
	public void aPhotoIsAddedWhenTheScreenWasRecreatedWhileTheCameraRan() throws Exception {
		open(1);
		// A separate controller is needed because only it can recreate the screen. recreate
		// destroys this instance and builds a new one, which must still know where the camera
		// photo was to go.
		ActivityController<GridviewFlyerPageAddition> screen =
				Robolectric.buildActivity(GridviewFlyerPageAddition.class).setup();
		screen.get().findViewById(R.id.dgv_button_camera_action).performClick();
		Uri photo = shadowOf(screen.get()).getNextStartedActivityForResult().intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImportFlyersTest.page(new File(photo.getPath()), 30);
		screen.recreate();
		screen.get().onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(new File(cache + "02.jpg").exists());
	}

	@Test
	public void dragRenamesThePagesIntoTheNewOrder() throws Exception {
		open(3);
		byte[][] before = {read("01.jpg"), read("02.jpg"), read("03.jpg")};
		touch(MotionEvent.ACTION_DOWN, 0);
		// Idling the main looper past the long-press timeout lets the long press start the drag
		// before the move arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(MotionEvent.ACTION_MOVE, 2);
		touch(MotionEvent.ACTION_UP, 2);
		// Dragging the first page onto the third slot shifts the others down: old 02 becomes 01,
		// old 03 becomes 02 and old 01 becomes 03.
		assertArrayEquals(before[1], read("01.jpg"));
		assertArrayEquals(before[2], read("02.jpg"));
		assertArrayEquals(before[0], read("03.jpg"));
	}

	@Test
	public void tapViewsAPageAndInDeleteModeDeletesIt() throws Exception {
		open(3);
		byte[] third = read("03.jpg");
		// Child 1 is the second page, so the viewer is handed the path of 02.jpg.
		tap(1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewFullSizeImage.class.getName(), view.getComponent().getClassName());
		assertEquals(cache + "02.jpg", view.getStringExtra("currentImageLocation"));
		// Cleared so that the check after the delete-mode tap sees only activities started by that
		// tap.
		shadowOf(activity).clearNextStartedActivities();

		// This button puts the grid in delete mode, so the next tap removes a page instead of
		// opening the viewer.
		activity.findViewById(R.id.dgv_button_view_image_fullscreen).performClick();
		tap(1);
		// The later page moves down into the gap: 01, 02 (the old 03).
		assertFalse(new File(cache + "03.jpg").exists());
		assertTrue(new File(cache + "01.jpg").exists());
		assertArrayEquals(third, read("02.jpg"));
		assertEquals(2, grid.getChildCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.dgv_button_finish).performClick();
		ImportFlyers importFlyers = Robolectric.buildActivity(ImportFlyers.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// After the delete, ImportFlyers counts two pages in the folder it is handed.
		assertEquals("2", ((EditText) importFlyers.findViewById(R.id.import_etFlyerNumberOfPages)).getText().toString());
	}

	@Test
	public void finishHandsThePagesToImport() throws Exception {
		open(2);
		activity.findViewById(R.id.dgv_button_finish).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The hand-off names the Import folder. The grid screen finishes and the cache folder is
		// gone afterwards.
		assertEquals(root + "Import/", next.getStringExtra("importFolder"));
		assertTrue(activity.isFinishing());
		ImportFlyers importFlyers = Robolectric.buildActivity(ImportFlyers.class, next).setup().get();
		assertEquals("2", ((EditText) importFlyers.findViewById(R.id.import_etFlyerNumberOfPages)).getText().toString());
		assertFalse(new File(cache).exists());
	}
}

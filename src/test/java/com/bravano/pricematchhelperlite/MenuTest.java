/*
 * Runs each screen that shares the main options menu through the same checks. The screen is built,
 * its menu is created by hand and the video, about, help and email items are clicked in turn;
 * after each click the test reads what was started or shown. A @Before step runs the startup
 * wizard so that preferences hold the storage folder, which two screens need in their launch
 * intents. checkMenu takes the screen class, its intent, the drawable the help overlay should show
 * and whether the email item should start anything.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

// The help, about, video and email items of the main menu on the screens that share it, which
// hide "Delete expired".
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Storage folder that the startup wizard writes to preferences, ending in a slash. It is null
	 * if the wizard wrote none.
	 */
	private String storage;

	@Before
	public void firstRun() {
		// Every test depends on this run: the wizard writes the preferences that the screens read
		// when they start.
		StartupWizard wizard = Robolectric.setupActivity(StartupWizard.class);
		storage = PreferenceManager.getDefaultSharedPreferences(wizard)
				.getString("localStorageFolder", null);
	}

	private void checkMenu(Class<? extends Activity> screen, Intent intent, int helpImage, boolean email) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// Setup may already have queued intents, for example screens that the activity starts
		// itself. Clearing them makes each getNextStartedActivity below return only what the
		// preceding click started.
		shadow.clearNextStartedActivities();
		// The menu is built here only so that the visibility of "Delete expired" can be read; the
		// clicks below go through the shadow's own menu handling.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_delete_all_expired_items_flyers).isVisible());

		shadow.clickMenuItem(R.id.action_video_help);
		Intent video = shadow.getNextStartedActivity();
		// The video item must open a web view intent whose URI host is YouTube, not an activity of
		// the app.
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("www.youtube.com", video.getData().getHost());

		shadow.clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		shadow.clickMenuItem(R.id.action_screen_help);
		// The help item starts no activity, so its effect is read from the latest dialog instead.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		ImageView image = help.findViewById(R.id.coach_mark_imageview);
		// Robolectric records the resource id each bitmap was decoded from, so this compares the
		// overlay's image with the expected drawable without comparing pixels.
		assertEquals(helpImage, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());

		shadow.clickMenuItem(R.id.action_email_developer);
		Intent mail = shadow.getNextStartedActivity();
		// getNextStartedActivity returns null when nothing was started, which is what the false
		// case asserts.
		if (email) {
			assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
			assertEquals("message/rfc822", mail.getType());
			// Expects a multi-attachment mail intent with exactly one recipient address.
			assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		} else {
			assertNull(mail);
		}
	}


	@Test
	public void addGroceryItem() {
		checkMenu(AddGroceryItemActivity.class, null, R.drawable.help2_view_downloaded_flyers, true);
	}

	@Test
	public void browseOnlineAds() {
		checkMenu(BrowseOnlineAdsActivity.class, null, R.drawable.help2_browse_online_ads_activity, true);
	}

	@Test
	public void chooseOnlineOrBuild() {
		checkMenu(ChooseOnlineOrBuildActivity.class, null, R.drawable.help2_choose_online_or_build, true);
	}

	@Test
	public void gridviewFlyerPageAddition() {
		checkMenu(GridviewFlyerPageAddition.class, null, R.drawable.help2_view_downloaded_flyers, false);
	}

	@Test
	public void importFlyers() {
		// ImportFlyers reads its folder from the "importFolder" extra. storage already ends in
		// "/", so "Import/" is appended directly.
		checkMenu(ImportFlyers.class, new Intent().putExtra("importFolder", storage + "Import/"),
				R.drawable.help2_view_downloaded_flyers, false);
	}

	@Test
	public void viewFullSizeImage() throws Exception {
		// Writes a real 20x30 PNG so that the screen finds a decodable file at
		// currentImageLocation.
		File image = new File(storage, "page.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		checkMenu(ViewFullSizeImage.class, new Intent().putExtra("currentImageLocation", image.getPath()),
				R.drawable.help2_view_downloaded_flyers, false);
	}
}

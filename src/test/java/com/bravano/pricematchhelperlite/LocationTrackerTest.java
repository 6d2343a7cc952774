/*
 * Checks how LocationTracker picks its fix from Robolectric's location manager. The constructor
 * takes the last known location of an enabled network provider, and setting gpsEnabled makes
 * getLocation ask GPS. A missing GPS fix returns null but keeps the earlier coordinates, and a
 * disabled provider leaves latitude at 0. No location-update listener may be left registered after
 * getLocation.
 */
package com.bravano.pricematchhelperlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	/**
	 * Sets the last known location of one provider, which is what the tracker reads.
	 */
	private void fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(manager).setLastKnownLocation(provider, l);
	}

	@Test
	public void networkFixStaysWhenGpsHasNone() {
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix(LocationManager.NETWORK_PROVIDER, 45.5, -73.6);
		LocationTracker tracker = new LocationTracker(context);
		assertEquals(45.5, tracker.getLatitude(), 0);
		assertEquals(-73.6, tracker.getLongitude(), 0);

		// gpsEnabled is set directly, so GPS is consulted without being enabled in the manager.
		tracker.gpsEnabled = true;
		assertNull(tracker.getLocation());
		assertEquals(45.5, tracker.getLatitude(), 0);

		// Once GPS has a fix, it replaces the network one in both getLocation and getLongitude.
		fix(LocationManager.GPS_PROVIDER, 43.7, -79.4);
		assertEquals(43.7, tracker.getLocation().getLatitude(), 0);
		assertEquals(-79.4, tracker.getLongitude(), 0);
	}

	@Test
	public void noUpdatesStayRequested() {
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		LocationTracker tracker = new LocationTracker(context);
		tracker.gpsEnabled = true;
		tracker.getLocation();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void noProviderGivesNoFix() {
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		fix(LocationManager.NETWORK_PROVIDER, 45.5, -73.6);
		LocationTracker tracker = new LocationTracker(context);
		assertNull(tracker.getLocation());
		assertEquals(0, tracker.getLatitude(), 0);
	}
}

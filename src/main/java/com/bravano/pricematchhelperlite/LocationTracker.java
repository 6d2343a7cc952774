/*
 * Reads a one-time position from the platform LocationManager: getLocation registers this object
 * for updates, copies the last known fix of each enabled provider into location, latitude and
 * longitude, then removes the registration. The constructor runs getLocation at once, so the
 * fields hold a fix, or their defaults, as soon as the object exists, and the getters return
 * stored values instead of asking the system again.
 */
package com.bravano.pricematchhelperlite;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Requests location updates, keeps the last known fix and removes the request again. The listener
 * callbacks are empty, so latitude and longitude change only when getLocation runs again.
 */
public class LocationTracker implements LocationListener {

    /**
     * Not read from the system in this class; it stays false unless a caller assigns it, and the
     * constructor's call to getLocation comes before any caller can, so that first call uses the
     * network provider alone.
     */
    public boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Set once either provider is enabled and not cleared by a later call where neither is.
     */
    boolean locationAvailable = false;
    private final Context context;
    Location location;
    double latitude;
    double longitude;

    /**
     * Passed to requestLocationUpdates as the minimum time in milliseconds and the minimum
     * distance in metres between updates.
     */
    private static final long minimumUpdateInterval = 1;
    private static final float minimumDistanceForUpdate = 1;

    protected LocationManager locationManager;

    public LocationTracker(Context context){

        this.context = context; //bind context to the provided value
        getLocation();

    }

    public Location getLocation(){
        try{
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Log.i("PMH_LOG", "isGPSEnabled = " + gpsEnabled);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.i("PMH_LOG", "isNetworkEnabled = " + networkEnabled);

            if(gpsEnabled || networkEnabled){
                locationAvailable = true;
                if(networkEnabled){
                    // Cleared first so that a provider with no last known fix leaves location null
                    // instead of an older object.
                    location = null;
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, //looking for the network provider to give us an update.
                    minimumUpdateInterval,
                    minimumDistanceForUpdate,
                        this);
                    Log.i("PMH_LOG", "Network = Network");

                    if(locationManager != null){
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if(location != null){
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            Log.i("PMH_LOG", "latitude = " + latitude);
                            Log.i("PMH_LOG", "longitude = " + longitude);
                        }

                    }

                }
                // Runs after the network branch, so with both providers on the GPS fix replaces
                // the network one; if GPS has none, location ends null while latitude and
                // longitude keep the network values.
                if(gpsEnabled){

                    location = null;

                    if(location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                minimumUpdateInterval,
                                minimumDistanceForUpdate,
                                this);
                        Log.i("PMH_LOG", "GPS Enabled = GPS Enabled");

                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }

                        }

                    }

                }

                // The updates are not used, so the listener is removed once the fix is read.
                locationManager.removeUpdates(this);

            }

        }catch (Exception e){
            // Failures such as a SecurityException from a missing location permission end here,
            // and the method returns whatever location holds at that point.
            e.printStackTrace();
        }

        return location;

    }

    public double getLatitude(){

        // With no fix the last stored value is returned, 0.0 if no fix was ever read.
        if (location != null){
            latitude = location.getLatitude();
        }

        return latitude;

    }

    public double getLongitude(){

        if (location != null){
            longitude = location.getLongitude();
        }

        return longitude;

    }



    /**
     * These callbacks only satisfy LocationListener; any update they receive is dropped.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
}

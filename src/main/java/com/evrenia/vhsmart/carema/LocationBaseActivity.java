/*
 * A base screen that keeps the latest device location for subclasses to read. onResume seeds it
 * from each provider's last known fix and registers this activity for updates from both providers.
 * onPause unregisters it, so fixes arrive only between those two calls.
 */
package com.evrenia.vhsmart.carema;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Follows the device's location while the screen is in front, from the GPS and network
 * providers. Before any fix the location is 0,0, so getCurrentLocation never returns null.
 */
public class LocationBaseActivity extends Activity implements LocationListener {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private LocationManager locationManager;
    private Location currentLocation = new Location("");

    @Override
    protected void onResume() {
        super.onResume();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
            if (lastKnownLocation != null) {
                // NETWORK comes second in the loop, so its last fix wins over the GPS one when
                // both exist.
                currentLocation = lastKnownLocation;
            }
            // Zero minimum time and distance ask for every update the provider sends.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }
}

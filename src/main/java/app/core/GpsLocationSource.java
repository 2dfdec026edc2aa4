/*
 * Turns GPS fixes into PositionData and reports them on the main thread. start() registers one
 * listener for each wanted provider the device has, at the interval set in preferences. The
 * platform calls that listener on a worker HandlerThread, where each fix is converted and its
 * address looked up before the result is posted to the main looper. stop() only removes the
 * listener. release() also ends the worker, and start() creates a new one if it is called again.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.prefs.PreferencesManager;
import app.util.LogUtils;

/**
 * Position source on the platform's GPS: each fix of the GPS provider (WGS84), at the interval set
 * in preferences, gets the address the platform Geocoder finds for it and goes to report() on the
 * main thread. Fixes and address look-ups run on a worker thread. Needs the location permission.
 */
public class GpsLocationSource extends PositionReporter {

    /**
     * Owns the registration of locationListener; stop() and release() remove it here.
     */
    public LocationManager manager;
    public LocationListener locationListener;
    /**
     * Null until the first start() and again after release(); its looper runs the location
     * callbacks.
     */
    public HandlerThread worker;
    /**
     * Moves finished PositionData to the main thread, where report() runs.
     */
    public Handler mainHandler;

    public GpsLocationSource(Context context) {
        super(context);
        manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        mainHandler = new Handler(Looper.getMainLooper());
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Conversion runs here on the worker, not on the main thread, because the Geocoder
                // look-up inside it can block.
                final PositionData data = toPositionData(location);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(data);
                    }
                });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * The platform providers whose fixes are reported.
     */
    public List<String> getProviders() {
        return Collections.singletonList(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void start() {
        // A worker left by an earlier start() is reused, so start() after stop() adds no new
        // thread.
        if (worker == null) {
            worker = new HandlerThread("LocationSource");
            worker.start();
        }
        // Preferences give the interval in seconds: 5 becomes 5000 ms. The long literal keeps the
        // product from overflowing int.
        long interval = PreferencesManager.getInstance().getPositionInterval() * 1000L;
        List<String> available = manager.getAllProviders();
        for (String provider : getProviders()) {
            // Wanted providers that the device lacks are skipped, because requesting updates from
            // an unknown provider throws.
            if (available.contains(provider)) {
                // A minimum distance of 0 means only the time interval limits updates.
                manager.requestLocationUpdates(provider, interval, 0, locationListener, worker.getLooper());
            }
        }
    }

    @Override
    public void stop() {
        // The worker thread keeps running so a later start() can use it again.
        manager.removeUpdates(locationListener);
    }

    @Override
    public void release() {
        stop();
        if (worker != null) {
            // Lets messages already queued finish before the looper ends.
            worker.quitSafely();
            // Cleared so that start() after release() builds a new thread instead of using the
            // ended one.
            worker = null;
        }
    }

    /**
     * Satellites holds the source type as LocationService sets it: 1 for a GPS fix, 6 otherwise.
     * The address is empty and its parts stay null when the Geocoder finds nothing.
     */
    public final PositionData toPositionData(Location location) {
        PositionData info = new PositionData();
        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());
        info.setAltitude(location.getAltitude());
        info.setBearing(location.getBearing());
        info.setSpeed(location.getSpeed());
        info.setAccuracy(location.getAccuracy());
        // A fix whose provider is "gps" gets 1; a fix from any other provider, e.g. "network",
        // gets 6.
        info.setSatellites(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 6);
        // Set before the look-up, so a fix with no Geocoder, no result or a failed look-up still
        // has a non-null address.
        info.setAddress("");
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(appContext, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    info.setCountry(address.getCountryName());
                    info.setProvince(address.getAdminArea());
                    info.setCity(address.getLocality());
                    info.setDistrict(address.getSubLocality());
                    info.setStreet(address.getThoroughfare());
                    info.setStreetNo(address.getSubThoroughfare());
                    info.setName(address.getFeatureName());
                    info.setAddress(address.getAddressLine(0));
                }
            } catch (Exception e) {
                // A failed look-up is only logged; the fix is still returned with its coordinates.
                LogUtils.logThrowable(e);
            }
        }
        return info;
    }
}

/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), whose native library cannot
 * run here: it hands on to android.location.LocationManager. Fixes of the GPS provider (when the
 * request allows GPS) and of the network provider come in on a worker thread, where they are
 * turned to GCJ-02 with AMap's CoordinateConverter and, when the request level is above 0, given
 * the platform Geocoder's address; each then reaches the listener on the looper that asked.
 */
package com.tencent.map.geolocation;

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
import android.os.SystemClock;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TencentLocationManager {

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, Updates> updates = new HashMap<>();
    private HandlerThread worker;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /**
     * Starts the updates for listener, replacing any earlier request of the same listener. Needs
     * the location permission.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        // This stub returns nothing, while the SDK's requestLocationUpdates returns an int status
        // code, 0 on success.
        removeUpdates(listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Updates u = new Updates(request, listener, new Handler(looper));
        updates.put(listener, u);
        if (worker == null) {
            worker = new HandlerThread("TencentLocation");
            worker.start();
        }
        List<String> providers = locationManager.getAllProviders();
        if (request.allowGps && providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, u,
                    worker.getLooper());
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0, u,
                    worker.getLooper());
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        Updates u = updates.remove(listener);
        if (u != null) {
            locationManager.removeUpdates(u);
        }
    }

    private final class Updates implements LocationListener {
        private final TencentLocationRequest request;
        private final TencentLocationListener listener;
        private final Handler handler;
        /** Time of the last GPS fix, or of the request while none has come. */
        private long lastGpsTime = SystemClock.elapsedRealtime();

        Updates(TencentLocationRequest request, TencentLocationListener listener, Handler handler) {
            this.request = request;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void onLocationChanged(Location fix) {
            long now = SystemClock.elapsedRealtime();
            if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
                lastGpsTime = now;
            } else if (request.gpsFirst && now - lastGpsTime < request.gpsFirstTimeOut) {
                return;
            }
            final TencentLocation location = toLocation(fix, request.requestLevel);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (updates.get(listener) == Updates.this) {
                        // Always error 0 with "OK" in this stub; the SDK also reports failures
                        // through error and reason.
                        listener.onLocationChanged(location, 0, "OK");
                    }
                }
            });
        }

        /**
         * The listener's onStatusUpdate is never called in this stub; the SDK uses it for GPS and
         * Wi-Fi status.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private TencentLocation toLocation(Location fix, int requestLevel) {
        TencentLocation location = new TencentLocation();
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        try {
            DPoint gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                    .coord(new DPoint(fix.getLatitude(), fix.getLongitude())).convert();
            location.latitude = gcj.getLatitude();
            location.longitude = gcj.getLongitude();
        } catch (Exception e) {
            // The platform coordinates are kept.
        }
        location.altitude = fix.getAltitude();
        location.bearing = fix.getBearing();
        location.speed = fix.getSpeed();
        location.accuracy = fix.getAccuracy();
        location.provider = fix.getProvider();
        if (requestLevel > 0 && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.province = a.getAdminArea();
                    location.city = a.getLocality();
                    location.district = a.getSubLocality();
                    location.street = a.getThoroughfare();
                    location.streetNo = a.getSubThoroughfare();
                    location.name = a.getFeatureName();
                    location.address = a.getAddressLine(0);
                }
            } catch (Exception e) {
                // No address for this fix.
            }
        }
        return location;
    }
}

/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: reverse geocoding, handed on to android.location.Geocoder. The address Geocoder finds
 * at the point comes to the listener on the main thread with code 1000 (a null address when it
 * knows none there), or with AMap's error code 1902 when the geocoder fails or the device has none.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

/**
 * There is only reverse geocoding here. AMap's GeocodeSearch also runs forward geocoding through
 * getFromLocationNameAsyn and has blocking getFromLocation calls, and no such method exists in
 * this stub.
 */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Looks the point up away from the main thread; the answer comes to the listener. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        if (!Geocoder.isPresent()) {
            answer(null, 1902);
            return;
        }
        // Only the point is read, so the query's radius and coordinate type are ignored in this
        // stub. AMap searches within the radius and honours the coordinate type.
        LatLonPoint point = query.getPoint();
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(toResult(found), 1000);
                }

                @Override
                public void onError(String message) {
                    answer(null, 1902);
                }
            });
            return;
        }
        new Thread(() -> {
            try {
                // The stub asks Geocoder for a single address, so nearby POIs, roads and street
                // numbers never reach the result, unlike AMap's reverse geocoding.
                answer(toResult(geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1)), 1000);
            } catch (IOException e) {
                answer(null, 1902);
            }
        }, "GeocodeSearch").start();
    }

    private void answer(RegeocodeResult result, int code) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, code);
            }
        });
    }

    private static RegeocodeResult toResult(List<Address> found) {
        boolean known = found != null && !found.isEmpty();
        return new RegeocodeResult(known ? toAddress(found.get(0)) : null);
    }

    private static RegeocodeAddress toAddress(Address address) {
        RegeocodeAddress result = new RegeocodeAddress();
        result.province = address.getAdminArea();
        result.city = address.getLocality();
        result.district = address.getSubLocality();
        if (address.getMaxAddressLineIndex() >= 0) {
            result.formatAddress = address.getAddressLine(0);
        } else {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{result.province, result.city, result.district,
                    address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()}) {
                if (part != null) {
                    text.append(part);
                }
            }
            result.formatAddress = text.toString();
        }
        return result;
    }
}

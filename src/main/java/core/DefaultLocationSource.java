/*
 * Changes only the provider list that GpsLocationSource gets through getProviders; the constructor
 * passes straight to the parent.
 */
package core;

import android.content.Context;
import android.location.LocationManager;

import java.util.Arrays;
import java.util.List;

import app.core.GpsLocationSource;

/**
 * Position source on whatever the platform can locate with: the network provider (cell and Wi-Fi)
 * as well as GPS, so there are fixes indoors and before GPS has one. Otherwise it works as
 * GpsLocationSource does.
 */
public class DefaultLocationSource extends GpsLocationSource {

    public DefaultLocationSource(Context context) {
        super(context);
    }

    @Override
    public List<String> getProviders() {
        // Arrays.asList returns a fixed-size list, so callers can't add or remove providers;
        // network comes first.
        return Arrays.asList(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER);
    }
}

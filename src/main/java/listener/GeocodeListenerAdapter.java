/*
 * Turns the AMap geocode listener into a single abstract reverse-geocode callback, leaving forward
 * geocoding empty.
 */
package listener;

import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Geocode search listener for callers that only reverse-geocode: the reverse result goes to
 * onReverseGeocoded, and forward results are ignored.
 */
public abstract class GeocodeListenerAdapter implements GeocodeSearch.OnGeocodeSearchListener {

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int code) {
        // Passes on the result and the SDK's status code unchanged. Checking for success is left
        // to the subclass.
        onReverseGeocoded(result, code);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int code) {
    }

    public abstract void onReverseGeocoded(RegeocodeResult result, int code);
}

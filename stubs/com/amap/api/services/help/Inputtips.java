/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which works only against its maker's
 * server: input tips, handed on to android.location.Geocoder. The places Geocoder finds for the
 * typed text (in the city, when the query is limited to it) become tips, the city's own first;
 * the listener hears them on the main thread with code 1000, or an AMap error code (1901 for no
 * text, 1902 when the geocoder fails or the device has none) and no tips.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private static final int MAX_TIPS = 10;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Looks the text up away from the main thread; the answer comes to the listener. */
    public void requestInputtipsAsyn() {
        String keyword = query.getKeyword();
        String city = query.getCity() == null ? "" : query.getCity();
        if (TextUtils.isEmpty(keyword)) {
            answer(new ArrayList<>(), 1901);
            return;
        }
        if (!Geocoder.isPresent()) {
            answer(new ArrayList<>(), 1902);
            return;
        }
        // With the city limit on, this stub only puts the city name in front of the typed text
        // before handing it to Geocoder. AMap instead limits its own server search to that city.
        String name = query.getCityLimit() ? city + keyword : keyword;
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, MAX_TIPS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(toTips(found, city), 1000);
                }

                @Override
                public void onError(String message) {
                    answer(new ArrayList<>(), 1902);
                }
            });
            return;
        }
        new Thread(() -> {
            try {
                answer(toTips(geocoder.getFromLocationName(name, MAX_TIPS), city), 1000);
            } catch (IOException e) {
                answer(new ArrayList<>(), 1902);
            }
        }, "Inputtips").start();
    }

    private void answer(List<Tip> tips, int code) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetInputtips(tips, code);
            }
        });
    }

    /** The found places as tips, those in the city first; only those when limited to the city. */
    private List<Tip> toTips(List<Address> found, String city) {
        List<Tip> tips = new ArrayList<>();
        List<Tip> elsewhere = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                Tip tip = toTip(address);
                // A tip counts as in the city when its joined province, city and district text
                // contains the city name as a substring. The stub uses this text match where AMap
                // relies on its own server-side region filtering.
                if (city.isEmpty() || tip.district.contains(city)) {
                    tips.add(tip);
                } else if (!query.getCityLimit()) {
                    elsewhere.add(tip);
                }
            }
        }
        tips.addAll(elsewhere);
        return tips;
    }

    /** Name from the feature, district as province, city and district, address as the street. */
    private static Tip toTip(Address address) {
        Tip tip = new Tip();
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        tip.name = TextUtils.isEmpty(address.getFeatureName()) ? line : address.getFeatureName();
        tip.district = join(address.getAdminArea(), address.getLocality(), address.getSubLocality());
        String street = join(address.getThoroughfare(), address.getSubThoroughfare());
        tip.address = street.isEmpty() ? line : street;
        if (address.hasLatitude() && address.hasLongitude()) {
            tip.point = new LatLonPoint(address.getLatitude(), address.getLongitude());
        }
        return tip;
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                text.append(part);
            }
        }
        return text.toString();
    }
}

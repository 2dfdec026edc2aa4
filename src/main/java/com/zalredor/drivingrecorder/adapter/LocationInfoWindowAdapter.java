/*
 * Custom info window for markers on the Tencent map. getInfoWindow parses the JSON the marker
 * carries and returns a plain white TextView built in code, while getInfoContents always returns
 * null.
 */
package com.zalredor.drivingrecorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.zalredor.drivingrecorder.bean.LocationBean;

import app.util.AppUtils;

/**
 * Info window of a journey point on the map. The marker's snippet holds the point as LocationBean
 * JSON; the window shows its address above its GPS time. A marker without a snippet gets the
 * map's own window.
 */
public class LocationInfoWindowAdapter implements TencentMap.InfoWindowAdapter {

    private final Context context;

    public LocationInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        String snippet = marker.getSnippet();
        if (TextUtils.isEmpty(snippet)) {
            // getInfoContents also returns null, so nothing custom is drawn for such a marker.
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic type so the parser knows to build a
        // LocationBean.
        LocationBean location = AppUtils.fromJson(snippet, new TypeToken<LocationBean>() {
        });
        StringBuilder text = new StringBuilder();
        // The address and its line break are left out when the address is empty, so the window
        // then shows only the GPS time.
        if (!TextUtils.isEmpty(location.getAddress())) {
            text.append(location.getAddress()).append('\n');
        }
        text.append(location.getGpstime());

        TextView view = new TextView(context);
        // 8 dp turned into pixels for the screen density, e.g. 16 px on a density of 2.
        int padding = AppUtils.dp2px(context, 8);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}

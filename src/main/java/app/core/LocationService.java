/*
 * Turns fixes from the Tencent location manager into PositionData records and passes each one to
 * report, which is inherited from PositionReporter. The constructor builds the request and its
 * listener once, through initRequest. start registers that listener for periodic updates and stop
 * removes it. Each callback copies coordinates, motion, accuracy and address fields, and
 * translates the SDK's event code and GPS flag into the app's own type and source numbers.
 */
package app.core;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;

import app.prefs.PreferencesManager;

public class LocationService extends PositionReporter {


    public TencentLocationRequest request = null;
    public TencentLocationManager manager = null;
    public TencentLocationListener tencentListener = null;
    public CoordinateConverter converter = null;

    public LocationService(Context context) {
        super(context);
        manager = TencentLocationManager.getInstance(context.getApplicationContext());
        converter = new CoordinateConverter(context.getApplicationContext());
        converter.from(CoordinateConverter.CoordType.SOSOMAP);//腾讯地图服务
        initRequest();
    }


    /**
     * Builds a fresh record for each fix; the satellites field receives the source code from
     * toSourceType, not a satellite count.
     */
    public final PositionData toLocationInfo(TencentLocation location, int event) {
        PositionData info = new PositionData();
        info.setLatitude(location.getLatitude());
        info.setLongitude(location.getLongitude());
        info.setBearing(location.getBearing());
        info.setAltitude(location.getAltitude());
        info.setSpeed(location.getSpeed());
        info.setAccuracy(location.getAccuracy());
        info.setSatellites(toSourceType(location));

        info.setType(toLocationType(event));
        info.setProvince(location.getProvince());
        info.setCity(location.getCity());
        info.setDistrict(location.getDistrict());
        info.setStreet(location.getStreet());
        info.setStreetNo(location.getStreetNo());
        info.setName(location.getName());
        info.setAddress(location.getAddress());
        return info;
    }

    public final void initRequest() {
        request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        request.setAllowGPS(true);
        request.setGpsFirst(true);
        request.setGpsFirstTimeOut(5000);
        request.setLocMode(12);
        // The interval is read once, in seconds, so 5 becomes 5000 ms; a later preference change
        // takes effect only when initRequest runs again.
        int interval = PreferencesManager.getInstance().getPositionInterval();
        request.setInterval(interval * 1000L);//定位时间间隔

        // If this listener is replaced while updates are running, the registered one stays
        // attached, because stop removes only the listener currently held in the field.
        tencentListener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int event, String reason) {
                report(toLocationInfo(location, event));
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }
        };
    }

    @Override
    public void start() {
        // start and stop share tencentListener, so removeUpdates detaches exactly the listener that
        // start registered.
        manager.requestLocationUpdates(request, tencentListener);
    }

    @Override
    public void stop() {
        manager.removeUpdates(tencentListener);
    }

    @Override
    public void release() {
    }

    /**
     * Swaps the SDK's two event codes into the app's numbering, so event 2 yields 12, while an
     * event of 0 or 404 is returned unchanged.
     */
    public final int toLocationType(int event) {
        switch (event) {
            case 1:
                return 13;
            case 2:
                return 12;
        }
        return event;
    }

    public final int toSourceType(TencentLocation location) {
        // Any fix the SDK does not mark as coming from GPS is reported as 6.
        return TencentLocationUtils.isFromGps(location) ? 1 : 6;
    }
}

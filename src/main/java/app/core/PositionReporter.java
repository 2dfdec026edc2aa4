/*
 * Base for location sources: subclasses supply start, stop and release, and report is where each
 * position fix enters. report hands every fix to the listener, then uploads it only when it is
 * type 0, recording is on, journey recording is enabled, the user is logged in and more than the
 * interval has passed since the last upload. The interval is read once at construction from remote
 * config, in seconds. lastReportTime is the throttle shared by report and upload: report sets it
 * before uploading, and upload resets it to 0 when the fix has no usable address.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.cconfig.UMRemoteConfig;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;

import api.ApiClient;
import io.reactivex.disposables.Disposable;
import app.prefs.PreferencesManager;
import app.rx.ResultCallback;
import app.util.DateUtils;
import app.util.LogUtils;

public abstract class PositionReporter {
    public long intervalMillis; // 上传位置信息间隔时间
    public ReportListener listener; // 上报实际监听
    /**
     * Starts at 0, so the first fix that meets every other condition passes the interval check.
     */
    public long lastReportTime;
    public Context appContext;

    public PositionReporter(Context context) {
        this.appContext = context.getApplicationContext();
        String sInt = UMRemoteConfig.getInstance().getConfigValue("upload_position_interval");
        // The config value is in seconds, so "30" gives 30000 ms; the 1000l literal makes the
        // product a long. A value that is not a whole number makes Integer.valueOf throw
        // NumberFormatException and construction fails.
        this.intervalMillis = Integer.valueOf(sInt) * 1000l;
    }

    public void report(PositionData data) {
        // The listener sees every fix, of any type, whether or not it is later uploaded.
        if (listener != null) {
            listener.onReported(data);
        }

        // 只有类型为 0 的数据才有可能上传
        if (data.getType() != 0) return;

        long currTime = System.currentTimeMillis();
        if (!MyApplication.getInstance().isRecording()) return;
        // 小于 上传间隔 不上传
        if (currTime <= lastReportTime + intervalMillis) return;
        // 不记录行程 不上传
        PreferencesManager pm = PreferencesManager.getInstance();
        if (!pm.isRecordJourneyEnabled()) return;
        AccountManager am = AccountManager.getInstance();
        if (!am.isLoggedIn()) return;

        // Set before upload, so a fix that arrives while this one is being sent is throttled;
        // upload may set it back to 0.
        lastReportTime = currTime;
        upload(data);
    }

    public void upload(PositionData data) {
        // The timestamp is taken at upload time, not from the fix.
        String time = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        String address = data.getAddress();
        String provider = data.getProvider();
        if (!TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(provider)) {
            // Removes every occurrence of the provider name from the address; for example, an
            // address "gps Main Road" with provider "gps" becomes " Main Road".
            address = address.replace(provider, "");
        }
        // A fix whose address is empty, before or after stripping, is never sent.
        // The time report() set for it is cleared, so it holds back no later fix.
        if (TextUtils.isEmpty(address)) {
            lastReportTime = 0;
            return;
        }

        String loginToken = PreferencesManager.getInstance().getLoginToken();
        // The request goes out with the stored login token. Its outcome does not touch
        // lastReportTime, so after a failure the next upload still waits out a full interval.
        ApiClient.getApiService().uploadGpsRecord(loginToken,
                data.getBearing(),
                1,
                time,
                data.getLatitude(), data.getLongitude(), address,
                data.getSpeed(),
                data.getAccuracy(),
                data.getSatellites()).subscribe(new ResultCallback<BaseObjectBean<Object>>() {
            @Override
            public void onFailure(Throwable throwable) {
                // A failure is only logged; this fix is not retried.
                LogUtils.logDebug("LogInte:faild" + throwable);
            }
            
            @Override
            public void onSuccess(BaseObjectBean<Object> bean) {
                super.onSuccess(bean);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    public abstract void start();

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    public abstract void stop();

    public abstract void release();

    /**
     * Called from report for each fix before any of the upload checks.
     */
    public static interface ReportListener {
        void onReported(PositionData data);
    }

    /**
     * Holder for one position fix and its reverse-geocoded address parts; in report, only a type
     * of 0 can lead to an upload.
     */
    public static class PositionData {
        public double longitude;
        public double latitude;
        public double altitude;
        public int type; // 位置类型
        public float speed;
        public String address; // 地址
        public String country; // 国家
        public String province; // 省
        public String city; // 城市
        public String district; // 城区
        public String street; // 街道
        public String streetNo; // 门牌号
        public String name; // 附近地点名称
        public String provider; // 位置提供者
        public float accuracy; // 定位精度
        public int satellites; // 卫星数
        public double bearing; // 方向角

        public PositionData() {

        }

        /**
         * Sets only the type; every other field keeps its default until a setter fills it.
         */
        public PositionData(int type) {
            this.type = type;
        }

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getStreet() {
            return street;
        }

        public String getStreetNo() {
            return streetNo;
        }

        public String getName() {
            return name;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public double getBearing() {
            return bearing;
        }

        public double getAltitude() {
            return altitude;
        }

        public float getSpeed() {
            return speed;
        }

        public String getAddress() {
            return address;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getProvider() {
            return provider;
        }

        public int getSatellites() {
            return satellites;
        }

        public int getType() {
            return type;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public void setStreetNo(String streetNo) {
            this.streetNo = streetNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setSatellites(int satellites) {
            this.satellites = satellites;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setBearing(double bearing) {
            this.bearing = bearing;
        }
    }
}

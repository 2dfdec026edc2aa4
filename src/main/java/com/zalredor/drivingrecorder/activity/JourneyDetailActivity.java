/*
 * Shows one recorded journey on a Tencent map with a summary panel, from a JourneyBean passed as
 * JSON in the launching intent. onFirstVisible fills in the dates, addresses, mileage, duration
 * and average speed, then starts a paged fetch through LocationPresenter. Its onLocationFetch
 * callback adds each page to the locations list, and onDataLoaded asks for the next page until the
 * results run out. At that point drawRoute turns the points into markers, a polyline and a camera
 * fit. The fields pageNumber, firstLoad and routeDrawn drive that chain, and the settings popup
 * resets them to reload with coordinate conversion switched on or off.
 */
package com.zalredor.drivingrecorder.activity;

import com.google.gson.reflect.TypeToken;

import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.JourneyBean;
import com.zalredor.drivingrecorder.bean.LocationBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.zalredor.drivingrecorder.adapter.LocationInfoWindowAdapter;
import common.DecimalCalculator;
import app.view.contract.LocationView;
import app.view.contract.TaskResultListener;
import app.prefs.PreferencesManager;
import app.presenter.LocationPresenter;
import app.util.AppUtils;
import app.util.DateUtils;

public class JourneyDetailActivity extends AppBaseActivity<TaskResultListener>
    implements LocationView {

    /**
     * Pairs a map Marker with the point details used when it is selected; accuracy becomes the
     * radius of the highlight circle drawn around the selected marker.
     */
    public class JourneyMarker {

        public Marker marker;
        public String address;
        public long gpsTime, dbTime;
        public int pointType, gpsType;
        public int accuracy;

        /**
         * Both time strings are parsed with DateUtils into long values, and the float accuracy is
         * cut to an int, so 12.9 becomes 12.
         */
        public JourneyMarker(
                Marker marker, String address, String gpsTime, String dbTime,
                int pointType, int gpsType, float accuracy) {

            this.marker = marker;
            this.address = address;
            this.gpsTime = DateUtils.parseDefaultDate(gpsTime);
            this.dbTime = DateUtils.parseDefaultDate(dbTime);
            this.pointType = pointType;
            this.gpsType = gpsType;
            this.accuracy = (int)accuracy;
        }
    }

    /**
     * Intent extra key whose value must be a JourneyBean serialized as JSON; initVariables parses
     * it and every summary and query in this screen reads from the result.
     */
    public final static String INPUT_JOURNEY_JSON = "input_journey_json";

    private JourneyBean journey;
    private TextView dateText, timeText;
    private TextView startAddrText, endAddrText;
    private TextView mileageText, durationText, speedText;
    private MapView mapView;
    private TencentMap tencentMap;
    private View locateButton, infoPanel;
    private CoordinateConverter coordConverter;
    private boolean convertCoords;

    private List<JourneyMarker> markers;
    private List<LocationBean> locations;
    private Polyline routeLine;
    private Circle highlightCircle;
    private JourneyMarker selectedMarker;

    /**
     * pageNumber is the next page to request, starting at 1; selectedIndex, when in range, names
     * the marker drawRoute selects after drawing, and -1 means none.
     */
    private int pageNumber, selectedIndex;
    /**
     * firstLoad stays true until a route is drawn and routeDrawn becomes true when it is; together
     * they decide in onDataLoaded whether another page is requested.
     */
    private boolean firstLoad, routeDrawn;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_journey_detail;
    }

    @Override
    public TaskResultListener createPresenter() {
        // The presenter is given this activity as its LocationView, so its results come back
        // through onLocationFetch and onDataLoaded.
        return new LocationPresenter(this);
    }

    private void setupToolbar() {

        // Pads the toolbar by the system bar height so its contents sit below the status bar.
        int sysBarHeight = getSystemBarHeight();
        findViewById(R.id.layout_toolbar)
                .setPadding(0, sysBarHeight, 0, 0);

        findViewById(R.id.imgBtn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    @Override
    public void initVariables() {

        markers = new ArrayList<>(20);
        locations = new ArrayList<>();
        pageNumber = 1;
        firstLoad = true;
        routeDrawn = false;
        selectedIndex = -1;

        String jsonText = getIntent().getStringExtra(INPUT_JOURNEY_JSON);
        journey = AppUtils.fromJson(jsonText, new TypeToken<JourneyBean>(){});

        // 初始化坐标转换器
        coordConverter = new CoordinateConverter(mContext);
        // Source coordinates are declared as GPS, so convertLocations turns raw GPS fixes into the
        // converter's output system; conversion is on by default.
        coordConverter.from(CoordinateConverter.CoordType.GPS);
        convertCoords = true;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        setupToolbar();

        dateText = findViewById(R.id.txtView_date);
        timeText = findViewById(R.id.txtView_time);
        startAddrText = findViewById(R.id.txtView_startAddr);
        endAddrText = findViewById(R.id.txtView_endAddr);

        // 地图按钮监听
        mapView = findViewById(R.id.mapView);
        locateButton = findViewById(R.id.imgBtn_locate);
        infoPanel = findViewById(R.id.scrollView);

        // Only the locate button gets this listener, and it opens the settings popup rather than
        // moving the camera.
        View.OnClickListener clickListener = createLocateListener();
        locateButton.setOnClickListener(clickListener);

        tencentMap = mapView.getMap();
        // Must run after tencentMap is assigned, since it configures that map directly.
        bindMapListeners();

        // 汇总信息
        mileageText = findViewById(R.id.txtView_mileage);
        durationText = findViewById(R.id.txtView_duration);
        speedText = findViewById(R.id.txtView_speed);
    }

    private View.OnClickListener createLocateListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int viewID = v.getId();
                if(viewID == R.id.imgBtn_locate) {
                    showSettingsPopup(v);
                }
            }
        };
    }

    private void bindMapListeners() {

        // The device's own position is not shown; the map only displays recorded points.
        tencentMap.setMyLocationEnabled(false);
        UiSettings uiSettings = tencentMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleViewEnabled(true);

        // Marker点击监听
        tencentMap.setOnMarkerClickListener(
                new TencentMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        JourneyMarker targetMarker = findMarkerItem(markers, marker);

                        // Returning false for an unknown marker leaves the click to the map's
                        // default handling.
                        if(targetMarker == null) {
                            return false;
                        }

                        selectedMarker = targetMarker;
                        showSelectedMarkerInfo();

                        return true;
                    }
                }
        );

        // 地图点击监听
        tencentMap.setOnMapClickListener(
                new TencentMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng latLng) {

                        // Hides the open info window and removes the circle but keeps
                        // selectedMarker, so a later marker click simply replaces it.
                        if(selectedMarker == null) return;

                        selectedMarker.marker.hideInfoWindow();
                        if(highlightCircle != null) {
                            highlightCircle.remove();
                        }
                    }
                }
        );

        // 设置InfoWindow适配器
        tencentMap.setInfoWindowAdapter(new LocationInfoWindowAdapter(mContext));

        tencentMap.setOnInfoWindowClickListener(
                new TencentMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClickLocation(int i, int i1, int i2, int i3) {

                    }

                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        findMarkerItem(markers, marker);
                    }
                }
        );
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();

        // 加载第一页行程数据
        showLoadingDialog("");
        // Starts the page chain from pageNumber 1 set in initVariables; the summary below comes
        // only from the journey object and does not wait for the points.
        loadJourneyPage();

        startAddrText.setText(journey.getStart_upload_addr());
        endAddrText.setText(journey.getEnd_upload_addr());

        // 设置开始结束时间
        String startTimeText = DateUtils.formatDate("HH:mm", journey.getStart_upload_time());
        String endTimeText = DateUtils.formatDate("HH:mm", journey.getEnd_upload_time());
        timeText.setText(startTimeText+" ~ "+endTimeText);

        // 设置日期和星期
        String dateText = DateUtils.formatDate("yyyy-MM-dd", journey.getStart_upload_time());
        this.dateText.setText(dateText);
        String weekDayText = DateUtils.getChineseWeekday(journey.getStart_upload_time());
        this.dateText.append(" "+weekDayText);

        // 算出总里程和时间
        double totalKM = DecimalCalculator.divide(journey.getTotal_mileage(), 1000, 1, BigDecimal.ROUND_HALF_UP)
                .doubleValue();

        mileageText.setText(totalKM+" km");

        long totalTime = journey.getEnd_upload_time() - journey.getStart_upload_time();
        // A journey whose end time is before its start is treated as zero length, which shows a
        // zero duration and leaves the speed text unset.
        if(totalTime < 0) totalTime = 0;

        if(totalTime > 0) {

            String durationText = AppUtils.formatTime(totalTime);
            this.durationText.setText(durationText);

            // With mileage in metres and times in milliseconds, metres × 3.6e6 ÷ ms gives metres
            // per hour, and ÷ 1000 gives km/h. Example: 12000 m over 1,800,000 ms gives 24000 m/h,
            // shown as 24.0 km/h.
            totalKM = DecimalCalculator.divide(journey.getTotal_mileage()*3.6E06, totalTime, 2, BigDecimal.ROUND_HALF_UP)
                    .divideBy(1000d, 1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();

            speedText.setText(totalKM+" km/h");
        } else {
            durationText.setText(AppUtils.formatTime(0));
        }

        // 如果是横屏
        if(mRes.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            ViewGroup.LayoutParams params = infoPanel.getLayoutParams();
            params.width = AppUtils.dp2px(mContext, 360);
            infoPanel.setLayoutParams(params);
        }
    }

    @Override
    public void onDataLoaded(boolean pastLastPage, boolean success) {

        // Each loaded page asks for the next. The page past the last one comes back empty; it
        // draws the route from every point gathered and sets routeDrawn so the chain below stops.
        // Example: 45 points load as pages 1 to 3, and page 4 draws all 45.
        if(pageNumber != 1 && pastLastPage) {

            drawRoute();
            firstLoad = false;
            routeDrawn = true;
        }

        if(success) pageNumber++;

        // If page 1 itself reports pastLastPage, nothing is drawn yet; on success the chain
        // requests page 2, and that result draws the route.
        if(success && firstLoad && !routeDrawn) {
            loadJourneyPage();
        } else {
            hideLoadingDialog2();
        }
    }

    @Override
    public void onLocationFetch(List<LocationBean> response) {

        // Page 1 starts a fresh load, so old overlays and points from a previous pass, such as
        // before a conversion toggle, are dropped.
        if(pageNumber == 1) {
            clearOverlays();
            locations.clear();
        }

        // An empty page adds nothing; the end of the data is handled in onDataLoaded.
        if(AppUtils.isListEmpty(response)) return;
        locations.addAll(response);
    }

    private void drawRoute() {

        // Overlays are cleared first so a redraw never stacks a second set of markers or a second
        // polyline.
        clearOverlays();

        // With fewer than two points there is no route, so the map stays empty.
        if(locations.size() < 2) return;
        // Conversion rewrites the LocationBean coordinates in place, so markers, polyline and
        // snippet JSON all use the converted values.
        if(convertCoords) convertLocations();

        // 将第一个位置标记为开始点
        locations.get(0).setPointType(4);
        // 将最后一个位置标记为结束点
        locations.get(locations.size() -1)
                .setPointType(1);

        List<LatLng> points = new ArrayList<>();

        for(LocationBean location : locations) {

            JourneyMarker marker = createMarker(location);
            markers.add(marker);
            points.add(new LatLng(
                    location.getLatitude(), location.getLongitude()
            ));
        }

        // 按设置显示或隐藏中间的点
        boolean isVisible = PreferencesManager.getInstance()
                .isAllMarkerVisible();
        // Reads the saved preference on every draw, so the popup's checkbox setting survives
        // reloads.
        setMarkersVisible(isVisible);

        // The polyline is drawn at zIndex 1 through every point in load order, 6dp wide.
        this.routeLine = tencentMap.addPolyline(
                new PolylineOptions()
                        .zIndex(1)
                        .lineCap(true)
                        .addAll(points)
                        .width(AppUtils.dp2px(mContext, 6))
        );

        zoomToSpan();

        if(AppUtils.isListEmpty(markers)) return;
        JourneyMarker mTempItem = null;

        // A selectedIndex outside the marker list is ignored; after a selection is restored the
        // index is reset to -1 so later draws do not select it again.
        if(selectedIndex >= 0 && selectedIndex < markers.size()) {
            mTempItem = markers.get(selectedIndex);
        }

        if(mTempItem == null) return;

        selectedMarker = mTempItem;
        showSelectedMarkerInfo();
        selectedIndex = -1;
    }

    private void showSelectedMarkerInfo() {

        if(selectedMarker == null) return;

        // An intermediate marker hidden by the visibility setting is made visible so its info
        // window can open.
        selectedMarker.marker.setVisible(true);
        selectedMarker.marker.showInfoWindow();

        // Only one highlight circle exists at a time; the previous one is removed before the new
        // one is added.
        if(highlightCircle != null) {
            highlightCircle.remove();
        }

        // A semi-transparent blue circle centred on the marker with the point's accuracy as
        // radius, outlined by a 2dp opaque stroke of the same colour.
        CircleOptions circleOptions = new CircleOptions()
                .center(selectedMarker.marker.getPosition())
                .radius(selectedMarker.accuracy)
                .fillColor(0x8044B2F7)
                .strokeColor(0xFF44B2F7)
                .strokeWidth(AppUtils.dp2px(mContext, 2));

        highlightCircle = tencentMap.addCircle(circleOptions);

        tencentMap.animateCamera(
                CameraUpdateFactory.newLatLng(selectedMarker.marker.getPosition())
        );
    }

    private void showSettingsPopup(View targetView) {

        final QMUIPopup popup = QMUIPopups.popup(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(
                R.layout.layout_settings_popup, null, false
        );

        final CheckedTextView checkBox = contentView.findViewById(R.id.checkBox);
        TextView transformCoordBtn = contentView.findViewById(R.id.txtView_transformCoord);

        // 更新开关状态
        boolean checked = PreferencesManager.getInstance()
                .isAllMarkerVisible();
        checkBox.setChecked(checked);

        // 设置开关点击监听
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // CheckedTextView does not toggle itself on click, so the state is flipped by hand
                // before being read.
                checkBox.toggle();
                boolean checked = checkBox.isChecked();

                // Applies the choice to the current markers at once and saves it for later draws,
                // then closes the popup.
                setMarkersVisible(checked);

                PreferencesManager.getInstance()
                        .setAllMarkerVisible(checked);
                popup.dismiss();
            }
        });

        // 设置坐标转换监听
        transformCoordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 转换地图坐标
                convertCoords = !convertCoords;
                // 重置缓存数据，重新获取数据
                pageNumber = 1;
                firstLoad = true;
                routeDrawn = false;
                selectedIndex = -1;
                loadJourneyPage();
            }
        });

        // The popup closes on an outside touch and is anchored to the tapped button.
        popup.dismissIfOutsideTouch(true)
                .shadowElevation(10, 1.0f)
                .setFocusable(true)
                .view(contentView)
                .show(targetView);
    }

    private void setMarkersVisible(boolean isVisible) {

        int length = markers.size();

        for(int i = 0; i < length; i++) {

            JourneyMarker mItem = markers.get(i);
            // The first and last markers, start and end, always stay visible; only the points
            // between them follow the setting.
            if(i == 0 || i == length - 1) continue;
            mItem.marker.setVisible(isVisible);
        }
    }

    /**
     * Removes markers, polyline and highlight circle from the map and drops their references; a
     * null or empty field is skipped.
     */
    private void clearOverlays() {

        // 清空所有标注
        if(AppUtils.isListNotEmpty(markers)) {

            for(JourneyMarker item : markers) {
                item.marker.remove();
            }

            markers.clear();
        }

        // 清除路线
        if(routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        // 清除Circle
        if(highlightCircle != null) {
            highlightCircle.remove();
            highlightCircle = null;
        }
    }

    private void loadJourneyPage() {

        // A new first page clears routeDrawn so the chain in onDataLoaded can request more pages.
        // The date range covers the whole journey on every page; only the page number changes.
        if(pageNumber == 1) {
            routeDrawn = false;
        }

        String startDate = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", journey.getStart_upload_time());
        String endDate = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", journey.getEnd_upload_time());
        getPresenter().loadGpsRecords(startDate, endDate, pageNumber);
    }

    private void convertLocations() {

        // Each point is converted separately; one whose conversion throws keeps its original
        // coordinates and the loop goes on.
        for(int i = 0;i < locations.size();i++) {

            LocationBean mItem = locations.get(i);
            DPoint targetPoint = null;

            try {
                //使用转换器
                DPoint sourcePoint = new DPoint(
                        mItem.getLatitude(), mItem.getLongitude()
                );
                targetPoint = coordConverter.coord(sourcePoint).convert();
            } catch(Exception e) {
                // 转换坐标抛出异常
                continue;
            }

            mItem.setLatitude(targetPoint.getLatitude());
            mItem.setLongitude(targetPoint.getLongitude());
        }
    }

    private JourneyMarker createMarker(LocationBean location) {

        LatLng latLng = new LatLng(
                location.getLatitude(),
                location.getLongitude()
        );

        MarkerOptions options = new MarkerOptions()
                .position(latLng);
        options.draggable(false);

        // Point type 1 gets a red icon, 4 a green one, 3 a sleep icon and any other value a blue
        // one; only types 3 and the default are centre-anchored and drawn at 0.8 alpha.
        if(location.getPointType() == 1) {

            BitmapDescriptor endDrawable = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_circle_red_16)
            );

            options.icon(endDrawable);
        } else if(location.getPointType() == 4) {

            BitmapDescriptor startDrawable = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_circle_green_16)
            );

            options.icon(startDrawable);
        } else if(location.getPointType() == 3) {

            BitmapDescriptor autoSleepDrawable = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_circle_sleep_16)
            );

            options.icon(autoSleepDrawable);

            // 设置锚点
            options.anchor(.5f, .5f);
            options.alpha(0.8f);
        } else {

            // 普通状态点
            BitmapDescriptor genDrawable = BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_circle_blue_16)
            );

            options.icon(genDrawable);

            // 设置锚点
            options.anchor(.5f, .5f);
            options.alpha(0.8f);
        }

        // 设置InfoWindow的Data
        String dataJson = AppUtils.toJson(location);
        options.snippet(dataJson);

        Marker marker = tencentMap.addMarker(options);

        return new JourneyMarker(
                marker, location.getAddress(), location.getGpstime(),
                location.getDbtime(), location.getPointType(),
                location.getGps_type(), location.getAccuracy()
        );
    }

    /**
     * 移动经纬度到当前可视区域
     */
    public void zoomToSpan() {

        // With no markers the camera is not moved.
        if(AppUtils.isListEmpty(markers)) return;

        LatLngBounds bounds;

        // A single point gives no span to fit, so the camera centres on it at zoom 15.
        if(markers.size() == 1) {

            LatLng centerLatLng = markers.get(0).marker.getPosition();
            CameraPosition position = new CameraPosition(
                    centerLatLng, 15f, 0, 0
            );

            tencentMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(position)
            );

            return;
        } else {
            bounds = buildBounds(markers);
        }

        // The bounds are fitted with 50dp left and top, 120dp right and 250dp bottom padding, so
        // the route is framed inside those margins.
        int leftPadding = AppUtils.dp2px(mContext, 50);
        int topPadding = AppUtils.dp2px(mContext, 50);
        int rightPadding = AppUtils.dp2px(mContext, 120);
        int bottomPadding = AppUtils.dp2px(mContext, 250);

        tencentMap.moveCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                        bounds, leftPadding, topPadding,
                        rightPadding, bottomPadding
                )
        );
    }

    /**
     * Includes every marker position, so the bounds span the whole drawn route.
     */
    private LatLngBounds buildBounds(List<JourneyMarker> markers) {

        LatLngBounds.Builder builder = LatLngBounds.builder();

        for(int i = 0; i < markers.size(); i++) {
            builder.include(markers.get(i).marker.getPosition());
        }

        return builder.build();
    }

    /**
     * Linear search by equals; returns null when the marker is not one this screen created.
     */
    private JourneyMarker findMarkerItem(List<JourneyMarker> markers, Marker marker) {

        for(JourneyMarker item : markers) {

            if(item.marker.equals(marker)) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView gets each lifecycle call forwarded here and in the following overrides, so
        // the map starts, pauses and releases together with the activity.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed after the base activity's teardown, and no map calls are made after
        // this point.
        mapView.onDestroy();
    }
}

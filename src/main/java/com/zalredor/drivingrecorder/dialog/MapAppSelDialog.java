/*
 * Runs a bottom-sheet dialog where the user picks one of three map apps, keeps a reorderable list
 * of saved destinations, and adds new ones by searching addresses. Typed text is debounced into an
 * address-tip query, and the results fill a tips list. Tapping a tip, or long-pressing the map
 * preview, sets a candidate destination that the add button appends to the list. The chosen app
 * type (0 for none, 1 to 3) and the destination list are read from PreferencesManager when the
 * dialog starts and written back in onDismiss. Tapping a saved destination closes the dialog and
 * hands its coordinates to Navigator with the chosen type. The dialog switches between an add
 * panel and a full-height search panel by toggling view visibility; backButton and addPanel
 * visibility mark which panel is showing.
 */
package com.zalredor.drivingrecorder.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.Navigator;
import app.prefs.PreferencesManager;
import app.util.AppUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.help.Tip;
import com.zalredor.drivingrecorder.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.adapter.AddressTipsAdapter;
import com.zalredor.drivingrecorder.adapter.NavigationAdapter;
import com.zalredor.drivingrecorder.base.AppBaseBottomDlgFrag;
import com.zalredor.drivingrecorder.bean.AddressTipBean;
import com.zalredor.drivingrecorder.bean.NavigationBean;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;

import listener.GeocodeListenerAdapter;
import listener.TextWatcherAdapter;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

/**
 * Forwards its own lifecycle callbacks to mapView, so the embedded map starts, resumes, pauses,
 * stops and is destroyed along with the dialog's view.
 */
public class MapAppSelDialog extends AppBaseBottomDlgFrag {

    /**
     * Called from onDismiss after the destination list and app choice have been saved, and before
     * the base dismissal runs.
     */
    public DismissListener dismissListener;

    /**
     * The listener is kept only in the field, not in an arguments Bundle.
     */
    public static MapAppSelDialog newInstance(DismissListener dismissListener) {
        MapAppSelDialog fragment = new MapAppSelDialog();
        fragment.dismissListener = dismissListener;
        return fragment;
    }

    /**
     * 0 means no app chosen, which launchMapApp and the destination click both reject; 1, 2 and 3
     * are set by the three option clicks. Loaded in initVariables and saved in onDismiss.
     */
    public int mapAppType;

    public View titleLayout;

    public View loadingView;
    public View contentLayout;
    public View backButton;
    public View addPanel;
    public View autonaviOption;
    public View baiduOption;
    public View tencentOption;

    public EditText searchEdit;
    public RecyclerView tipsList;
    public RecyclerView navigationList;
    public View tipsLayout;

    public MapView mapView;

    public View bottomBar;
    public View closeButton;

    public QMUIRadiusImageView baiduIcon;
    public QMUIRadiusImageView autonaviIcon;
    public QMUIRadiusImageView tencentIcon;

    public TextView baiduText;
    public TextView autonaviText;
    public TextView tencentText;

    /**
     * Pixel size of a 2dp border, given to the selected app icon; unselected icons get width 0.
     */
    public int borderWidth;

    public NavigationAdapter navigationAdapter;

    public TencentMap tencentMap;

    /**
     * City passed to the tip query as a search hint; starts empty, is filled lazily from
     * MyApplication, and is overwritten when a reverse geocode returns a new city.
     */
    public String city;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_map_app_sel;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initVariables() {
        super.initVariables();

        city = "";

        mapAppType = PreferencesManager.getInstance().getMapAppSel();

        borderWidth = AppUtils.dp2px(mContext, 2);

        // Debounced search task: afterTextChanged posts it 1000 ms after the last edit, and the
        // IME search action runs it at once. Empty text hides the tips list and sends no request.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                String text = searchEdit.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    if (tipsList != null) {
                        tipsList.setVisibility(View.GONE);
                    }
                    return;
                }

                // Loading stays visible until the tip callback hides it.
                loadingView.setVisibility(View.VISIBLE);
                
                if (TextUtils.isEmpty(city)) {
                    city = MyApplication.getInstance().getCity();
                }

                // Only a hint city is passed; setCityLimit(false) lets results come from other
                // cities too.
                InputtipsQuery inputQuery = new InputtipsQuery(searchEdit.getText().toString(), city);
                inputQuery.setCityLimit(false);
                Inputtips inputTips = new Inputtips(mContext, inputQuery);
                inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> list, int resultCode) {
                        // Visibility is switched before the result code is checked, so a failed
                        // search still shows the tips list and hides the map preview.
                        tipsList.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        tipsLayout.setVisibility(View.GONE);
                        mapView.setVisibility(View.GONE);
                        if (resultCode != 1000) {
                            showToast("搜索地址失败，错误码：" + resultCode);
                            return;
                        }

                        // Drops stale responses: the keyword recorded just before the request must
                        // still match the edit text. For example, a request sent for "park" whose
                        // reply arrives after the user typed "parks", but before the next
                        // debounced run, is ignored.
                        if (!TextUtils.equals(tipsAdapter.getKeyword(), searchEdit.getText().toString())) {
                            return;
                        }

                        List<AddressTipBean> tips = new ArrayList<>();
                        for (Tip tip : list) {
                            // Tips with neither a POI id nor a point are skipped. A tip with an id
                            // but no point is still listed, but a tap on it does nothing because
                            // the click handler needs a point.
                            if (TextUtils.isEmpty(tip.getPoiID()) && tip.getPoint() == null) {
                                continue;
                            }
                            tips.add(new AddressTipBean(tip, ""));
                        }

                        tipsAdapter.setDistrictKeyword(city);
                        tipsAdapter.setNewData(tips);
                    }
                });
                // Recorded before the async request so the callback can compare it with the
                // current text.
                tipsAdapter.setKeyword(searchEdit.getText().toString());
                inputTips.requestInputtipsAsyn();
            }
        };
    }

    /**
     * Binds all views; the two list setups at the end need tipsList and navigationList to be bound
     * first.
     */
    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {

        titleLayout = rootView.findViewById(R.id.title_layout);

        loadingView = rootView.findViewById(R.id.loading_layout);

        contentLayout = rootView.findViewById(R.id.content_layout);
        backButton = rootView.findViewById(R.id.back_iv);
        addPanel = rootView.findViewById(R.id.add_panel);

        baiduIcon = rootView.findViewById(R.id.baidu_icon);
        autonaviIcon = rootView.findViewById(R.id.autonavi_icon);
        tencentIcon = rootView.findViewById(R.id.tencent_icon);

        baiduText = rootView.findViewById(R.id.baidu_tv);
        autonaviText = rootView.findViewById(R.id.autonavi_tv);
        tencentText = rootView.findViewById(R.id.tencent_tv);

        autonaviOption = rootView.findViewById(R.id.autonavi_option);
        baiduOption = rootView.findViewById(R.id.baidu_option);
        tencentOption = rootView.findViewById(R.id.tencent_option);

        searchEdit = rootView.findViewById(R.id.search_edit);

        tipsList = rootView.findViewById(R.id.tips_list);
        navigationList = rootView.findViewById(R.id.navigation_list);

        tipsLayout = rootView.findViewById(R.id.tips_layout);

        mapView = rootView.findViewById(R.id.map_view);

        bottomBar = rootView.findViewById(R.id.bottom_bar);
        closeButton = rootView.findViewById(R.id.close_iv);

        // One listener serves every button and dispatches on the view id.
        View.OnClickListener clickListener = createClickListener();
        autonaviOption.setOnClickListener(clickListener);
        baiduOption.setOnClickListener(clickListener);
        tencentOption.setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.add_button).setOnClickListener(clickListener);

        initTipsList();
        initNavigationList();
    }

    /**
     * Gives the sheet a transparent background (alpha 0), caps its width at 360dp in landscape,
     * and opens it fully expanded with dragging off, so it cannot be swiped away.
     */
    @Override
    public void setupWindowAttr() {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MapAppSelDialogStyle;

        View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(0x00FFFFFF);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.width = AppUtils.dp2px(mContext, 360);
            bottomSheet.setLayoutParams(params);
        }

        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBehavior.setDraggable(false);
    }

    /**
     * Input listeners are attached here rather than in initViews.
     */
    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

        QMUIKeyboardHelper.setVisibilityEventListener(mContext, new QMUIKeyboardHelper.KeyboardVisibilityEventListener() {
            @Override
            public boolean onVisibilityChanged(boolean isShow, int keyboardHeight) {
                // When the keyboard hides, clearing focus fires the focus listener below, which
                // also hides the keyboard and leaves search focus in a consistent state.
                if (!isShow) {
                    searchEdit.clearFocus();
                }
                return false;
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to the search panel; showSearchPanel returns early if
                // search is already showing.
                if (hasFocus) {
                    showSearchPanel();
                } else {
                    QMUIKeyboardHelper.hideKeyboard(searchEdit);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Cancels any pending debounced run so the same query is not sent twice.
                        getHandler().removeCallbacks(searchRunnable);
                        searchRunnable.run();
                        return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                getHandler().removeCallbacks(searchRunnable);
                // A search is scheduled only while the field has focus. Code paths that call
                // clearFocus() before setText(), such as showAddPanel and the tip click, therefore
                // change the text without starting a query.
                if (searchEdit.hasFocus()) {
                    getHandler().postDelayed(searchRunnable, 1000);
                }
            }
        });

        // Restores the saved choice by simulating a click, which runs the installed-app check
        // again. Any value other than 1 to 3 matches no case and leaves every option
        // unhighlighted.
        switch (mapAppType) {
            case 1:
                autonaviOption.callOnClick();
                break;

            case 2:
                baiduOption.callOnClick();
                break;

            case 3:
                tencentOption.callOnClick();
                break;
        }
    }

    /**
     * The MapView lifecycle is tied to the dialog through these overrides.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Persists the current list, including drag reorders and deletions, and the app choice before
     * notifying the listener.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        PreferencesManager.getInstance().setNavigationList(navigationAdapter.getData());
        PreferencesManager.getInstance().setMapAppSel(mapAppType);

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close_iv:
                        dismiss();
                        break;
                    case R.id.add_button:
                        // Duplicates are detected with List.contains, so NavigationBean equality
                        // decides what counts as the same destination.
                        if (navigationAdapter.getData().contains(destination)) {
                            showToast("已存在该目的地，无法重复添加");
                        } else {
                            // 隐藏地图
                            tipsLayout.setVisibility(View.GONE);
                            mapView.setVisibility(View.GONE);

                            // The text is cleared before the panel switch; addPanel is hidden in
                            // search mode, so showAddPanel goes on to rebuild the add view.
                            searchEdit.setText("");
                            navigationAdapter.addData(destination);
                            showAddPanel();
                        }
                        break;
                    case R.id.back_iv:
                        // From the map preview, back returns to the tips list and puts the search
                        // keyword back in the field. The field was unfocused on the tip tap, so no
                        // new query is sent. Otherwise back leaves search mode.
                        if (tipsLayout.getVisibility() == View.VISIBLE) {
                            tipsLayout.setVisibility(View.GONE);
                            mapView.setVisibility(View.GONE);
                            tipsList.setVisibility(View.VISIBLE);
                            searchEdit.setText(tipsAdapter.getKeyword());
                        } else {
                            showAddPanel();
                        }
                        break;
                    case R.id.autonavi_option:
                        // Each option is selectable only when its package is installed. It
                        // highlights itself, clears the other two options, and stores its type
                        // code.
                        if (AppUtils.isAppInstalled(mContext, "com.autonavi.minimap")) {
                            // 高德地图
                            unselectMapApp(baiduIcon, baiduText);
                            selectMapApp(autonaviIcon, autonaviText);
                            unselectMapApp(tencentIcon, tencentText);
                            mapAppType = 1;
                        } else {
                            showToast(getString(R.string.no_app));
                        }
                        break;

                    case R.id.baidu_option:
                        if (AppUtils.isAppInstalled(mContext, "com.baidu.BaiduMap")) {
                            // 百度地图
                            selectMapApp(baiduIcon, baiduText);
                            unselectMapApp(autonaviIcon, autonaviText);
                            unselectMapApp(tencentIcon, tencentText);
                            mapAppType = 2;
                        } else {
                            showToast(getString(R.string.no_app));
                        }
                        break;

                    case R.id.tencent_option:
                        if (AppUtils.isAppInstalled(mContext, "com.tencent.map")) {
                            // 腾讯地图
                            unselectMapApp(baiduIcon, baiduText);
                            unselectMapApp(autonaviIcon, autonaviText);
                            selectMapApp(tencentIcon, tencentText);
                            mapAppType = 3;
                        } else {
                            showToast(getString(R.string.no_app));
                        }
                        break;
                }
            }
        };
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 显示搜索面板
     */
    public final void showSearchPanel() {
        // A visible backButton means search mode is already active.
        if (backButton.getVisibility() == View.VISIBLE) {
            return;
        }

        // The sheet grows to full height for search; showAddPanel sets it back to wrap content.
        View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomSheet.setLayoutParams(params);

        contentLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        addPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.GONE);
        searchEdit.setHint("请输入目的地地址");
        // Refreshes the hint city each time search opens, replacing any city set by an earlier
        // reverse geocode.
        city = MyApplication.getInstance().getCity();
    }

    /**
     * 显示添加面板
     */
    public final void showAddPanel() {
        // A visible addPanel means the add view is already showing.
        if (addPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomSheet.setLayoutParams(params);

        backButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        addPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // Focus is cleared before the text is emptied so the text watcher does not schedule a
        // search.
        searchEdit.clearFocus();
        searchEdit.setText("");

        tipsList.setVisibility(View.GONE);

        closeButton.setVisibility(View.VISIBLE);
        searchEdit.setHint("添加目的地");
    }

    /**
     * Marks an option as chosen with a border on its icon and bold black text.
     */
    public final void selectMapApp(QMUIRadiusImageView imageView, TextView textView) {
        imageView.setBorderWidth(borderWidth);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(getResources().getColor(R.color.qmui_config_color_black));
    }

    /**
     * The reverse of selectMapApp: no border, normal weight, gray text.
     */
    public final void unselectMapApp(QMUIRadiusImageView imageView, TextView textView) {
        imageView.setBorderWidth(0);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView.setTextColor(getResources().getColor(R.color.qmui_config_color_gray_3));
    }

    // 搜索相关
    public Runnable searchRunnable;
    /**
     * Besides the rows, this adapter holds the last searched keyword used for the stale check and
     * for restoring the text on back.
     */
    public AddressTipsAdapter tipsAdapter;
    /**
     * Candidate set by a tip tap or a map long-press and appended by the add button; it is
     * replaced on each new pick.
     */
    public NavigationBean destination;

    public final void initTipsList() {
        tipsAdapter = new AddressTipsAdapter(mContext);
        tipsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AddressTipBean tipBean = tipsAdapter.getItem(position);
                if (tipBean == null) {
                    return;
                }
                Tip tip = tipBean.getTip();
                // Only tips with coordinates can be shown on the map.
                if (tip == null || tip.getPoint() == null) {
                    return;
                }

                // The map must be set up before showMarker, which uses tencentMap.
                initMap();

                tipsLayout.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                tipsList.setVisibility(View.GONE);
                searchEdit.clearFocus();
                // Set after clearFocus, so the watcher does not search for the tip name.
                searchEdit.setText(tip.getName());

                LatLng latLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());

                // 更新城市
                String district = tip.getDistrict();
                // This reverse-geocodes only when the tip's district does not contain the current
                // city, or when no city is known yet (no fix so far). The callback switches city
                // and patches the district of the bean destination holds when it runs.
                if (!TextUtils.isEmpty(district) && (city == null || !district.contains(city))) {
                    reverseGeocode(latLng, new GeocodeListenerAdapter() {
                        @Override
                        public void onReverseGeocoded(RegeocodeResult result, int code) {
                            if (code != 1000) {
                                showToast("搜索地址失败，错误码：" + code);
                                return;
                            }

                            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                            if (regeocodeAddress == null || TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                                return;
                            }

                            city = regeocodeAddress.getCity();
                            showToast("已切换到" + city);

                            if (destination != null) {
                                destination.setDistrict(regeocodeAddress.getDistrict());
                            }
                        }
                    });
                }

                // 显示地图上的Maker
                showMarker(latLng);

                // Assigned after the async reverse geocode is requested, so when that callback
                // runs it normally finds this bean and updates its district.
                destination = new NavigationBean(latLng.latitude, latLng.longitude, tip.getName(), tipBean.getDistrict());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        tipsList.setLayoutManager(layoutManager);
        tipsList.setAdapter(tipsAdapter);
    }

    public final void initNavigationList() {
        navigationAdapter = new NavigationAdapter(mContext);
        navigationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NavigationBean bean = navigationAdapter.getItem(position);
                if (bean == null) {
                    return;
                }

                // Navigation is refused until one of the three apps has been chosen.
                if (mapAppType == 0) {
                    showToast("请先选择地图APP");
                    return;
                }

                // Dismissing first runs onDismiss, which saves the list, before control passes to
                // the map app.
                dismiss();
                Navigator.navigateTo(mContext, mapAppType, bean.getDlat(), bean.getDlon(), bean.getDname());
            }
        });

        navigationAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_delete:
                        NavigationBean bean = navigationAdapter.getItem(position);
                        if (bean == null) {
                            return;
                        }

                        // The position captured here is the one the confirmation removes.
                        confirmDelete(bean, position);
                        break;
                }
            }
        });

        // Footer row below the saved destinations that opens the chosen map app without a
        // destination.
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.item_add_navigation_public, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMapApp();
            }
        });
        navigationAdapter.addFooterView(footerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        navigationList.setLayoutManager(layoutManager);
        navigationList.setAdapter(navigationAdapter);

        // Enables drag reordering of the saved list; the new order is saved in onDismiss.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(navigationAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(navigationList);
        navigationAdapter.enableDragItem(itemTouchHelper);
        // The list starts from the saved preferences.
        List<NavigationBean> navigationBeans = PreferencesManager.getInstance().getNavigationList();
        navigationAdapter.setNewData(navigationBeans);
    }

    /**
     * At most one marker is kept; showMarker removes the previous one before adding the next.
     */
    public Marker marker;

    /**
     * Places the location marker and animates the camera to it at zoom 16 with tilt 0 and bearing
     * 0. tencentMap must already exist, so initMap has to run first.
     */
    public final void showMarker(LatLng latLng) {
        MarkerOptions options = new MarkerOptions().position(latLng);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mine_fav_location)));
        if (marker != null) {
            marker.remove();
        }
        marker = tencentMap.addMarker(options);
        tencentMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), 16, 0, 0)));
    }

    /**
     * 确认删除
     */
    public final void confirmDelete(NavigationBean navigationBean, int position) {
        // The negative button performs the delete and the positive button only closes the dialog.
        // Removal uses the position captured when the dialog opened.
        CustomDialog dialog = new CustomDialog();
        dialog.setMessage("确认删除该目的地吗？");
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                navigationAdapter.remove(position);
            }
        });
        dialog.setNegativeTextRes(R.string.common_button_delete);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveTextRes(R.string.common_button_back);
        dialog.show(getViewFragmentManager());
    }

    /**
     * Builds a new search object for each call and runs the lookup asynchronously, with a 100 m
     * radius and the "autonavi" coordinate type. The result arrives on the given listener.
     */
    public final void reverseGeocode(LatLng latLng, GeocodeListenerAdapter onGeocodeSearchListener) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);

        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100.0F, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 启动对应的地图APP
     */
    public final void launchMapApp() {
        // Type 0 means nothing is chosen. The dialog closes only if Navigator reports that the app
        // was launched; otherwise it stays open with an error toast.
        if (mapAppType == 0) {
            showToast("请先选择地图APP");
        } else {
            boolean isLaunched = Navigator.launchMapApp(mContext, mapAppType);
            if (isLaunched) {
                dismiss();
            } else {
                showToast("跳转地图APP失败");
            }
        }
    }

    /**
     * Idempotent: the map is configured once, on the first tip tap, and later calls return
     * immediately.
     */
    public final void initMap() {
        if (tencentMap != null) {
            return;
        }

        tencentMap = mapView.getMap();
        tencentMap.setMyLocationEnabled(false);
        tencentMap.getUiSettings().setZoomControlsEnabled(false);
        tencentMap.getUiSettings().setScaleViewEnabled(true);
        tencentMap.setOnMapLongClickListener(new TencentMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // The marker appears at once; the name arrives later from the reverse geocode, and
                // loading stays visible until then.
                showMarker(latLng);

                reverseGeocode(latLng, new GeocodeListenerAdapter() {
                    @Override
                    public void onReverseGeocoded(RegeocodeResult result, int rCode) {
                        loadingView.setVisibility(View.GONE);
                        if (rCode != 1000) {
                            showToast("搜索地址失败，错误码：" + rCode);
                            return;
                        }

                        RegeocodeAddress address = result.getRegeocodeAddress();
                        if (address == null || TextUtils.isEmpty(address.getFormatAddress())) {
                            return;
                        }

                        String formatAddress = address.getFormatAddress();
                        // Missing address parts become "" because String.replace would throw on
                        // null, while replacing "" leaves the text unchanged.
                        String province = address.getProvince() == null ? "" : address.getProvince();
                        // This local shadows the field city, so a long-press never changes the
                        // search hint city.
                        String city = address.getCity() == null ? "" : address.getCity();
                        String district = address.getDistrict() == null ? "" : address.getDistrict();
                        String township = address.getTownship() == null ? "" : address.getTownship();

                        // 修正导航名称
                        String navigationName = formatAddress.replace(province, "").replace(city, "").replace(district, "").replace(township, "");
                        // The field is unfocused in preview mode, so this text change starts no
                        // search.
                        searchEdit.setText(navigationName);
                        destination = new NavigationBean(latLng.latitude, latLng.longitude, navigationName, address.getDistrict());
                    }
                });
                // Shown after the request is sent; the callback hides it on every path, success or
                // error.
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

}

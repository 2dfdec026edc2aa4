/*
 * Lets the user pick Wi-Fi networks from the ones saved on the phone. initViews sets up the list
 * adapter and wires cancel and confirm. It then loads the configured network names into the
 * adapter and pre-selects the names kept in PreferencesManager. Confirm hands the adapter's
 * current selection to the listener.
 */
package com.zalredor.drivingrecorder.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.adapter.MonitorListAdapter;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PreferencesManager;

/**
 * Lint's missing-permission check is suppressed for the WifiManager call in
 * loadConfiguredNetworks.
 */
@SuppressLint("MissingPermission")
public class WifiSelDialog extends AppBaseDlgFrag {

    public WifiSelListener listener;
    public MonitorListAdapter adapter;
    public RecyclerView recyclerView;
    public View confirmButton;

    public static WifiSelDialog newInstance(WifiSelListener listener) {
        WifiSelDialog dialog = new WifiSelDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        // initAdapter must run before loadConfiguredNetworks, which writes into the adapter it
        // creates.
        initAdapter(rootView);
        this.recyclerView = (RecyclerView) findViewFromLayout(rootView, R.id.recycler_monitor_sel);
        this.confirmButton = findViewFromLayout(rootView, R.id.bt_ok);
        final View.OnClickListener onClickListener = createClickListener();
        rootView.findViewById(R.id.bt_cancel).setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
        loadConfiguredNetworks();
    }

    public final void initAdapter(View rootView) {
        recyclerView = (RecyclerView) findViewFromLayout(rootView, R.id.recycler_monitor_sel);
        adapter = new MonitorListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The empty view is inflated with the list only for its layout params and is not attached;
        // it is handed to the adapter for the case of no items.
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.list_item_empty_view, recyclerView, false);
        adapter.setEmptyView(emptyView);
    }

    public final void loadConfiguredNetworks() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        List<String> items = new ArrayList<>();
        // the list can be null, e.g. while Wi-Fi is turned off
        if (networks != null) {
            for (WifiConfiguration config : networks) {
                // Entries with a null or empty SSID are skipped, so they never appear as blank
                // rows.
                if (TextUtils.isEmpty(config.SSID)) {
                    continue;
                }
                // Saved SSIDs can come wrapped in double quotes; removing every quote turns a
                // saved "Home" in quotes into plain Home.
                items.add(config.SSID.replace("\"", ""));
            }
        }

        adapter.setNewData(items);
        // Stored names are applied after the list is replaced, and they are passed along
        // unfiltered, including names no longer saved on the phone.
        adapter.setSelectedItems(PreferencesManager.getInstance().getWifiNames());
    }

    @Override
    public void setupWindowAttr(View rootView) {
        super.setupWindowAttr(rootView);
        getDialog().getWindow().setWindowAnimations(R.style.Default_Animation);
        // A back press can cancel, but touches outside the window do not.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_wifi_sel;
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_ok:
                        // Confirm only reports and closes when a listener is set; without one the
                        // button does nothing.
                        if (null != listener) {
                            listener.onWifiSelected(adapter.getSelectedItems());
                            dismiss();
                        }
                        break;

                    case R.id.bt_cancel:
                        dismiss();
                        break;
                }
            }
        };
    }

    public interface WifiSelListener {
        void onWifiSelected(List<String> wifiNames);
    }
}

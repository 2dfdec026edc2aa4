/*
 * Dialog that lists the phone's paired Bluetooth devices by name and ticks the names saved
 * earlier. It hands the names the user selects to a DeviceSelectCallback. initViews sets up the
 * list, wires both buttons to one shared click listener and then fills the list; the Cancel
 * button, the Back key and the Confirm button are the only ways out, since a touch outside does
 * nothing.
 */
package com.zalredor.drivingrecorder.dialog;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.adapter.MonitorListAdapter;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.prefs.PreferencesManager;

/**
 * Lint's missing-permission warning is suppressed for the whole class, so the Bluetooth permission
 * must already be granted before this dialog is shown.
 */
@SuppressLint("MissingPermission")
public class BluetoothSelDialog extends AppBaseDlgFrag {
    public MonitorListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Only newInstance sets it, and it is not saved with the fragment state, so it is null after
     * the system recreates the dialog.
     */
    public DeviceSelectCallback callback;
    public View btConfirm;

    public interface DeviceSelectCallback {
        void onDevicesSelected(List<String> devices);
    }

    public static BluetoothSelDialog newInstance(DeviceSelectCallback callback) {
        BluetoothSelDialog dialog = new BluetoothSelDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void initVariables() {
    }

    /**
     * initRecyclerView must run before loadBondedDevices, because it creates the adapter that
     * loadBondedDevices fills.
     */
    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        dismissIfRecreated(savedInstanceState);
        // 初始化RecyclerView
        initRecyclerView(view);

        recyclerView = (RecyclerView) findViewFromLayout(view, R.id.rvDevices);
        btConfirm = findViewFromLayout(view, R.id.btnConfirm);
        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener listener = createClickListener();
        view.findViewById(R.id.btnCancel).setOnClickListener(listener);
        btConfirm.setOnClickListener(listener);

        loadBondedDevices();
    }

    /**
     * Fills the list with the names of paired devices, then marks the names saved in preferences.
     * Devices are listed and saved by name only, so two paired devices with the same name cannot
     * be told apart.
     */
    public final void loadBondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A device without Bluetooth has no adapter; the list then stays empty and the saved
        // selection is not applied.
        if (bluetoothAdapter == null) {
            return;
        }

        // getBondedDevices returns an empty set while Bluetooth is off; the list is then empty,
        // but the saved names are still applied.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        List<String> deviceNames = new ArrayList<>();

        for (BluetoothDevice device : pairedDevices) {
            // getName may return null for a device whose name is unknown, and such a value is
            // added as it is.
            deviceNames.add(device.getName());
        }

        adapter.setNewData(deviceNames);

        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        // The saved names are read fresh from preferences on every load.
        List<String> savedDevices = preferencesManager.getBluetoothNames();

        adapter.setSelectedItems(savedDevices);
    }

    public final void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) findViewFromLayout(rootView, R.id.rvDevices);
        adapter = new MonitorListAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL,false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // The header is inflated against the RecyclerView so it gets matching layout params, but
        // with attachToRoot false so it is not added to the view directly.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_support_device_header, recyclerView, false);
        adapter.setEmptyView(headerView);
    }

    @Override
    public void setupWindowAttr(View view) {
        super.setupWindowAttr(view);
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.AlertDialogStyle);
        // Back still dismisses the dialog, while a touch outside does not.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_monitor_service;
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCancel:
                        // Cancel leaves the saved names and the callback untouched.
                        dismiss();
                        break;
                    // Confirm closes the dialog only when a callback is set; Cancel always closes
                    // it.
                    case R.id.btnConfirm:
                        if (callback != null) {
                            // The callback gets the adapter's current selection; the dialog never
                            // writes preferences itself, so saving the choice is up to the
                            // callback.
                            callback.onDevicesSelected(adapter.getSelectedItems());
                            dismiss();
                        }
                        break;
                }
            }
        };
    }
}

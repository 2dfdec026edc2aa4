/*
 * Shows a dialog that slides up from the bottom and lists apps in a RecyclerView, where tapping a
 * row adds that app to the adapter's selected list or removes it. newInstance sets the title, the
 * app list and the callback as plain fields. initViews wires the buttons and builds the adapter;
 * onFirstUserVisible then loads the stored selections and hands the apps to the adapter. Confirm
 * passes the adapter's selected list to the callback and dismisses, while close only dismisses.
 */
package com.zalredor.drivingrecorder.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.adapter.InstallAppAdapter;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;
import com.zalredor.drivingrecorder.bean.AppBean;
import com.zalredor.drivingrecorder.bean.AppPackageBean;

import java.util.List;

import app.prefs.PreferencesManager;

public class AppSelDialog extends AppBaseDlgFrag {

    public InstallAppAdapter adapter;
    public RecyclerView recyclerView;
    public String title;
    public AppSelCallback callback;
    public List<AppBean> apps;

    public interface AppSelCallback {
        void onSelected(List<AppPackageBean> selectedApps);
    }

    /**
     * The fields are assigned directly rather than placed in an arguments Bundle, so a fragment
     * recreated by the system would have them null; callback may also be null, and the confirm
     * handler checks for that.
     */
    public static AppSelDialog newInstance(String title, List<AppBean> apps, AppSelCallback callback) {
        AppSelDialog dialog = new AppSelDialog();
        dialog.title = title;
        dialog.apps = apps;
        dialog.callback = callback;

        return dialog;
    }

    @Override
    public void initVariables() {
        super.initVariables();
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // Runs first so that a dialog restored from saved state, whose fields newInstance never
        // set, is handled before any view uses title or apps.
        dismissIfRecreated(savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.tvTitle);

        View.OnClickListener listener = createClickListener();

        view.findViewById(R.id.ivClose).setOnClickListener(listener);
        view.findViewById(R.id.btnConfirm).setOnClickListener(listener);

        tvTitle.setText(title);
        initRecyclerView(view);
    }

    public final void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter is created only here, so onFirstUserVisible, which reads it, depends on
        // initViews having run first.
        adapter = new InstallAppAdapter(mContext);
        // 点击列表项时切换该应用的选中状态
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppBean appBean = AppSelDialog.this.adapter.getItem(position);
                AppPackageBean bean = new AppPackageBean(appBean.appName, appBean.packageName);

                // contains and remove rely on AppPackageBean's equals to match the freshly built
                // bean against a stored one. Tapping the same row twice adds the app and then
                // removes it again.
                if (AppSelDialog.this.adapter.getSelectedApps().contains(bean)) {
                    AppSelDialog.this.adapter.getSelectedApps().remove(bean);
                } else {
                    AppSelDialog.this.adapter.getSelectedApps().add(bean);
                }

                // Every row is rebound so that each row's shown selection matches the updated
                // list.
                AppSelDialog.this.adapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

        // The initial ticks come from the stored notification-play list, not from the apps passed
        // in, and they are given to the adapter before setNewData(apps) is called.
        List<AppPackageBean> selectedApps = PreferencesManager.getInstance().getNotificationPlayApps();
        adapter.setSelectedApps(selectedApps);
        adapter.setNewData(apps);
    }

    @Override
    public void setupWindowAttr(View view) {
        super.setupWindowAttr(view);
        // The window is changed after the base setup, so these settings override whatever the base
        // class applied.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置窗口的大小
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //设置窗口的动画
        window.getAttributes().windowAnimations = R.style.AlertDialogStyle;

        //设置窗口从下面弹出
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Bottom gravity together with the full-width layout set above makes the dialog span the
        // bottom edge of the screen.
        windowParams.gravity = Gravity.BOTTOM;

        //设置弹窗外部的透明度
        windowParams.dimAmount = 0.5f;
        // Changes made to the object from getAttributes are only applied once it is passed back
        // through setAttributes.
        window.setAttributes(windowParams);
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ivClose:
                        dismiss();
                        break;
                    case R.id.btnConfirm:
                        if (callback != null) {
                            // The callback is skipped when it is null, but the dialog dismisses
                            // either way.
                            callback.onSelected(adapter.getSelectedApps());
                        }

                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_app_sel;
    }
}

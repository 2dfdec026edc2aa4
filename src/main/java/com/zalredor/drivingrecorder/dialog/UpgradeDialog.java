/*
 * Shows an update prompt. The factory packs the version name, change text and force flag into the
 * fragment arguments, and initVariables reads them back. initViews then fills the layout: it
 * builds one row per change item and, in force mode, hides the close icon, spacer and auto-upgrade
 * checkbox. Because the window cannot be cancelled, the dialog closes only through its own click
 * handler, which reports to an UpgradeListener held as a plain field.
 */
package com.zalredor.drivingrecorder.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;
import com.zalredor.drivingrecorder.base.BasePresenter;

import java.util.Arrays;
import java.util.List;

public class UpgradeDialog extends AppBaseDlgFrag {
    public boolean isForce;
    public String upgradeContent;
    public String versionName;
    public UpgradeListener listener;

    public LayoutInflater inflater;

    public CheckBox checkBox;

    /**
     * The listener is set as a field rather than stored in the bundle, so an instance built any
     * other way has a null listener, which the click handler tolerates.
     */
    public static UpgradeDialog newInstance(String newVersionName, String upgradeContent, boolean isForce, UpgradeListener listener) {
        UpgradeDialog dialog = new UpgradeDialog();
        dialog.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("input_upgrade_content", upgradeContent);
        bundle.putString("input_new_version_name", newVersionName);
        bundle.putBoolean("input_is_force", isForce);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initVariables() {
        super.initVariables();

        // addUpgradeItems inflates its rows with this inflater, so it must be set before initViews
        // builds them.
        inflater = LayoutInflater.from(getActivity());

        upgradeContent = getArguments().getString("input_upgrade_content");
        versionName = getArguments().getString("input_new_version_name");
        isForce = getArguments().getBoolean("input_is_force");
    }

    @Override
    public void initViews(View mRootView, Bundle savedInstanceState) {
        LinearLayout mContainer = (LinearLayout) findViewFromLayout(mRootView, R.id.ll_container);
        TextView tvVersionName = (TextView) findViewFromLayout(mRootView, R.id.tv_version_name);
        Space mSpace = (Space) findViewFromLayout(mRootView, R.id.space);
        ImageView ivDismiss = (ImageView) findViewFromLayout(mRootView, R.id.iv_dismiss);
        Button mButton = (Button) findViewFromLayout(mRootView, R.id.bt_update);
        checkBox = (CheckBox) findViewFromLayout(mRootView, R.id.cb_auto_upgrade);

        final View.OnClickListener clickListener = createClickListener();
        mButton.setOnClickListener(clickListener);
        ivDismiss.setOnClickListener(clickListener);

        // append adds the version after any text the layout already gives this view.
        tvVersionName.append(versionName);
        addUpgradeItems(mContainer, upgradeContent);
        // With the close icon gone in force mode, the update button is the only control left that
        // can close the dialog.
        ivDismiss.setVisibility(isForce ? View.GONE : View.VISIBLE);
        mSpace.setVisibility(isForce ? View.GONE : View.VISIBLE);
        checkBox.setVisibility(isForce ? View.GONE : View.VISIBLE);
    }

    public final void addUpgradeItems(LinearLayout container, String upgradeContent) {
        // Items are separated by a full-width semicolon, and split drops trailing empty pieces. So
        // "a；b；" yields two rows, and a string of only "；" yields none, which the size check below
        // returns on.
        String[] properties = upgradeContent.split("；");
        List<String> contents = Arrays.asList(properties);
        if (contents.size() == 0) {
            return;
        }

        for (String content : contents) {
            // With a null parent, the root layout params in the item layout are not applied, and
            // addView gives the row default params.
            View view = inflater.inflate(R.layout.dialog_item_upgrade_prop, null);
            TextView tvUpgradeProp = view.findViewById(R.id.tv_upgrade_prop);
            tvUpgradeProp.setText(content);
            container.addView(view);
        }
    }

    @Override
    public void setupWindowAttr(View mRootView) {
        super.setupWindowAttr(mRootView);
        getDialog().getWindow().setWindowAnimations(R.style.Default_Animation);
        // Back presses and outside touches are both ignored.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.dialog_upgrade;
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The close icon reports the checkbox state through onConfirm and then always
                    // dismisses, whether or not a listener is set.
                    case R.id.iv_dismiss:
                        if (null != listener) {
                            listener.onConfirm(checkBox.isChecked());
                        }
                        dismiss();
                        break;

                    case R.id.bt_update:
                        // With no listener the update button simply dismisses; otherwise
                        // canDismiss decides, so a listener can return false to keep a forced
                        // prompt open.
                        boolean isDismiss = true;
                        if (null != listener) {
                            isDismiss = listener.canDismiss(isForce);
                        }
                        if (isDismiss) {
                            dismiss();
                        }
                        break;
                }
            }
        };
    }

    public interface UpgradeListener {
        void onConfirm(boolean autoUpgrade);

        boolean canDismiss(boolean isForce);
    }
}

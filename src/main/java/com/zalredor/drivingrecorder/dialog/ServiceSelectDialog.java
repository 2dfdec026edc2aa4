/*
 * Offers a bottom sheet that copies a service WeChat account, read from remote configuration under
 * "wechat_account", to the clipboard. initVariables fetches the account once. The WeChat button
 * copies it and shows a toast only if the copy reports success. Both the WeChat and cancel buttons
 * then dismiss the dialog.
 */
package com.zalredor.drivingrecorder.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.cconfig.UMRemoteConfig;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import app.util.AppUtils;

/**
 * Description：服务选择弹窗
 */

public class ServiceSelectDialog extends AppBaseDlgFrag {

    /**
     * Read once in initVariables, so the value present when the dialog is created is the one that
     * gets copied.
     */
    public String wechatAccount;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.ui_dialog_service_select;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        View.OnClickListener listener = createClickListener();
        findViewFromLayout(view, R.id.dialog_service_select_cancel).setOnClickListener(listener);
        findViewFromLayout(view, R.id.dialog_service_select_wechat).setOnClickListener(listener);
    }

    @Override
    public void setupWindowAttr(View root) {
        super.setupWindowAttr(root);
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own shape show. Full width and bottom
        // gravity make the window sit at the screen edge like a sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getAttributes().windowAnimations = R.style.AppBaseDialogFrag_Anim_UpAndDown;
        window.getAttributes().gravity = Gravity.BOTTOM;
    }

    @Override
    public void initVariables() {
        //获取微信号
        wechatAccount = UMRemoteConfig.getInstance().getConfigValue("wechat_account");
    }

    public static ServiceSelectDialog newInstance() {
        return new ServiceSelectDialog();
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has no case; like WeChat, it ends at the dismiss below.
                switch (v.getId()) {
                    case R.id.dialog_service_select_wechat: //微信
                        // The success toast depends on copyToClipboard returning true. The dialog
                        // closes either way.
                        if (AppUtils.copyToClipboard(getContext(), wechatAccount)) { //复制微信号
                            showToastCenter(getString(R.string.app_wechat_copy_success));
                        }
                        break;
                }
                dismiss();
            }
        };
    }
}

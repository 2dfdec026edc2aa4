/*
 * Gates a feature behind login and VIP status, and shows this expiry prompt only when a logged-in
 * user lacks VIP. checkAccess first checks login and shows the login/register dialog instead when
 * there is none. It then returns true for VIP users, and otherwise shows this dialog with the
 * given text and returns false. Inside the dialog, the buy, share and close buttons share one
 * listener that routes by view id and then always dismisses.
 */
package com.zalredor.drivingrecorder.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import app.core.AccountManager;
import app.core.Navigator;

/**
 * Description：试用过期提示界面
 */
public class ProbationInvalidDialog extends AppBaseDlgFrag {

    /**
     * Kept in a plain field rather than the arguments bundle, so it is not restored if the
     * framework recreates the fragment. Null or empty leaves the layout's default hint text.
     */
    public String message;
    public TextView shareButton;

    public static ProbationInvalidDialog newInstance(String message) {
        ProbationInvalidDialog invalidDialog = new ProbationInvalidDialog();
        invalidDialog.message = message;
        return invalidDialog;
    }

    /**
     * 检查权限
     * 1.检查登录状态，没有登录则弹出登录注册对话框
     * 2.检查VIP
     *
     * @return true-验证通过
     */
    public static boolean checkAccess(FragmentManager fm, String permission) {
        // 检查登录状态
        if (!AccountManager.getInstance().isLoggedIn()) {
            // The expiry dialog is never shown to a logged-out user. The caller gets false and
            // should not proceed.
            LoginOrRegDialog.newInstance().show(fm);
            return false;
        }
        // 检查VIP
        if (isVip()) {
            return true;
        }
        // 弹出试用过期提示
        newInstance(permission).show(fm);
        return false;
    }

    /**
     * 使用默认提示文字验证权限
     *
     * @return true-验证通过
     */
    public static boolean checkAccessSilently(FragmentManager fm) {
        // An empty message makes initViews keep the layout's default text, because
        // TextUtils.isEmpty("") is true.
        return checkAccess(fm, "");
    }

    public static boolean isVip() {
        return AccountManager.getInstance().hasVip();
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.ui_dialog_valid_expire;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        shareButton = view.findViewById(R.id.dialog_rancelation_share);
        View.OnClickListener listener = createClickListener();
        view.findViewById(R.id.dialog_cancelation_buy_pic).setOnClickListener(listener);
        view.findViewById(R.id.dialog_cancelation_close).setOnClickListener(listener);
        shareButton.setOnClickListener(listener);

        TextView messageView = view.findViewById(R.id.dialog_rancelation_hint_text);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // checkAccess only creates this dialog for logged-in users, so on that path the share
        // button is always hidden.
        if (AccountManager.getInstance().isLoggedIn()) { //登录后不显示分享按钮
            shareButton.setVisibility(View.GONE);
        }
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button has no case of its own; it only reaches the dismiss below,
                // which every click passes through.
                switch (v.getId()) {
                    case R.id.dialog_cancelation_buy_pic:
                        Navigator.openBuyVip(getLoginContext());
                        break;
                    case R.id.dialog_rancelation_share:
                        // 检查是否登录
                        if (AccountManager.getInstance().isLoggedIn()) {
                            ShareDialog.newInstance().show(getViewFragmentManager());
                        } else {
                            // Only reachable when the share button was shown, i.e. the dialog was
                            // created while logged out.
                            Navigator.openLogin(getPayContext());
                        }
                        break;
                }
                dismiss();
            }
        };
    }

    @Override
    public void setupWindowAttr(View root) {
        super.setupWindowAttr(root);
        // 设置不能点击外部消失
        getDialog().setCanceledOnTouchOutside(false);
    }

    private Activity getLoginContext() {
        return mContext;
    }

    private Activity getPayContext(){
        return mContext;
    }
}

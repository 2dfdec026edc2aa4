/*
 * Shows and edits the signed-in user's profile settings: nickname, phone, WeChat and QQ links,
 * password setup, notification status, cache size and account deletion. initViews looks up the
 * views and wires them to one shared click listener. onFirstVisible then shows a loading dialog
 * and asks the presenter for the profile, and the presenter, built with this activity as its view,
 * answers through the ProfileView overrides, starting with onUserInfoSuccess. That callback caches
 * the bean in mUserInfo, which the click handler and the bind callbacks read to choose between
 * binding and unbinding. Actions that change the account show a loading dialog, call the presenter
 * and react in onModify, onWeixinBind, onQQBind or onDelete.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.UserInfoBean;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.dialog.DeleteUserDialog;
import com.zalredor.drivingrecorder.dialog.PhoneNumBindDialog;
import com.zalredor.drivingrecorder.dialog.SetPsdDialog;

import java.util.HashMap;
import java.util.Map;

import app.view.contract.PlaybackControl;
import app.view.contract.ProfileView;

import listener.TextWatcherAdapter;

import app.core.Navigator;

import app.presenter.UserInfoPresenterImpl;

import app.util.CacheUtils;
import app.util.AppUtils;

public class UserInfoActivity extends AppBaseActivity<PlaybackControl> implements ProfileView {

    /**
     * Last profile received. It is null until onUserInfoSuccess runs, and the bind callbacks
     * update it in place so later clicks see the current link state.
     */
    public UserInfoBean mUserInfo;
    public View mBtnSetPassword;

    public TextView mTvSave;
    public EditText mEtUsersName;
    public TextView mTvAccessibilityStatus;
    public View mRowAccessibility;

    /**
     * Created and attached at most once, on the first profile with a non-empty nickname, so
     * repeated profile loads do not stack listeners on the field.
     */
    public TextWatcher mUsersNameWatcher;

    public View mBtnAccountSecurity;
    public View mBtnModifyPassword;
    public View mBtnClearCache;

    public TextView mTvWeixinBind;
    public TextView mTvQqBind;

    public TextView mTvPhoneNum;
    public View mRowPhoneBind;

    public TextView mTvCacheSize;

    @Override
    public void initVariables() {

    }


    /**
     * Fills the shared title bar with the screen title and makes its back icon behave like the
     * system back key. fitsSystemWindows lets the bar pad itself below the status bar.
     */
    public final void initTitle() {
        LinearLayout llTitleBar = findViewById(R.id.llTitleBar);
        llTitleBar.setFitsSystemWindows(true);
        TextView tvTitle = llTitleBar.findViewById(R.id.tvTitle);
        tvTitle.setText("设置");
        ImageView ivLeftBack = llTitleBar.findViewById(R.id.ivLeftBack);
        ivLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        mBtnAccountSecurity = findViewById(R.id.btnAccountSecurity);
        // The password-change button is found under the btnShareSetting id, and the click switch
        // below matches on that same id.
        mBtnModifyPassword = findViewById(R.id.btnShareSetting);
        mBtnClearCache = findViewById(R.id.btnClearCache);
        mTvPhoneNum = findViewById(R.id.tvPhoneNum);
        mBtnSetPassword = findViewById(R.id.btnSetPassword);
        mEtUsersName = findViewById(R.id.etUsersName);
        mTvAccessibilityStatus = findViewById(R.id.tvAccessibilityStatus);
        mRowAccessibility = findViewById(R.id.rowAccessibility);
        mTvWeixinBind = findViewById(R.id.tvWeixinBind);
        mTvQqBind = findViewById(R.id.tvQqBind);
        mRowPhoneBind= findViewById(R.id.rowPhoneBind);
        mTvCacheSize = findViewById(R.id.tvCacheSize);
        // The save action is the view with id tvLogout. Clicking it submits the nickname through
        // updateUserInfo.
        mTvSave = findViewById(R.id.tvLogout);
        // One listener instance serves every clickable row and dispatches on the clicked view's
        // id.
        View.OnClickListener clickListener = createClickListener();
        mBtnAccountSecurity.setOnClickListener(clickListener);
        mBtnClearCache.setOnClickListener(clickListener);
        mBtnModifyPassword.setOnClickListener(clickListener);
        mBtnSetPassword.setOnClickListener(clickListener);
        mTvSave.setOnClickListener(clickListener);
        findViewById(R.id.btnAccessibility).setOnClickListener(clickListener);
        findViewById(R.id.rowWeixinBind).setOnClickListener(clickListener);
        findViewById(R.id.rowQqBind).setOnClickListener(clickListener);
        findViewById(R.id.btnPhoneBind).setOnClickListener(clickListener);
        findViewById(R.id.btnDelete).setOnClickListener(clickListener);
    }

    /**
     * Runs once when the screen first shows. The cache size label is filled right away, while the
     * profile comes back later through onUserInfoSuccess.
     */
    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        mTvCacheSize.setText(getCacheSizeText());
        showLoadingDialog("");
        getPresenter().loadUserInfo();
    }

    /**
     * Rechecked on every start, so the status updates after the user returns from the system
     * notification settings opened by btnAccessibility.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshAccessibilityState();
    }

    /**
     * Reads whether notifications are enabled. When they are, the status reads as on and the row
     * is hidden. Otherwise the status shows a highlighted prompt and the row stays visible.
     */
    public final void refreshAccessibilityState() {
        boolean isEnabled = AppUtils.isNotificationEnabled(mContext);
        if (isEnabled) {
            mTvAccessibilityStatus.setText("已开启");
            mRowAccessibility.setVisibility(View.GONE);
        } else {
            mTvAccessibilityStatus.setText("去开启");
            mTvAccessibilityStatus.setTextColor(mRes.getColor(R.color.text_highlight));
            mRowAccessibility.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_user_info;
    }

    @Override
    public PlaybackControl createPresenter() {
        return new UserInfoPresenterImpl(this);
    }

    /**
     * Empty fields leave the layout's defaults in place. Example: a telephone with an empty
     * usersPass shows btnSetPassword, while an empty telephone or an existing password hides it.
     * An empty openid or qqid shows the bind prompt for that service.
     */
    @Override
    public void onUserInfoSuccess(UserInfoBean object) {
        mUserInfo = object;
        // 昵称
        if (!TextUtils.isEmpty(object.getUsersName())) {
            mEtUsersName.setText(object.getUsersName());
            if (mUsersNameWatcher == null) {
                mUsersNameWatcher = createUsersNameWatcher();
                mEtUsersName.addTextChangedListener(mUsersNameWatcher);
            }
        }
        // 手机号
        if (!TextUtils.isEmpty(object.getTelephone())) {
            mTvPhoneNum.setText(object.getTelephone());
            mTvPhoneNum.setTextColor(mRes.getColor(R.color.text_normal));
            // Once a number is bound, the bind row is hidden, and the btnPhoneBind handler also
            // stops opening the bind dialog.
            mRowPhoneBind.setVisibility(View.GONE);
        }
        // 微信、QQ
        updateBindText(mTvWeixinBind, !TextUtils.isEmpty(mUserInfo.getOpenid()));
        updateBindText(mTvQqBind, !TextUtils.isEmpty(mUserInfo.getQqid()));

        if (!TextUtils.isEmpty(mUserInfo.getTelephone())
                && TextUtils.isEmpty(mUserInfo.getUsersPass())) {
            mBtnSetPassword.setVisibility(View.VISIBLE);
        } else {
            mBtnSetPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a successful profile update. The application's shared user info is fetched
     * again before the screen closes.
     */
    @Override
    public void onModify() {
        showToast("保存成功");
        MyApplication.getInstance().fetchUserInfo();
        finish();
    }

    /**
     * An empty wid means the account was unbound. The id is stored in mUserInfo first, so the next
     * tap on the WeChat row picks bind or unbind from it. This requires the profile to have
     * loaded, because mUserInfo is dereferenced without a null check.
     */
    @Override
    public void onWeixinBind(String wid) {
        mUserInfo.setOpenid(wid);
        boolean isBind = !TextUtils.isEmpty(wid);
        updateBindText(mTvWeixinBind, isBind);
        if (isBind)
            showToast("微信授权登录已绑定");
        else
            showToast("已解绑");
    }

    /**
     * Same flow as onWeixinBind, for QQ: it stores qid, then sets the label and the toast from
     * whether qid is empty.
     */
    @Override
    public void onQQBind(String qid) {
        mUserInfo.setQqid(qid);
        boolean isBind = !TextUtils.isEmpty(qid);
        updateBindText(mTvQqBind, isBind);
        if (isBind)
            showToast("QQ授权登录已绑定");
        else
            showToast("已解绑");
    }

    /**
     * Runs after the presenter reports the deletion, and the screen closes right after the toast.
     */
    @Override
    public void onDelete() {
        showToast("账号已注销");
        finish();
    }

    /**
     * Serves both service rows: it shows the bound label with an unbind hint, or a bind prompt.
     */
    public final void updateBindText(TextView tv, boolean isBind) {
        if (isBind)
            tv.setText("已绑定 | 解绑");
        else
            tv.setText("去绑定");
    }

    /**
     * Builds the update body with a single users_name key holding the field's current text, which
     * may be an empty string.
     */
    public final Map<String, String> buildUsersNameParams() {
        Map<String, String> map = new HashMap<>();
        map.put("users_name", mEtUsersName.getText().toString());
        return map;
    }

    /**
     * The phone, WeChat and QQ actions check mUserInfo for null and ignore taps until the profile
     * has loaded. The other actions do not depend on it.
     */
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Shows the loading dialog and submits the nickname map through updateUserInfo. A
                    // success result arrives in onModify.
                    case R.id.tvLogout:
                        showLoadingDialog("");
                        getPresenter().updateUserInfo(buildUsersNameParams());
                        break;
                    // Clears first, then re-reads the size so the label shows the emptied cache.
                    case R.id.btnClearCache:
                        clearCache();
                        mTvCacheSize.setText(getCacheSizeText());
                        showToast(getString(R.string.Cache_successfully_cleared));
                        break;
                    case R.id.btnShareSetting:
                        Navigator.openModifyPassword(mContext);
                        break;
                    // Opens the system settings only while notifications are off. onStart
                    // refreshes the status when the user comes back.
                    case R.id.btnAccessibility:
                        if (!AppUtils.isNotificationEnabled(mContext)) {
                            AppUtils.openNotificationSettings(mContext);
                        }
                        break;
                    // Shows the bind dialog only when the profile is loaded and has no phone
                    // number. Otherwise the tap is ignored.
                    case R.id.btnPhoneBind:
                        if (mUserInfo != null && TextUtils.isEmpty(mUserInfo.getTelephone())) {
                            PhoneNumBindDialog.newInstance().show(getViewFragmentManager());
                        }
                        break;
                    case R.id.rowWeixinBind:
                        // With no openid, bindWeChat() starts binding. Otherwise the user must confirm
                        // unbinding first.
                        if (mUserInfo != null) {
                            if (TextUtils.isEmpty(mUserInfo.getOpenid()))
                                getPresenter().bindWeChat();
                            else
                                showUnbindDialog(true);
                        }
                        break;
                    case R.id.rowQqBind:
                        if (mUserInfo != null) {
                            if (TextUtils.isEmpty(mUserInfo.getQqid()))
                                getPresenter().bindQq();
                            else
                                showUnbindDialog(false);
                        }
                        break;
                    // On success the button is hidden locally. The profile is not reloaded, so
                    // mUserInfo keeps its previous usersPass.
                    case R.id.btnSetPassword:
                        SetPsdDialog.newInstance(new SetPsdDialog.OnPsdSetListener() {
                            @Override
                            public void onSuccess() {
                                mBtnSetPassword.setVisibility(View.GONE);
                            }
                        }).show(getViewFragmentManager());
                        break;
                    // Deletion needs confirmation first: only onConfirm shows the loading dialog
                    // and calls deleteAccount.
                    case R.id.btnDelete:
                        DialogFragment deleteUserDialog = DeleteUserDialog.newInstance(new DeleteUserDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                showLoadingDialog("");
                                getPresenter().deleteAccount();
                            }
                        });
                        // The dialog's simple class name serves as the fragment tag.
                        deleteUserDialog.show(getViewFragmentManager(), deleteUserDialog.getClass().getSimpleName());
                        break;
                }
            }
        };
    }

    /**
     * Asks for confirmation before unbinding WeChat (isWeixin true) or QQ. The button roles are
     * swapped: the negative button carries the Confirm label and runs the unbind, while the
     * positive one is Cancel and only dismisses. The confirmation dialog is dismissed before the
     * loading dialog appears.
     */
    public final void showUnbindDialog(final boolean isWeixin) {
        final CustomDialog dialog = new CustomDialog();
        dialog.setMessage("解绑后，将不能使用" + (isWeixin ? "微信" : "QQ") + "授权登录");
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showLoadingDialog("");
                if (isWeixin)
                    getPresenter().unbindWeChat();
                else
                    getPresenter().unbindQq();
            }
        });
        dialog.setNegativeTextRes(R.string.Confirm);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveTextRes(R.string.Cancel);
        dialog.show(getViewFragmentManager(), CustomDialog.class.getSimpleName());
    }

    public final TextWatcher createUsersNameWatcher() {
        return new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * 获取缓存大小
     */
    public final String getCacheSizeText() {
        // Returns the size text CacheUtils computes. It is used for the cache label on first show
        // and again after clearing.
        return CacheUtils.getCacheSize(mContext);
    }

    /**
     * 清楚缓存
     */
    public final void clearCache() {
        // Delegates to CacheUtils. Callers must call getCacheSizeText again to refresh the label.
        CacheUtils.clearCache(mContext);
    }

}

/*
 * Shows the account screen: login state, membership status, invite code and a menu of settings,
 * sharing, support and logout entries. refreshLoginState runs from onStart, pull-to-refresh and
 * onRefreshUI. When the user is logged in, it asks the presenter for user info; otherwise it
 * resets the views to guest defaults. onInfoSuccess then fills the header from AccountManager and
 * the returned bean, and it may open the set-password dialog when onActivityResult has left a flag
 * pending. One shared click listener routes every menu tap by view id, and a remote config flag
 * changes what the reputation entry does.
 */
package com.zalredor.drivingrecorder.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.view.contract.UserInfoPresenter;
import app.view.contract.UserInfoView;
import app.core.AccountManager;
import app.core.Navigator;
import app.prefs.PreferencesManager;
import app.util.AppUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.roundview.RoundTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.UMRemoteConfig;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.BatteryOptBean;
import com.zalredor.drivingrecorder.bean.UserInfoBean;
import com.zalredor.drivingrecorder.dialog.CustomDialog;
import com.zalredor.drivingrecorder.dialog.ServiceSelectDialog;
import com.zalredor.drivingrecorder.dialog.SetPsdDialog;
import com.zalredor.drivingrecorder.dialog.ShareDialog;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class UserActivity extends AppBaseActivity<UserInfoPresenter> implements UserInfoView {

    /**
     * Set only by onActivityResult for request 1001 with RESULT_OK, and read and cleared by the
     * next onInfoSuccess. A single successful result therefore leads to at most one password
     * prompt.
     */
    public boolean setPsdPending;
    /**
     * True only when the remote value is exactly the string "true". A null, empty or any other
     * value leaves it false. initViews and the reputation click both read it, so it must be set
     * before initViews runs.
     */
    public boolean favorVipEnabled;

    public SmartRefreshLayout refreshLayout;
    public TextView nicknameText;
    public TextView membershipText;
    public TextView loginHintText;
    public TextView expireText;
    public TextView actionText;
    public TextView inviteCodeText;
    public View inviteCodeLayout;
    public View buyVipLayout;
    public SimpleDraweeView avatarView;
    public ImageView vipIconView;
    public Button logoutButton;

    /**
     * The value label inside the help menu row. It is given extra padding but no text here.
     */
    public TextView helpHintText;

    public LinearLayout specialServiceLayout;
    public LinearLayout storageLayout;
    public LinearLayout watermarkLayout;
    public LinearLayout autoRecordLayout;
    public LinearLayout shareLayout;              // 分享好友
    public LinearLayout helpLayout;
    public LinearLayout serviceLayout;            // 联系客服
    public LinearLayout aboutLayout;              // 关于
    public View bottomDivider;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_user;
    }

    @Override
    public UserInfoPresenter createPresenter() {
        return new app.presenter.UserInfoPresenter(this);
    }

    @Override
    public void initVariables() {
        String showVip = UMRemoteConfig.getInstance().getConfigValue("is_show_favor_vip");
        this.favorVipEnabled = TextUtils.equals(showVip, Boolean.toString(true));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitleBar();

        refreshLayout = findViewById(R.id.refresh_layout);
        nicknameText = findViewById(R.id.tv_nickname);
        membershipText = findViewById(R.id.tv_membership);
        loginHintText = findViewById(R.id.tv_login_hint);
        expireText = findViewById(R.id.tv_expire);
        actionText = findViewById(R.id.tv_action);
        inviteCodeText = findViewById(R.id.tv_invite_code);
        inviteCodeLayout = findViewById(R.id.ll_invite_code);
        buyVipLayout = findViewById(R.id.btn_buy_vip);
        avatarView = findViewById(R.id.iv_avatar);
        vipIconView = findViewById(R.id.iv_vip_icon);
        logoutButton = findViewById(R.id.btn_logout);

        LinearLayout reputationLayout = findViewById(R.id.ll_reputation);
        bottomDivider = findViewById(R.id.bottom_divider);

        specialServiceLayout = findViewById(R.id.ll_special_service);
        storageLayout = findViewById(R.id.ll_order);
        watermarkLayout = findViewById(R.id.ll_wallet);
        autoRecordLayout = findViewById(R.id.ll_ticket);
        shareLayout = findViewById(R.id.ll_share);
        helpLayout = findViewById(R.id.ll_help_center);
        serviceLayout = findViewById(R.id.ll_service);
        aboutLayout = findViewById(R.id.ll_about_us);

        // The refresh listener is attached after refreshLayout is looked up, because setupRefresh
        // dereferences that field.
        setupRefresh();

        // A single listener instance serves every clickable row; it tells them apart only by view
        // id, so each view passed here needs a matching case to do anything.
        View.OnClickListener listener = createClickListener();
        findViewById(R.id.ll_info).setOnClickListener(listener);
        findViewById(R.id.ll_user_panel).setOnClickListener(listener);
        buyVipLayout.setOnClickListener(listener);
        inviteCodeLayout.setOnClickListener(listener);

        specialServiceLayout.setOnClickListener(listener);
        storageLayout.setOnClickListener(listener);
        watermarkLayout.setOnClickListener(listener);
        autoRecordLayout.setOnClickListener(listener);
        shareLayout.setOnClickListener(listener);
        helpLayout.setOnClickListener(listener);
        serviceLayout.setOnClickListener(listener);
        reputationLayout.setOnClickListener(listener);
        aboutLayout.setOnClickListener(listener);
        logoutButton.setOnClickListener(listener);

        // Each row is assumed to contain views with ids tv_item_name and iv_icon; setupMenuItem
        // dereferences both without a null check.
        setupMenuItem(specialServiceLayout, getString(R.string.str_card_special_service), R.drawable.ic_card);
        setupMenuItem(storageLayout, getString(R.string.str_my_order), R.drawable.ic_order);
        setupMenuItem(watermarkLayout, getString(R.string.str_wallet), R.drawable.ic_wallet);
        setupMenuItem(autoRecordLayout, getString(R.string.str_coupon), R.drawable.ic_ticket);
        setupMenuItem(shareLayout, "分享好友", R.drawable.ic_share);

        setupMenuItem(reputationLayout, mRes.getString(R.string.str_good_reputation), R.drawable.ic_good_reputation);
        setupMenuItem(serviceLayout, "联系客服", R.drawable.ic_connect_service);
        setupMenuItem(aboutLayout, "关于", R.drawable.ic_about_us);

        // paddingHorizontal and paddingVertical come from AppUtils.dp2px for 5 and 1, and they are
        // applied to the left and right, and to the top and bottom, of the label.
        helpHintText = helpLayout.findViewById(R.id.tv_value);
        int paddingHorizontal = AppUtils.dp2px(mContext, 5);
        int paddingVertical = AppUtils.dp2px(mContext, 1);
        helpHintText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        RoundTextView shareTag = shareLayout.findViewById(R.id.tv_value);

        // The gift styling on the reputation row is applied only when the remote flag is on. The
        // same flag makes a tap on this row open the in-app page instead of the market.
        if (favorVipEnabled) {
            RoundTextView reputationTag = reputationLayout.findViewById(R.id.tv_value);
            styleGiftTag(reputationTag);
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // The help row is hidden when no help URL is configured. The click handler checks the URL
        // again, so a tap does nothing even if the row is still visible.
        if (TextUtils.isEmpty(PreferencesManager.getInstance().getAppConfiguration().getHelpUrl())) {
            helpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the screen, so login or logout done in another screen is
        // reflected here.
        refreshLoginState();
    }

    public void onLoginChange() {

    }

    @Override
    public void onRefreshUI() {
        // Delegates to the same refresh path as onStart and pull-to-refresh.
        refreshLoginState();
    }

    @Override
    public void onInfoSuccess(UserInfoBean data) {
        AccountManager accountManager = AccountManager.getInstance();

        String name = accountManager.getUserName();
        // An empty or null stored name falls back to a fixed default nickname.
        if (TextUtils.isEmpty(name)) {
            name = "安驾记录仪用户";
        }
        nicknameText.setText(name);

        // With a VIP, isSuperVip picks the trial label with a buy action; otherwise the member
        // label with a renew action is used. Without a VIP, the icon is hidden and the unlock
        // action is shown.
        if (accountManager.hasVip()) {
            if (accountManager.isSuperVip()) {
                membershipText.setText("试用期会员");
                actionText.setText("购买");
            } else {
                membershipText.setText("会员已开通");
                actionText.setText("续费");
            }
            vipIconView.setVisibility(View.VISIBLE);
            // When isVipValid is true, the buy button is made INVISIBLE (keeping its space) and
            // the expiry text is fixed. Otherwise the end time from getVipEndTime2 is appended to
            // the prefix and the buy button stays visible.
            if (accountManager.isVipValid()) {
                buyVipLayout.setVisibility(View.INVISIBLE);
                expireText.setText("有效期至永久");
            } else {
                buyVipLayout.setVisibility(View.VISIBLE);
                expireText.setText("有效期至" + accountManager.getVipEndTime2());
            }
        } else {
            buyVipLayout.setVisibility(View.VISIBLE);
            vipIconView.setVisibility(View.INVISIBLE);
            actionText.setText("解锁");
            membershipText.setText(R.string.str_user_nonVip);
            accountManager.getVipEndTime2();
            expireText.setText(R.string.str_user_nonVip_prompt);
        }

        // The prompt opens only when the flag is pending, the bean has a telephone and its
        // password field is empty.
        if (setPsdPending) {
            // 如果未设置过密码且已绑定手机号，更新密码
            if (!TextUtils.isEmpty(data.getTelephone()) && TextUtils.isEmpty(data.getUsersPass())) {
                showSetPasswordDialog();
            }
        }
        // Cleared whether or not the dialog opened, so a later refresh cannot prompt again.
        setPsdPending = false;

        // These views are shown only on success; refreshLoginState hides the invite row and shows
        // the login hint for guests.
        inviteCodeText.setText(data.getInviteCode());
        nicknameText.setVisibility(View.VISIBLE);
        inviteCodeLayout.setVisibility(View.VISIBLE);
        loginHintText.setVisibility(View.GONE);
    }

    @Override
    public void onInfoFailed() {
        showToast("获取用户信息失败");
    }

    public void onPhoneDesc(BatteryOptBean data) {

    }

    @Override
    public boolean hideLoadingDialog() {
        // Stopping the pull-to-refresh animation here means every path that hides the loading
        // dialog also ends a refresh in progress, including a failed info request.
        refreshLayout.finishRefresh();
        return super.hideLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with RESULT_OK arms the password prompt; any other result leaves
        // setPsdPending unchanged.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setPsdPending = true;
            }
        }
    }

    /**
     * Turns the row's value label into a transparent-background gift badge, with the icon drawn to
     * the right of the text.
     */
    public final void styleGiftTag(RoundTextView view) {
        view.setVisibility(View.VISIBLE);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gift_vip, 0);
        view.setText("送 ");
        view.setTextSize(14);
        view.setTextColor(getResources().getColor(R.color.yellow_17));
        view.getDelegate().setBackgroundColor(Color.TRANSPARENT);
    }

    public final void initTitleBar() {
        // The status bar height is used twice: as top padding of the app bar and as part of the
        // refresh header's top margin.
        int statusBarHeight = getSystemBarHeight();

        findViewById(R.id.app_bar).setPadding(0, statusBarHeight, 0, 0);
        ClassicsHeader header = (ClassicsHeader) findViewById(R.id.refresh_header_view);
        header.setPrimaryColorId(R.color.transparent_20);

        int refreshHeaderPaddingTop = AppUtils.dp2px(mContext, 10);
        header.setPadding(0, 1, 0, 1);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
        // For example, a status bar of 72 px and a dp2px(10) result of 30 px give a topMargin of
        // 102 px. The cast assumes the header's parent uses margin-capable layout params.
        params.topMargin = statusBarHeight + refreshHeaderPaddingTop;
        header.setLayoutParams(params);

        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText("个人中心");

        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A pull re-runs refreshLoginState. When the user is logged in, the refresh ends through
     * hideLoadingDialog; when logged out, refreshing is switched off after a delay.
     */
    public final void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout handle) {
                refreshLoginState();
            }
        });
    }

    /**
     * Fills the title and icon of a menu row; the row keeps whatever click listener was set
     * earlier.
     */
    public final void setupMenuItem(LinearLayout menuItem, String title, int iconRes) {
        TextView titleView = menuItem.findViewById(R.id.tv_item_name);
        ImageView iconView = menuItem.findViewById(R.id.iv_icon);
        titleView.setText(title);
        iconView.setImageResource(iconRes);
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids without a case fall through the switch and do nothing.
                switch(v.getId()) {
                    case R.id.ll_info:
                        // checkLogin decides whether to continue; when it returns false, the
                        // user-info screen is not opened.
                        if (!AccountManager.getInstance().checkLogin(mContext)) {
                            return;
                        }
                        Navigator.openUserInfo(mContext);
                        break;
                    case R.id.btn_buy_vip:
                        Navigator.openBuyVip(mContext);
                        break;
                    case R.id.ll_invite_code:
                        AppUtils.copyToClipboard(mContext, inviteCodeText.getText().toString());
                        showToast("用户ID已复制");
                        break;
                    case R.id.ll_help_center:
                        String url = PreferencesManager.getInstance().getAppConfiguration().getHelpUrl();
                        // The help page is opened with the query string from buildUserInfo only
                        // when a help URL is configured.
                        if (!TextUtils.isEmpty(url)) {
                            Navigator.openWebPageDefault(mContext, url, buildUserInfo());
                        }
                        break;
                    case R.id.ll_order:
                        Navigator.openStorageSettings(mContext);
                        break;
                    case R.id.ll_wallet:
                        Navigator.openMarkSettings(mContext);
                        break;
                    case R.id.ll_ticket:
                        Navigator.openAutoStartSettings(mContext);
                        break;
                    case R.id.ll_share:
                        ShareDialog.newInstance().show(getViewFragmentManager());
                        break;
                    case R.id.ll_service:
                        ServiceSelectDialog.newInstance().show(getViewFragmentManager());
                        break;
                    case R.id.ll_reputation:
                        // Whichever target opens, the click event is logged afterwards.
                        if (favorVipEnabled) {
                            Navigator.openGoodReputation(mContext);
                        } else {
                            AppUtils.openAppMarket(mContext);
                        }
                        MobclickAgent.onEvent(mContext, "click_good_reputation");
                        break;
                    case R.id.ll_about_us:
                        Navigator.openAboutUs(mContext);
                        break;
                    case R.id.btn_logout:
                        showLogoutDialog();
                        break;
                }
            }
        };
    }

    /**
     * Builds a query string such as "clientVersion=1.2.0&os=BRAND%20MODEL&osVersion=29". The
     * device name and the nickname are encoded, so spaces, '&' or '=' in them stay in their value.
     */
    public final String buildUserInfo() {
        StringBuilder builder = new StringBuilder();

        String clientVersion = AppUtils.getVersionName(mContext);
        builder.append("clientVersion").append("=").append(clientVersion);
        builder.append("&");

        String os = Build.BRAND + " " + Build.MODEL;
        builder.append("os").append("=").append(Uri.encode(os));
        builder.append("&");

        int osVersion = Build.VERSION.SDK_INT;
        builder.append("osVersion").append("=").append(osVersion);

        // The four login pairs are added only for a logged-in user, so a guest string ends at
        // osVersion. The avatar, openid and invite code are appended as they are, without
        // Uri.encode.
        if (AccountManager.getInstance().isLoggedIn()) {
            String name = AccountManager.getInstance().getUserName();
            String avatar = "https://txc.qq.com/static/desktop/img/products/def-product-logo.png";
            String id = AccountManager.getInstance().getUserId();
            String code = AccountManager.getInstance().getInviteCode();

            builder.append("&");
            builder.append("nickname").append("=").append(Uri.encode(name));
            builder.append("&");
            builder.append("avatar").append("=").append(avatar);
            builder.append("&");
            builder.append("openid").append("=").append(id);
            builder.append("&");
            // The customInfo value is the literal prefix "idCode:" followed by the invite code,
            // for example customInfo=idCode:AB12.
            builder.append("customInfo").append("=").append("idCode:").append(code);
        }

        return builder.toString();
    }

    public final void showLogoutDialog() {
        final CustomDialog logoutDialog = new CustomDialog();
        logoutDialog.setMessage("您确认要退出当前账户？");
        // The positive button is labelled with the cancel string and only dismisses the dialog.
        // Logging out is wired to the negative button below.
        logoutDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.setPositiveTextRes(R.string.cancel);
        logoutDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();

                // A loading dialog is shown before the presenter call.
                showLoadingDialog("");
                getPresenter().logout();
            }
        });
        logoutDialog.setNegativeTextRes(R.string.str_tips_logout);
        logoutDialog.show(getViewFragmentManager(), CustomDialog.class.getSimpleName());
    }

    public final void showSetPasswordDialog() {
        // Opens the password dialog with a null argument.
        SetPsdDialog dialog = SetPsdDialog.newInstance(null);
        dialog.show(getViewFragmentManager());
    }

    /**
     * Must run on the main thread, since it changes views directly. When logged in, the header is
     * filled later by onInfoSuccess; until then the earlier texts stay.
     */
    public final void refreshLoginState() {
        boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            // The info request fires before the views are updated, and its result arrives through
            // onInfoSuccess or onInfoFailed.
            getPresenter().getUserInfo();
            logoutButton.setVisibility(View.VISIBLE);
            avatarView.setActualImageResource(R.drawable.logo);
            refreshLayout.setEnableRefresh(true);
        } else {
            // The guest branch resets each header field to its default, so nothing from an earlier
            // logged-in session stays visible after logout.
            avatarView.setActualImageResource(R.mipmap.ic_ava_default);
            vipIconView.setVisibility(View.INVISIBLE);
            nicknameText.setText(R.string.str_user_default_nickname);
            loginHintText.setText(R.string.str_login_hint);
            membershipText.setText(R.string.str_user_nonVip);
            expireText.setText(R.string.str_user_nonVip_prompt);
            actionText.setText("解锁");
            nicknameText.setVisibility(View.VISIBLE);
            loginHintText.setVisibility(View.VISIBLE);
            buyVipLayout.setVisibility(View.VISIBLE);
            inviteCodeLayout.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);

            // Pull-to-refresh is switched off 400 ms later rather than at once; the null check
            // guards refreshLayout when the runnable runs.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.setEnableRefresh(false);
                    }
                }
            }, 400);
        }
    }
}

/*
 * Shows the About screen with the app version, links to the user agreement and privacy policy, and
 * an upgrade entry. After initViews wires the views and listeners, onFirstVisible asks the
 * presenter for an upgrade check; the presenter is built with this activity as its UpgradeView, so
 * the answer comes back through onUpgrade. onUpgrade keeps the config only when it is newer than
 * the installed build. The upgrade click reads that shared field to choose between a dialog and a
 * toast, and a version the user chose to ignore is kept in preferences and skipped later.
 */
package com.zalredor.drivingrecorder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.bean.UpgradeConfig;
import com.zalredor.drivingrecorder.dialog.UpgradeDialog;

import app.view.contract.AboutUsPresenter;
import app.view.contract.UpgradeView;
import app.core.Navigator;
import app.prefs.PreferencesManager;
import app.presenter.UpgradePresenter;
import app.util.AppUtils;

// 关于我们
public class AboutUsActivity extends AppBaseActivity<AboutUsPresenter> implements UpgradeView {

    /**
     * Both views are null until initViews looks them up, so onUpgrade relies on initViews having
     * run first.
     */
    public TextView versionText;
    public ImageView upgradeIcon;

    /**
     * Set only by onUpgrade and only for a newer version; while it is null, the upgrade click
     * shows the up-to-date toast.
     */
    public UpgradeConfig upgradeConfig;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.about_us_activity;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // 初始化标题栏
        initTitleBar();
        // 设置版本号
        TextView aboutUsVersionText = findViewById(R.id.about_us_version);
        // A version name such as 1.2.0 is shown as V1.2.0.
        aboutUsVersionText.setText("V" + AppUtils.getVersionName(mContext));
        // 获取版本更新控件
        versionText = findViewById(R.id.about_us_check);
        upgradeIcon = findViewById(R.id.about_us_upgrade_icon);
        // 设置点击事件
        View.OnClickListener buttonClickListener = createButtonClickListener();
        findViewById(R.id.about_us_user_agreement_layout).setOnClickListener(buttonClickListener);
        findViewById(R.id.about_us_privacy_layout).setOnClickListener(buttonClickListener);
        findViewById(R.id.about_us_upgrade_layout).setOnClickListener(buttonClickListener);
        findViewById(R.id.about_us_aboutus_layout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Shows the system property, or the fallback when it is unset; returning false
                // leaves the long press unconsumed, unlike the logo handler, which returns true.
                showToast(System.getProperty("api.base.url", "https://api.example/common/"));
                return false;
            }
        });
        findViewById(R.id.about_us_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showToast("channel:" + AppUtils.getChannel(mContext));
                return true;
            }
        });

    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // 检查版本更新
        getPresenter().checkUpgrade();
    }

    @Override
    public void onUpgrade(UpgradeConfig upgradeConfig) {
        // The check text is shown in both cases: either the new version or the up-to-date message.
        versionText.setVisibility(View.VISIBLE);
        // 显示升级提示
        if (upgradeConfig.getNewVersionCode() > AppUtils.getVersionCode(mContext)) {
            // 保存版本号信息
            this.upgradeConfig = upgradeConfig;
            // 显示升级标识
            upgradeIcon.setVisibility(View.VISIBLE);
            // 显示版本号
            versionText.setText("V" + upgradeConfig.getNewVersionName());
        } else {// 显示已经是最新版本
            versionText.setText("已是最新版");
        }
    }

    @Override
    public AboutUsPresenter createPresenter() {
        // The view passed in is this activity, which lets the presenter call onUpgrade.
        return new UpgradePresenter(this);
    }

    //================================================================================
    // 界面初始化
    //================================================================================

    // 初始化标题栏
    public final void initTitleBar() {
        // 设置fitsSystemWindows属性
        LinearLayout titleLayout = findViewById(R.id.title_layout);
        // Lets the title layout take padding for the system bars so the title is not drawn under
        // the status bar.
        titleLayout.setFitsSystemWindows(true);
        // 初始化界面
        TextView titleText = findViewById(R.id.barTitleText);
        ImageView leftImage = findViewById(R.id.barLeftImage);
        titleText.setText("关于");
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow acts like the system back key.
                onBackPressed();
            }
        });
    }

    //================================================================================
    // 弹窗
    //================================================================================

    // 显示升级提示
    public final void showUpgradeDialog(final int versionCode, final String versionName, String upgradeFeature, boolean enforce, final String apkUrl, final String marketUrl) {
        // 创建弹窗
        DialogFragment dialog = UpgradeDialog.newInstance(versionName,
                upgradeFeature,
                enforce,
                new UpgradeDialog.UpgradeListener() {
                    @Override
                    public boolean canDismiss(boolean confirm) {
                        // Both branches open apkUrl. Only the returned flag differs, false after
                        // confirming and true after cancelling, and UpgradeDialog decides what
                        // that flag means.
                        if (confirm) {// 确认升级
                            // 打开下载地址
                            AppUtils.openUrl(mContext, apkUrl);
                            return false;
                        } else {// 取消升级
                            AppUtils.openUrl(mContext, apkUrl);
                            return true;
                        }
                    }

                    @Override
                    public void onConfirm(boolean confirm) {
                        // Saving the code makes later clicks on the upgrade row show the toast
                        // instead of this dialog for that same version.
                        if (confirm) {
                            // 将忽略的版本号保存到本地
                            PreferencesManager.getInstance().setIgnoreUpgradeVersionCode(versionCode);
                        }
                    }
                });
        // The dialog's class name serves as the fragment tag.
        dialog.show(getViewFragmentManager(), dialog.getClass().getSimpleName());
    }

    //================================================================================
    // 其他
    //================================================================================

    // 创建点击事件
    public final View.OnClickListener createButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.about_us_upgrade_layout:
                        int ignoreVersionCode = PreferencesManager.getInstance().getIgnoreUpgradeVersionCode();
                        // All three conditions must hold. Example: installed code 5, config code 6
                        // and ignored code 6 gives the toast, while an ignored code of 4 opens the
                        // dialog. The dialog is never forced, and the download URL is passed both
                        // as the APK URL and as the market URL.
                        if (upgradeConfig != null &&
                                upgradeConfig.getNewVersionCode() != ignoreVersionCode &&
                                upgradeConfig.getNewVersionCode() > AppUtils.getVersionCode(mContext)) {
                            // 升级提示
                            showUpgradeDialog(upgradeConfig.getNewVersionCode(),
                                    upgradeConfig.getNewVersionName(),
                                    upgradeConfig.getNewVersionFeature(),
                                    false,
                                    upgradeConfig.getDownloadUrl(),
                                    upgradeConfig.getDownloadUrl());
                        } else {
                            showToast("当前已是最新版本");
                        }
                        break;
                    case R.id.about_us_privacy_layout:// 隐私政策
                        Navigator.openPrivacyPolicy(mContext);
                        break;
                    case R.id.about_us_user_agreement_layout:// 用户协议
                        Navigator.openUserAgreement(mContext);
                        break;
                    // Ids without a branch, such as the about row that only has a long-click
                    // handler, do nothing.
                    default:
                        break;
                }
            }
        };
    }

}

/*
 * Offers a bottom share sheet that sends a web page or an image to WeChat, Moments, QQ, Qzone or
 * SMS, or copies share text to the clipboard, through SharePresenter. newInstance packs the
 * configured title, summary and URL into the arguments. initVariables turns these into a UMWeb
 * with fallbacks in mode 0, or wraps shareBitmap as a UMImage in mode 1. onFirstUserVisible builds
 * the SMS and copy text from the web data. Each platform button picks web or image sharing by
 * shareMode. Results come back through onShareSuccess, onCancel and onShareError as toasts that
 * leave the sheet open.
 */
package com.zalredor.drivingrecorder.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;
import com.zalredor.drivingrecorder.bean.AppConfiguration;

import app.prefs.PreferencesManager;
import app.presenter.SharePresenter;
import app.view.contract.ShareHelper;
import app.view.contract.ShareView;

/**
 * Description：分享弹窗
 */

public class ShareDialog extends AppBaseDlgFrag<ShareHelper> implements ShareView {

    /**
     * newInstance never sets shareMode, so it stays 0 and these dialogs always take the web-page
     * path.
     */
    public static ShareDialog newInstance() {
        ShareDialog shareDialog = new ShareDialog();
        // The title, text and link come from the app configuration; unset ones fall back to the
        // defaults in initVariables.
        AppConfiguration config = PreferencesManager.getInstance().getAppConfiguration();
        Bundle args = new Bundle();
        // KEY_IMAGE_URL and KEY_GIVE_VIP are not put, so initVariables uses the launcher icon as
        // the thumbnail and giveVip stays false.
        args.putString(KEY_TITLE, config.getShareTitle());
        args.putString(KEY_SUMMARY, config.getShareSummary());
        args.putString(KEY_TARGET_URL, config.getShareUrl());
        shareDialog.setArguments(args);
        return shareDialog;
    }

    public static final String KEY_TITLE = "input_title"; //分享网页标题
    public static final String KEY_SUMMARY = "input_summary"; //分享简介
    public static final String KEY_TARGET_URL = "input_target_url"; //分享地址
    public static final String KEY_IMAGE_URL = "input_image_url"; //分享图片地址
    public static final String KEY_GIVE_VIP = "input_give_vip";

    public TextView cancelText;

    /**
     * Only used in mode 1. It must be assigned before initVariables and initViews run for the
     * image and preview to be non-null.
     */
    public Bitmap shareBitmap;
    public UMImage imageShare;

    public UMWeb webShare; //网页分享数据
    /**
     * Stays empty unless webShare exists in onFirstUserVisible. In mode 1 webShare is never built,
     * and the SMS and copy items that send this text are hidden.
     */
    public String shareUrl = "";
    /**
     * A value of 2 makes initViews call the presenter's dismissDialog, and the click handler
     * treats it like mode 0.
     */
    public int shareMode; // 分享类别 0:网页分享 1:图片分享
    public boolean giveVip;

    public String title = "";

    @Override
    public int getContentViewLayoutID() {
        return R.layout.ui_dialog_share;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        View wxItem = view.findViewById(R.id.share_dialog_wechat);
        View circleItem = view.findViewById(R.id.share_dialog_circle);
        View qqItem = view.findViewById(R.id.share_dialog_qq);
        View qzoneItem = view.findViewById(R.id.share_dialog_qzone);
        View smsItem = view.findViewById(R.id.share_dialog_sms);
        View shareToCopy = view.findViewById(R.id.share_dialog_copy_button);

        ImageView logoView = view.findViewById(R.id.share_dialog_logo);
        SimpleDraweeView previewView = view.findViewById(R.id.share_dialog_photo_preview);

        Button closeButton = view.findViewById(R.id.pay_dialog_close);
        cancelText = view.findViewById(R.id.dialog_cancel_button);

        View.OnClickListener listener = createClickListener();
        wxItem.setOnClickListener(listener);
        circleItem.setOnClickListener(listener);
        qqItem.setOnClickListener(listener);
        qzoneItem.setOnClickListener(listener);
        smsItem.setOnClickListener(listener);
        shareToCopy.setOnClickListener(listener);

        closeButton.setOnClickListener(listener);
        cancelText.setOnClickListener(listener);

        // Image mode swaps the logo for a preview of the bitmap and hides SMS and copy, since both
        // send only the text in shareUrl.
        if (shareMode == 1) {
            previewView.setVisibility(View.VISIBLE);
            previewView.setImageBitmap(shareBitmap);
            logoView.setVisibility(View.GONE);
            smsItem.setVisibility(View.GONE);
            shareToCopy.setVisibility(View.GONE);
        } else if (shareMode == 2) {
            getPresenter().dismissDialog();
        }
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // 构成分享递送地址
        if (null != webShare) {
            // The presenter combines title, description and URL into one string, which the SMS and
            // copy buttons reuse.
            shareUrl = getPresenter().buildShareText(webShare.getTitle(), webShare.getDescription(), webShare.toUrl());
        }
    }

    @Override
    public void initVariables() {
        // Missing keys make bundle.getString return null, and TextUtils.isEmpty(null) is true. For
        // example, an unset share title yields the app name and an unset URL yields the remote
        // "share_app_default_url" value.
        if (shareMode == 0) {
            String title = "";
            String summary = "";
            String targetUrl = "";
            String imageUrl = "";
            Bundle bundle = getArguments();
            if (bundle != null) {
                title = bundle.getString(KEY_TITLE);
                summary = bundle.getString(KEY_SUMMARY);
                targetUrl = bundle.getString(KEY_TARGET_URL);
                imageUrl = bundle.getString(KEY_IMAGE_URL);
                giveVip = bundle.getBoolean(KEY_GIVE_VIP, false);
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            if (TextUtils.isEmpty(summary)) {
                summary = getString(R.string.app_default_share_summary);
            }
            if (TextUtils.isEmpty(targetUrl)) {
                targetUrl = UMRemoteConfig.getInstance().getConfigValue("share_app_default_url");
                webShare = new UMWeb(targetUrl);
            } else {
                webShare = new UMWeb(targetUrl);
            }
            webShare.setTitle(title);
            if (TextUtils.isEmpty(imageUrl)) {
                // No image URL, which is the case for every newInstance dialog, means the launcher
                // icon becomes the thumbnail.
                webShare.setThumb(new UMImage(mContext, R.mipmap.ic_launcher));
            } else {
                webShare.setThumb(new UMImage(mContext, imageUrl));
            }
            webShare.setDescription(summary);
        } else if (shareMode == 1) {
            imageShare = new UMImage(mContext, shareBitmap);
            // The shared image doubles as its own thumbnail.
            imageShare.setThumb(imageShare);
        }
    }

    @Override
    public void setupWindowAttr(View root) {
        // The attributes are edited in place and written back with setAttributes: full width,
        // wrapped height, bottom gravity and a slide animation.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        params.windowAnimations = R.style.AppBaseDialogFrag_Anim_UpAndDown;
        window.setAttributes(params);
        // The transparent background lets the layout's own shape show around the sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_dialog_wechat: // 微信
                        // Mode 0 or 2 shares webShare; mode 1 shares imageShare; any other mode
                        // does nothing. The same split repeats for each platform below.
                        if (0 == shareMode || 2 == shareMode) {
                            getPresenter().shareWebPage(mContext, webShare, SHARE_MEDIA.WEIXIN);
                        } else if (1 == shareMode) {
                            getPresenter().shareImage(mContext, imageShare, SHARE_MEDIA.WEIXIN);
                        }
                        break;
                    case R.id.share_dialog_circle: // 朋友圈
                        if (0 == shareMode || 2 == shareMode) {
                            getPresenter().shareWebPage(mContext, webShare, SHARE_MEDIA.WEIXIN_CIRCLE);
                        } else if (1 == shareMode) {
                            getPresenter().shareImage(mContext, imageShare, SHARE_MEDIA.WEIXIN_CIRCLE);
                        }
                        break;
                    case R.id.share_dialog_qq: // qq
                        if (0 == shareMode || 2 == shareMode) {
                            getPresenter().shareWebPage(mContext, webShare, SHARE_MEDIA.QQ);
                        } else if (1 == shareMode) {
                            getPresenter().shareImage(mContext, imageShare, SHARE_MEDIA.QQ);
                        }
                        break;
                    case R.id.share_dialog_qzone: // qq空间
                        if (0 == shareMode || 2 == shareMode) {
                            getPresenter().shareWebPage(mContext, webShare, SHARE_MEDIA.QZONE);
                        } else if (1 == shareMode) {
                            getPresenter().shareImage(mContext, imageShare, SHARE_MEDIA.QZONE);
                        }
                        break;
                    case R.id.share_dialog_sms:
                        // SMS always sends the composed text, whatever the mode.
                        getPresenter().shareText(mContext, shareUrl, SHARE_MEDIA.SMS);
                        break;
                    case R.id.share_dialog_copy_button://复制短信
                        getPresenter().copyToClipboard(shareUrl);
                        break;
                    // The close button and 取消 dismiss; share actions leave the dialog open.
                    case R.id.pay_dialog_close:
                    case R.id.dialog_cancel_button:
                        dismiss();
                        break;
                }
            }
        };
    }

    @Override
    public ShareHelper createPresenter() {
        return new SharePresenter(this);
    }

    @Override
    public void onShareSuccess(SHARE_MEDIA media) {
        // The sheet stays open after a result; only the close and cancel buttons dismiss it.
        showToast("分享成功");
    }

    @Override
    public void onCancel(SHARE_MEDIA media) {
        showToast("分享取消");
    }

    @Override
    public void onShareError(SHARE_MEDIA media, Throwable throwable) {
        // If the throwable has no message, string concatenation shows the literal text null.
        showToast("分享失败：" + throwable.getMessage());
    }
}

/*
 * Guides the user through a review-for-reward flow: one button opens the app market, another picks
 * a screenshot image with request code 1007, and a commit button hands off to the presenter.
 * Commit first requires a logged-in account, showing the login or register dialog otherwise, and
 * then a picked screenshot, showing a toast otherwise. Only then is a loading dialog shown and
 * DismissCallback.dismiss called on the VipPresenter created for this view. When the presenter
 * reports success through onVipGot, a toast says one month of membership was granted.
 */
package com.zalredor.drivingrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.dialog.LoginOrRegDialog;

import app.view.contract.DismissCallback;
import app.view.contract.VipView;

import app.core.AccountManager;
import app.core.Navigator;

import app.presenter.VipPresenter;

import app.util.AppUtils;

import app.image.ImageLoader;

/**
 * 好评模式
 */
public class GoodReputationActivity extends AppBaseActivity<DismissCallback> implements VipView{

    public SimpleDraweeView screenshotView;

    /**
     * Holds the picked image's data URI as a string; it stays null until a pick succeeds, and an
     * empty or null value blocks commit.
     */
    public String screenshotPath;

    @Override
    public void initVariables() {
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_good_reputation;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        screenshotView = findViewById(R.id.iv_screenshot);
        View.OnClickListener listener = createClickListener();
        findViewById(R.id.btn_upload_image).setOnClickListener(listener);
        findViewById(R.id.btn_give_good).setOnClickListener(listener);
        findViewById(R.id.btn_commit).setOnClickListener(listener);
    }

    public final View.OnClickListener createClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.btn_give_good:
                        AppUtils.openAppMarket(mContext);
                        break;

                    case R.id.btn_upload_image:
                        // The request code must match the 1007 checked in onActivityResult.
                        Navigator.pickImage(mContext, 1007);
                        break;

                    case R.id.btn_commit:
                        // Login is checked before the screenshot, so a logged-out user sees the
                        // login dialog even with no image picked.
                        if(!AccountManager.getInstance().isLoggedIn()){
                            LoginOrRegDialog.newInstance().show(getViewFragmentManager());
                            return;
                        }
                        if(TextUtils.isEmpty(screenshotPath)){
                            showToast("请先上传好评评论截图");
                            return;
                        }
                        showLoadingDialog("");
                        getPresenter().dismiss();
                        break;

                }
            }
        };
    }

    public final void initTitle() {
        LinearLayout llTitle = findViewById(R.id.title);
        ((TextView)llTitle.findViewById(R.id.tv_title)).setText(R.string.title_good_reputation);
        ImageView ivBack = llTitle.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public DismissCallback createPresenter() {
        return new VipPresenter(this);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request leaves the earlier screenshotPath and preview
        // unchanged.
        if(requestCode == 1007 && resultCode == RESULT_OK){
            if(data != null){
                // The same URI string is both kept for the commit check and loaded into the
                // preview.
                screenshotPath = data.getDataString();
                ImageLoader.loadImage(screenshotPath, screenshotView);
            }
        }
    }

    @Override
    public void onVipGot() {
        showToast("已赠送一个月会员，请返回个人中心页面查看");
    }
}

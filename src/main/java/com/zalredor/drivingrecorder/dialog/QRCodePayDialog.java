/*
 * Shows a payment QR code and polls the order status until a final result arrives. On first
 * visibility it asks the presenter to load the code for the order number, sets the payment-type
 * label and icon, and posts pollTask after one second. Each run of pollTask hands qrCodeUrl to the
 * presenter. showProgress reads a status code: 0 posts the next poll, 1 notifies the listener and
 * dismisses, and any other value shows a failure toast and dismisses. onDismiss removes any
 * pending poll, so no query is posted after the dialog closes.
 */
package com.zalredor.drivingrecorder.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;

import app.image.ImageLoader;
import app.presenter.QrCodePresenter;
import app.view.contract.BitmapView;
import app.view.contract.ContactCallback;

/**
 * Description：二维码支付弹窗
 */
public class QRCodePayDialog extends AppBaseDlgFrag<ContactCallback> implements BitmapView {

    /**
     * The values are set as fields, not as arguments, so they exist only on this instance.
     */
    public static QRCodePayDialog newInstance(String orderNo, int payType, String qrCodeUrl, OnPaySuccessListener listener) {
        QRCodePayDialog payDialog = new QRCodePayDialog();
        payDialog.orderNo = orderNo;
        payDialog.payType = payType;
        payDialog.qrCodeUrl = qrCodeUrl;
        payDialog.successListener = listener;
        return payDialog;
    }

    public String orderNo;
    public String qrCodeUrl;
    public ImageView qrCodeImage;
    public TextView payTypeText;
    public TextView payHintText;
    public SimpleDraweeView payIconView;
    /**
     * 2 sets the WeChat label, hint and icon. 1 only swaps the icon to Alipay and keeps the
     * layout's texts. Any other value changes nothing.
     */
    public int payType; // 2:微信
    public OnPaySuccessListener successListener;
    public Runnable pollTask;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.ui_pay_qrcode;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        qrCodeImage = (ImageView) findViewFromLayout(view, R.id.pay_qrcode_image);
        payTypeText = (TextView) findViewFromLayout(view, R.id.pay_qrcode_type_text);
        payHintText = (TextView) findViewFromLayout(view, R.id.pay_qrcode_hint_text);
        payIconView = (SimpleDraweeView) findViewFromLayout(view, R.id.pay_hint_icon);
        // button
        View.OnClickListener clickListener = createCloseListener();
        view.findViewById(R.id.pay_dialog_close).setOnClickListener(clickListener);
    }

    @Override
    public void initVariables() {
        super.initVariables();
        // A single Runnable instance is both posted and later removed in onDismiss.
        // removeCallbacks matches by identity, so it must stay the same object.
        pollTask = new Runnable() {
            @Override
            public void run() {
                // 查询订单状态
                getPresenter().onNameChanged(qrCodeUrl);
            }
        };
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // 加载二维码
        getPresenter().onAddressChanged(orderNo);
        // 处理支付图标
        if (payType == 2) {
            payTypeText.setText("微信");
            payHintText.setText("微信扫码支付");
            ImageLoader.loadResource(R.drawable.ic_pay_wechat, payIconView);
        } else if (payType == 1) {
            ImageLoader.loadResource(R.drawable.ic_pay_alipay, payIconView);
        }
        // 开始订单查询轮询
        getHandler().postDelayed(pollTask, 1000);
    }

    @Override
    public void showProgress(int visibly) {
        // Besides the first post, this is the only place that schedules pollTask, so the next
        // query waits until a status has arrived. Repeated 0s give roughly one query per second.
        if (visibly == 0) { //继续查询订单
            getHandler().postDelayed(pollTask, 1000);
        } else if (visibly == 1) { //支付成功
            // The listener is optional; null simply skips the notification.
            if (null != successListener)
                successListener.onSuccess();
            // Dismissing triggers onDismiss, which cancels any poll still queued.
            dismiss();
        } else {
            showToast("支付失败或用户已取消支付");
            dismiss();
        }
    }

    @Override
    public void setupWindowAttr(View root) {
        super.setupWindowAttr(root);
        getDialog().getWindow().setWindowAnimations(R.style.AppBaseDialogFrag_Anim_UpAndDown);
        // Back press cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
    }

    public final View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pay_dialog_close:
                        // 关闭弹窗
                        dismiss();
                        break;
                }
            }
        };
    }

    @Override
    public ContactCallback createPresenter() {
        return new QrCodePresenter(this);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        qrCodeImage.setImageBitmap(bitmap);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Pending polls are cleared before the base dismiss logic runs.
        getHandler().removeCallbacks(pollTask);
        super.onDismiss(dialog);
    }

    public interface OnPaySuccessListener {
        void onSuccess();
    }
}

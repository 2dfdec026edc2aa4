/*
 * Shows membership products and takes payment for the chosen one. onFirstVisible calls the
 * PayPresenter's requestCode. onProductSuccess fills the list, preselects the first product and
 * enables the pay button. The pay button checks login and selection, then routes to a presenter
 * call chosen by payType and logs an analytics event. Outcomes from onPayResult or the QR dialog
 * are held in pendingResult and pendingMessage. showPayResult shows them only while resumed, and
 * onResume shows anything that arrived while paused.
 */
package com.zalredor.drivingrecorder.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zalredor.drivingrecorder.MyApplication;
import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.adapter.PayListAdapter;
import com.zalredor.drivingrecorder.base.AppBaseActivity;
import com.zalredor.drivingrecorder.base.AppBaseDlgFrag;
import com.zalredor.drivingrecorder.bean.ProductBean;
import com.zalredor.drivingrecorder.dialog.ConfirmDialog;
import com.zalredor.drivingrecorder.dialog.GradeFavorDialog;
import com.zalredor.drivingrecorder.dialog.LoginOrRegDialog;
import com.zalredor.drivingrecorder.dialog.QRCodePayDialog;
import com.zalredor.drivingrecorder.dialog.ServiceSelectDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.view.contract.PayView;
import app.view.contract.PhoneLoginCallback;

import app.core.AccountManager;

import app.util.AppUtils;
import app.util.NumberFormatUtils;

import app.prefs.PreferencesManager;

import app.presenter.PayPresenter;

public class BuyVipActivity extends AppBaseActivity<PhoneLoginCallback> implements PayView {
    /**
     * Created in onProductSuccess only when the product list is non-empty, so it is null before
     * that.
     */
    public PayListAdapter productAdapter;
    /**
     * Selected product. It is set to the first product on load and replaced on each item tap, and
     * the pay button refuses to proceed while it is empty.
     */
    public String productId;
    public double price;

    public TextView priceText;
    public RecyclerView productList;
    public View aliPayView;
    public View weixinPayView;
    public View aliQrPayView;
    public View payButton;


    // 支付相关的处理
    public int payType;
    /**
     * Codes for payType. The pay button routes on 1, 2 or 3, and payType starts as typeAliPay.
     */
    public final int typeNone = 0;
    public final int typeAliPay = 1;
    public final int typeWeixinPay = 2;
    /**
     * Values for pendingResult, where 0 means nothing is waiting.
     */
    public final int resultSuccess = 1;
    public final int resultFailure = 2;
    public final int typeAliQrPay = 3;


    /**
     * Outcome waiting to be shown. showPayResult resets it to 0 on every call, so each outcome is
     * shown once.
     */
    public int pendingResult;
    public String pendingMessage;
    /**
     * True between onResume and onPause. Results that arrive while it is false wait for the next
     * onResume.
     */
    public boolean resumed;

    @Override
    public PhoneLoginCallback createPresenter() {
        return new PayPresenter(this);
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.vip_activity;
    }

    @Override
    public void initVariables() {
        mDarkSystemBar = false;

        payType = typeAliPay;
        pendingResult = 0;
        pendingMessage = "";
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        View titleLayout = findViewById(R.id.header_layout);
        // Top padding equal to the system bar height keeps the header below the status bar.
        titleLayout.setPadding(0, getSystemBarHeight(), 0, 0);

        productList = findViewById(R.id.buy_vip_product_list);
        priceText = findViewById(R.id.buy_vip_pay_price);
        aliPayView = findViewById(R.id.buy_vip_pay_type_ali);
        weixinPayView = findViewById(R.id.buy_vip_pay_type_weixin);
        aliQrPayView = findViewById(R.id.buy_vip_pay_type_ali_qrcode);
        payButton = findViewById(R.id.buy_vip_pay_button);

        // 注册点击事件
        View.OnClickListener itemClickListener = createPayClickListener();
        findViewById(R.id.btn_back).setOnClickListener(itemClickListener);
        findViewById(R.id.buy_vip_service_tips).setOnClickListener(itemClickListener);
        weixinPayView.setOnClickListener(itemClickListener);
        aliPayView.setOnClickListener(itemClickListener);
        aliQrPayView.setOnClickListener(itemClickListener);
        payButton.setOnClickListener(itemClickListener);

        // 根据配置决定隐藏哪种支付方式
        String payType = PreferencesManager.getInstance().getAppConfiguration().getPayType();

        // The local String payType shadows the int field, which keeps its initVariables value.
        // Config value "0" hides weixinPayView, "1" hides aliPayView, and any other value hides
        // neither. aliQrPayView is never hidden here.
        switch (payType) {
            case "0":
                weixinPayView.setVisibility(View.GONE);
                break;
            case "1":
                aliPayView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // 开始启动加载
        showLoadingDialog("");
        getPresenter().requestCode();
        // Analytics event sent each time the screen first becomes visible.
        MobclickAgent.onEvent(mContext, "enter_buy_vip_activity");
    }

    @Override
    public void onProductSuccess(List<ProductBean> beans) {
        // For an empty list only a toast is shown. No adapter is set, and payButton is not enabled
        // by this method.
        if (AppUtils.isListEmpty(beans)) {
            showToast("获取套餐信息失败，请退出重试");
            return;
        }
        payButton.setEnabled(true);
        productAdapter = new PayListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        productList.setLayoutManager(layoutManager);
        productList.setAdapter(productAdapter);
        // Tapping a product makes it the selected one: productId and price update, the adapter
        // redraws its selection, and the price label follows.
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductBean item = productAdapter.getItem(position);
                productId = item.getProductId();
                price = item.getPayPrice();

                productAdapter.setSelectedProductId(productId);
                productAdapter.notifyDataSetChanged();

                // 刷新显示的价格
                updatePriceLabel();
            }
        });

        // The first product is preselected so a price shows and payment can start without a tap.
        // Its id is given to the adapter before addData adds the rows.
        productId = beans.get(0).getProductId();
        price = beans.get(0).getPayPrice();

        updatePriceLabel();

        productAdapter.setSelectedProductId(productId);
        productAdapter.addData(beans);
        MobclickAgent.onEvent(mContext, "fetch_product_list_success");
    }

    @Override
    public void onPayResult(boolean success, String message) {
        // Only records the outcome. It is displayed now if resumed, otherwise by the next
        // onResume.
        if (success) {
            pendingResult = resultSuccess;
        } else {
            pendingResult = resultFailure;
        }
        pendingMessage = message;
        if (resumed) {
            showPayResult();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Shows any result that arrived while paused. With nothing pending, only the reset to 0
        // happens.
        showPayResult();
    }

    public final void showPayResult() {
        if (pendingResult == resultSuccess) {
            // 提示支付成功，确认后显示好评对话框
            AppBaseDlgFrag dialog = ConfirmDialog.newInstance("支付成功",
                    0L, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirmed() {
                            GradeFavorDialog dialog = GradeFavorDialog.newInstance();
                            // 好评对话框关闭后退出购买会员的界面
                            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            // 更新用户信息
                            MyApplication.getInstance().fetchUserInfo();
                            try {
                                dialog.show(getViewFragmentManager());
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
            );
            // Showing is wrapped so that an exception from the dialog is printed instead of
            // propagating. pendingResult is still cleared below.
            try {
                dialog.show(getViewFragmentManager());
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (pendingResult == resultFailure) {
            // A failure with an empty message is cleared without any feedback.
            if (!TextUtils.isEmpty(pendingMessage)) {
                showToast(pendingMessage);
            }
        }
        // Reset on every path, so a success dialog does not reappear on later resumes.
        pendingResult = 0;
    }

    @Override
    public void onAliQrCodePay(String orderId, String codeUrl) {
        // Success reported by the QR dialog takes the same pending-result path as onPayResult,
        // with a fixed success message.
        QRCodePayDialog.newInstance(orderId, 1,
                codeUrl, new QRCodePayDialog.OnPaySuccessListener() {
                    @Override
                    public void onSuccess() {
                        pendingResult = resultSuccess;
                        pendingMessage = "支付成功";

                        if (resumed) {
                            showPayResult();
                        }
                    }
                }).show(getViewFragmentManager());
    }

    public final void updatePriceLabel() {
        // The price text is the currency sign followed by NumberFormatUtils' formatting of price.
        priceText.setText("¥" + NumberFormatUtils.formatDouble(price));
        priceText.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the row for the current payType and resets the other two. typeNone or any other
     * value changes nothing.
     */
    public final void updatePayTypeViews() {
        switch (payType) {
            case typeAliPay:
                weixinPayView.setBackgroundResource(R.drawable.selector_background_item);
                aliQrPayView.setBackgroundResource(R.drawable.selector_background_item);
                aliPayView.setBackgroundResource(R.drawable.selector_background_item_selected);
                break;
            case typeWeixinPay:
                weixinPayView.setBackgroundResource(R.drawable.selector_background_item_selected);
                aliQrPayView.setBackgroundResource(R.drawable.selector_background_item);
                aliPayView.setBackgroundResource(R.drawable.selector_background_item);
                break;
            case typeAliQrPay:
                weixinPayView.setBackgroundResource(R.drawable.selector_background_item);
                aliQrPayView.setBackgroundResource(R.drawable.selector_background_item_selected);
                aliPayView.setBackgroundResource(R.drawable.selector_background_item);
                break;
        }
    }

    public final View.OnClickListener createPayClickListener() {
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        BuyVipActivity.this.onBackPressed();
                        break;
                    case R.id.buy_vip_service_tips:
                        ServiceSelectDialog dialog = ServiceSelectDialog.newInstance();
                        dialog.show(getViewFragmentManager());
                        break;
                    case R.id.buy_vip_pay_button:
                        // Stays empty when payType matches none of the three types, which also
                        // skips the analytics event below.
                        String logKey = "";
                        // When not logged in, the login dialog opens and neither the loading
                        // dialog nor a payment call happens.
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            LoginOrRegDialog regDialog = LoginOrRegDialog.newInstance();
                            regDialog.show(getViewFragmentManager());
                            return;
                        }
                        if (TextUtils.isEmpty(productId)) {
                            showToast("请先选择会员套餐");
                            return;
                        }
                        // 假如用户已经登录，就开始发起支付请求
                        showLoadingDialog("");
                        // Each type calls a different presenter method with productId: typeAliPay
                        // calls onCodeError, typeWeixinPay calls onPhoneChanged, and typeAliQrPay
                        // calls onLoginError.
                        if (payType == typeAliPay) {
                            // 支付宝支付
                            getPresenter().onCodeError(productId);
                            logKey = "aliPay";
                        } else if (payType == typeWeixinPay){
                            // 走微信支付的逻辑
                            getPresenter().onPhoneChanged(productId);
                            logKey = "weixinPay";
                        } else if (payType == typeAliQrPay) {
                            getPresenter().onLoginError(productId);
                            logKey = "aliQrCodePay";
                        }
                        // 记录埋点
                        if (!TextUtils.isEmpty(logKey)) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("productId", productId);
                            map.put("payType", logKey);
                            // Price is logged as a string, so 30.0 becomes "price:30.0".
                            map.put("price", "price:" + price);
                            MobclickAgent.onEventObject(mContext, "click_buy_vip_button", map);
                        }
                        break;
                    case R.id.buy_vip_pay_type_ali:
                        // Choosing a method only changes payType and the highlight. Nothing is
                        // requested until the pay button is pressed.
                        payType = typeAliPay;
                        updatePayTypeViews();
                        break;
                    case R.id.buy_vip_pay_type_weixin:
                        payType = typeWeixinPay;
                        updatePayTypeViews();
                        break;
                    case R.id.buy_vip_pay_type_ali_qrcode:
                        payType = typeAliQrPay;
                        updatePayTypeViews();
                        break;
                }
            }
        };
        return itemClickListener;
    }

}

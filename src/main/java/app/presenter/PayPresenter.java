/*
 * Drives the membership purchase screen. It loads the product list, creates WeChat and Alipay
 * orders on the server, launches the matching payment SDK and turns each outcome into a
 * PayView.onPayResult call. The WeChat result does not come back through the request; it arrives
 * later as a WXPaySuccessEvent on RxBus, which the constructor subscribes to. Alipay's payV2 call
 * blocks, so that flow switches to a new thread for it and back to the main thread for the result.
 * A further path asks the server for a QR code order and hands its signature and trade number to
 * the view.
 */
package app.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import api.ApiClient;
import app.prefs.PreferencesManager;
import app.core.AccountManager;
import app.rx.EventObserver;
import app.rx.ResultCallback;
import app.rx.RxBus;
import app.util.AppUtils;
import common.DecimalCalculator;
import app.view.contract.PayView;
import app.view.contract.PhoneLoginCallback;
import payment.PayResult;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalredor.drivingrecorder.base.BaseObjectObserver;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.bean.AliOrderBean;
import com.zalredor.drivingrecorder.bean.BaseObjectBean;
import com.zalredor.drivingrecorder.bean.ProductBean;
import com.zalredor.drivingrecorder.bean.WXOrderBean;
import com.zalredor.drivingrecorder.rx.event.WXPaySuccessEvent;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import org.reactivestreams.Subscription;

import java.util.List;
import java.util.Map;

public class PayPresenter extends BasePresenter<PayView> implements PhoneLoginCallback {

  /**
   * Created once in the constructor from the view's context and reused for every WeChat order
   * launched from onPhoneChanged.
   */
  public final IWXAPI wxApi;

  public PayPresenter(PayView payView) {
    attachView(payView);
    //初始化微信支付api
    wxApi = WXAPIFactory.createWXAPI(payView.getContext(), "YOUR_WX_APP_ID");
    //注册事件监听
    registerPayResultEvents();
  }

  @Override public void onPhoneChanged(String phone) {
    String token = PreferencesManager.getInstance().getLoginToken();
    // The account telephone and inviter are sent with the phone argument; onCodeError sends the
    // same pair when it creates an Alipay order.
    String baseToken = AccountManager.getInstance().getTelephone();
    String authorId = AccountManager.getInstance().getInviter();

    ApiClient.getApiService().appPayWx(token, phone, authorId, baseToken)
        .subscribe(new BaseObjectObserver<WXOrderBean>(getView()) {
          @Override public void onSuccess(WXOrderBean wxOrderBean) {
            super.onSuccess(wxOrderBean);
            //在拿到订单之后，调用IWXAPI唤起支付
            PayReq payReq = new PayReq();
            // Each field is copied unchanged from the server's signed order data; the client
            // computes none of them.
            payReq.appId = wxOrderBean.getSignaturewx().getAppid();
            payReq.partnerId = wxOrderBean.getSignaturewx().getPartnerid();
            payReq.prepayId = wxOrderBean.getSignaturewx().getPrepayid();
            payReq.packageValue = wxOrderBean.getSignaturewx().getPackage_tmp();
            payReq.nonceStr = wxOrderBean.getSignaturewx().getNoncestr();
            payReq.timeStamp = wxOrderBean.getSignaturewx().getTimestamp();
            payReq.sign = wxOrderBean.getSignaturewx().getSign();
            // sendReq only launches WeChat. The outcome comes back later through the
            // WXPaySuccessEvent handled in registerPayResultEvents.
            wxApi.sendReq(payReq);
          }

          @Override public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }
        });
  }

  //监听微信支付结果
  public final void registerPayResultEvents() {
    RxBus.getDefault()
        .toFlowable(WXPaySuccessEvent.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new EventObserver<WXPaySuccessEvent>() {
          @Override public void onSubscribed(Subscription s) {
            addSubscription(s);
          }

          @Override public void onEvent(WXPaySuccessEvent wxPaySuccessEvent) {
            // Code 0 maps to success and -2 to the cancelled message. Every other code is reported
            // as a plain failure, all on the main thread.
            if (wxPaySuccessEvent.getErrCode() == 0) {
              getView().onPayResult(true, "");
            } else if (wxPaySuccessEvent.getErrCode() == -2) {
              getView().onPayResult(false, "支付取消");
            } else {
              getView().onPayResult(false, "支付失败");
            }
          }
        });
  }

  @Override public void requestCode() {
    ApiClient.getApiService()
        .getProductInfo()
        .subscribe(new BaseObjectObserver<List<ProductBean>>(getView()) {
          @Override public void onSuccess(List<ProductBean> productBeans) {
            super.onSuccess(productBeans);
            // The guard keeps get(size - 1) from running on a null or empty list; the view still
            // receives the list either way.
            if (AppUtils.isListNotEmpty(productBeans)) {
              for (ProductBean bean : productBeans) {
                // payPrice is filled in from DecimalCalculator.multiply of the price and the
                // discount, converted to a double.
                bean.setPayPrice(DecimalCalculator
                    .multiply(bean.getPrice(), bean.getDiscount())
                    .doubleValue());
              }
              //最后一个商品默认为最佳选择
              productBeans.get(productBeans.size() - 1).setBestDeal(true);
            }

            getView().onProductSuccess(productBeans);
          }

          @Override public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }
        });
  }

  @Override public void onCodeError(String productId) {
    String loginToken = PreferencesManager.getInstance().getLoginToken();
    String baseToken = AccountManager.getInstance().getTelephone();
    String authorId = AccountManager.getInstance().getInviter();

    //申请支付宝支付订单 此接口返回的是支付宝sdk所需的参数
    ApiClient.getApiService()
        .createPayOrder(loginToken, productId, authorId, baseToken)
        .observeOn(io.reactivex.schedulers.Schedulers.newThread())
        //返回支付宝客户端返回的参数
        .map(new Function<BaseObjectBean<AliOrderBean>, Map<String, String>>() {
          // Runs on the new thread chosen above because payV2 blocks until the Alipay flow
          // returns. The order signature is read from the raw BaseObjectBean's data field, so an
          // exception here ends the stream with an error.
          @Override public Map<String, String> apply(BaseObjectBean<AliOrderBean> loginTokenBean) {
            PayTask alipay = new PayTask(getView().getContext());
            return alipay.payV2(loginTokenBean.data.getSignature(), true);
          }
        })
        //返回接口中定义的字段
        .map(new Function<Map<String, String>, PayResult>() {
          @Override public PayResult apply(Map<String, String> result) {
            PayResult payResult = new PayResult(result);
            return payResult;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ResultCallback<PayResult>() {
          @Override public void onSubscribe(Disposable d) {
            addDisposable(d);
          }

          @Override public void onResult(PayResult alipayResult) {
            // The loading dialog is hidden before any branch runs, so it closes for every status,
            // including unrecognised ones.
            getView().hideLoadingDialog();
            String resultInfo = alipayResult.getResultInfo();
            String resultStatus = alipayResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
              // 判断resultStatus 为9000则代表支付成功
              getView().onPayResult(true, "");
            } else if (TextUtils.equals(resultStatus, "6001")) {
              //用户取消
              getView().onPayResult(false, "支付已取消");
            } else if (TextUtils.equals(resultStatus, "8000")) {
              // 判断resultStatus 为“8000”则代表支付处理中
              getView().onPayResult(false, "支付处理中，请稍后查询会员到账状态");
            } else if (TextUtils.equals(resultStatus, "6004")) {
              // 判断resultStatus 为“6004”则代表支付结果未知
              getView().onPayResult(false, "支付结果未知，请稍后查询会员到账状态");
            } else {
              // Any other status shows the SDK's own resultInfo text.
              getView().onPayResult(false, resultInfo);
            }
          }

          @Override public void onFailure(Throwable e) {
            // On an error only the dialog is hidden. No onPayResult is sent, so the view gets no
            // failure message on this path.
            getView().hideLoadingDialog();
          }
        });
  }

  /**
   * Requests a QR code order for the product from the server instead of launching an SDK. The view
   * receives the signature string and outTradeNo.
   */
  @Override public void onLoginError(String productId) {
    String loginToken = PreferencesManager.getInstance().getLoginToken();
    ApiClient.getApiService()
        .createQrCode(loginToken, productId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObjectObserver<AliOrderBean>(getView()) {
          @Override public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }

          @Override public void onSuccess(AliOrderBean aliPayOrderBean) {
            super.onSuccess(aliPayOrderBean);
            getView().onAliQrCodePay(aliPayOrderBean.getSignature(),
                aliPayOrderBean.getOutTradeNo());
          }
        });
  }
}

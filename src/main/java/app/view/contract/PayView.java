/*
 * View callbacks for the loaded product list, a QR-code pay order with its oid and URL, and the
 * pay result with status and message.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.ProductBean;

import java.util.List;

public interface PayView extends IBaseView {
    void onProductSuccess(List<ProductBean> data);
    void onAliQrCodePay(String oid, String wxQrCodeUrl);
    void onPayResult(boolean status, String message);
}

/*
 * A single view callback reporting that VIP status was obtained.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;

public interface VipView extends IBaseView {
    void onVipGot();
}

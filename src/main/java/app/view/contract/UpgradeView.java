/*
 * A single view callback delivering the fetched UpgradeConfig to the view.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.UpgradeConfig;

public interface UpgradeView extends IBaseView {
    void onUpgrade(UpgradeConfig data);
}

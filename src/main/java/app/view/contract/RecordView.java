/*
 * A single view callback reporting that recording has stopped.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;

public interface RecordView extends IBaseView {
    void onStopRec();
}

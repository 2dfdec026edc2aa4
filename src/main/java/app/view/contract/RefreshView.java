/*
 * A single view callback asking the view to refresh itself.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;

public interface RefreshView extends IBaseView {
    void refresh();
}

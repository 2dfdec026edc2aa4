/*
 * View callbacks reporting delete success and move success with the target directory.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;

import java.io.File;

public interface FileView extends IBaseView {
    void onDelete(boolean success);
    void onMove(boolean success, File targetDir);
}

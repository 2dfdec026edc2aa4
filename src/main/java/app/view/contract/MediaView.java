/*
 * View callback that receives the loaded media files as a list of FileViewBean.
 */
package app.view.contract;

import com.zalredor.drivingrecorder.base.IBaseView;
import com.zalredor.drivingrecorder.bean.FileViewBean;

import java.util.List;

public interface MediaView extends IBaseView {
    void onMediaLoad(List<FileViewBean> files);
}

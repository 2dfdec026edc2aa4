package app.view.contract;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalredor.drivingrecorder.base.IBaseView;

/**
 * Reports share success, error and cancel, each tagged with the platform.
 */
public interface ShareView extends IBaseView {
    void onShareSuccess(SHARE_MEDIA platform);
    void onShareError(SHARE_MEDIA platform, Throwable error);
    void onCancel(SHARE_MEDIA platform);
}

/*
 * Lets share callers skip the start callback and write only result, error and cancel.
 */
package app.listener;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share listener that ignores the start of a share; callers handle result, error and cancel.
 */
public abstract class ShareActionListener implements UMShareListener {
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }
}

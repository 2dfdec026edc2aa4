package app.view.contract;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Share calls each take the calling Activity and a target SHARE_MEDIA. Toast and dialog hooks sit
 * beside them.
 */
public interface ShareHelper {

    void shareText(Activity activity, String tExt, SHARE_MEDIA media);

    void shareWebPage(final Activity activity, UMWeb webPage, SHARE_MEDIA media);

    void shareImage(Activity activity, UMImage image, SHARE_MEDIA media);

    String buildShareUrl(String s, String name, String mac);

    void showToast2(String tips);

    void dismissDialog();
}

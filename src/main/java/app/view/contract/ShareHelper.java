package app.view.contract;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Share calls each take the calling Activity and a target SHARE_MEDIA. Building the share text,
 * copying it and a dialog hook sit beside them.
 */
public interface ShareHelper {

    void shareText(Activity activity, String text, SHARE_MEDIA media);

    void shareWebPage(final Activity activity, UMWeb webPage, SHARE_MEDIA media);

    void shareImage(Activity activity, UMImage image, SHARE_MEDIA media);

    String buildShareText(String title, String description, String url);

    void copyToClipboard(String text);

    void dismissDialog();
}

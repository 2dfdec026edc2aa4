/*
 * Shares text, a web page or an image to a chosen platform through Umeng's ShareAction, and also
 * builds share text and copies text to the clipboard. The three share methods differ only in what
 * they attach. Each one registers a ShareActionListener that forwards success, error and cancel,
 * along with the platform, to the ShareView, then calls share(). No network subscription is kept,
 * so nothing goes to addDisposable here.
 */
package app.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zalredor.drivingrecorder.base.BasePresenter;

import app.listener.ShareActionListener;
import app.view.contract.ShareHelper;
import app.view.contract.ShareView;

public class SharePresenter extends BasePresenter<ShareView> implements ShareHelper {

    @Override
    public void shareText(final Activity activity, String shareText, SHARE_MEDIA shareMedia) {
        // The Activity starts the share, and setPlatform decides which platform receives the text.
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withText(shareText)
                .setCallback(new ShareActionListener() {
                    // Umeng's result callback reaches the view as onShareSuccess; error and cancel
                    // are passed on with their platform.
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        getView().onShareSuccess(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        getView().onShareError(share_media,throwable);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        getView().onCancel(share_media);
                    }
                })
                .share();
    }

    @Override
    public void shareWebPage(final Activity activity, UMWeb webUrl, SHARE_MEDIA shareMedia) {
        // Same flow as shareText, with the UMWeb attached as media instead of plain text.
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(webUrl)
                .setCallback(new ShareActionListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // A result from Umeng is reported to the view as success for that
                        // platform.
                        getView().onShareSuccess(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        getView().onShareError(share_media,throwable);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        getView().onCancel(share_media);
                    }
                })
                .share();
    }

    /**
     * Joins the three parts with newlines. For example, title "t", description "d" and url "u"
     * give "t\nd\nu". A null title throws from the StringBuilder constructor, while a null
     * description or url is appended as the text "null".
     */
    @Override
    public String buildShareText(String title, String description, String url) {
        return new StringBuilder(title)
                .append("\n")
                .append(description)
                .append("\n")
                .append(url)
                .toString();
    }

    @Override
    public void shareImage(final Activity activity, UMImage image, SHARE_MEDIA shareMedia) {
        // Same flow again, with the UMImage attached as media.
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(image)
                .setCallback(new ShareActionListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // As in the other share methods, each callback just passes the platform
                        // through to the view.
                        getView().onShareSuccess(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        getView().onShareError(share_media,throwable);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        getView().onCancel(share_media);
                    }
                })
                .share();
    }

    /**
     * Copies text to the system clipboard with an empty label, then confirms with a toast.
     */
    @Override
    public void copyToClipboard(String text) {
        // The clipboard service is looked up from the view's context and cast to ClipboardManager.
        ClipboardManager clipboardManager = (ClipboardManager)getView().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text, and its label is an empty string.
        ClipData clip = ClipData.newPlainText("",text);
        clipboardManager.setPrimaryClip(clip);
        // The toast says the copy to the clipboard succeeded. It is shown right after
        // setPrimaryClip, without checking anything.
        getView().showToast("复制剪切板成功");
    }

    @Override
    public void dismissDialog() {

    }

    public SharePresenter(ShareView view) {
        attachView(view);
    }
}

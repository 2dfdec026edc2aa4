/*
 * Base screen that shows one WebView under a title bar. initViews pads the layout below the status
 * bar, wires the back and close buttons, configures the WebView and its clients, and then calls
 * the subclass's loadUrl. Page start, progress and finish events go to the listener returned by
 * createWebViewLoadListener. The clients call that listener without a null check, so it must not
 * be null. After each page finishes, injected JavaScript sends the page's HTML through the
 * java_obj bridge to onSource, and a file pick requested by the page waits in a field until
 * onActivityResult answers it.
 */
package com.zalredor.drivingrecorder.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalredor.drivingrecorder.R;

public abstract class AppBaseWebAct extends AppBaseActivity {

    private TextView tvTopTitle;
    public WebView wvCommonWebView;
    public ImageView ivRight;
    public ImageView ivClose;

    private OnWebViewLoadListener mLoadListener;

    /**
     * Holds the callback from onShowFileChooser until onActivityResult answers it once and clears
     * it, so a result that arrives with nothing pending is ignored.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * The same request code starts the chooser and is matched in onActivityResult.
     */
    private static final int RESULT_CODE_FILE_CHOOSER = 1;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initTitle();
        initWebView();
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }


    /**
     * 根据状态栏高度设置顶部边距，并初始化标题栏
     */
    private void initTitle() {
        // Top padding equal to the status bar height keeps the title bar from drawing under the
        // status bar.
        findViewById(R.id.fl_parent).setPadding(0, getSystemBarHeight(), 0, 0);

        LinearLayout llTitle = findViewById(R.id.ll_title);
        tvTopTitle = llTitle.findViewById(R.id.tv_top_title);
        ImageView ivBack = llTitle.findViewById(R.id.iv_back);
        ivClose = llTitle.findViewById(R.id.iv_close);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed so it steps back in WebView history first, while
                // close finishes the screen whatever the history.
                onBackPressed();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        wvCommonWebView = findViewById(R.id.wv_common_web_view);
        // The listener is set before the clients are attached, so callbacks from the first load
        // already find it.
        mLoadListener = createWebViewLoadListener();
        initWebSettings(wvCommonWebView.getSettings());
        // The bridge is registered before any load, so the script injected in onPageFinished can
        // reach window.java_obj.
        wvCommonWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        wvCommonWebView.setWebViewClient(createWebViewClient());
        wvCommonWebView.setWebChromeClient(createWebChromeClient());
        // Loading comes last, so the first page already has the settings, bridge and clients in
        // place.
        loadUrl();
    }

    public abstract OnWebViewLoadListener createWebViewLoadListener();

    public abstract void loadUrl();

    /**
     * Subclasses may override this; it runs before the clients are set, and it needs
     * wvCommonWebView already assigned for the cookie call at its end. Built-in zoom with the
     * display controls turned off gives pinch zoom without on-screen buttons.
     */
    public void initWebSettings(WebSettings settings) {
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setSupportZoom(true); // 支持缩放
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // https页面不加载http内容
        CookieManager.getInstance().setAcceptThirdPartyCookies(wvCommonWebView, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RESULT_CODE_FILE_CHOOSER) { // file chooser
            if (null == mUploadMessage)
                return;
            Uri result;
            // A cancelled pick (resultCode not RESULT_OK) or a missing intent yields null.
            result = (intent == null || resultCode != RESULT_OK) ? null
                    : intent.getData();
            if (result != null) {
                mUploadMessage.onReceiveValue(new Uri[]{result});
            } else {
                // When nothing was picked, the page's request is still answered, with an empty
                // array, instead of being left open.
                mUploadMessage.onReceiveValue(new Uri[0]);

            }
            // Cleared so a later result with this request code cannot reach a callback that was
            // already answered.
            mUploadMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks through page history before it leaves the screen.
        if (wvCommonWebView.canGoBack()) {
            wvCommonWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Implemented by subclasses to follow loading; onPageStarted receives no URL.
     */
    public interface OnWebViewLoadListener {
        void onPageStarted();

        void onPageFinished(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);
    }

    private WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards progress (0 to 100) to the subclass before the default handling.
                mLoadListener.onProgressChanged(view, newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar follows the page title as soon as it arrives, before
                // onPageFinished sets it again.
                tvTopTitle.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                openFileChooserImpl(filePathCallback);
                // Returning true tells the WebView that the app handles the request and will call
                // filePathCallback later, from onActivityResult.
                return true;
            }

        };
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs script in the page that passes its whole outerHTML to
                // InJavaScriptLocalObj.getSource and on to onSource. JavascriptInterface methods
                // are not called on the UI thread, so onSource overrides should not touch views
                // directly.
                view.loadUrl("javascript:window.java_obj.getSource(document.documentElement.outerHTML);");
                super.onPageFinished(view, url);
                mLoadListener.onPageFinished(view, url);
                tvTopTitle.setText(view.getTitle());

                // Close is shown only when there is history to go back through, because only then
                // does back stay inside the WebView instead of leaving.
                ivClose.setVisibility(wvCommonWebView.canGoBack() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadListener.onPageStarted();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https URLs get the default handling and load in this WebView; any other
                // scheme, such as tel:, returns true and is not loaded.
                if (URLUtil.isNetworkUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时拒绝加载
                handler.cancel();
            }
        };
    }

    /**
     * Hook for subclasses that need the loaded HTML; by default the HTML is ignored.
     */
    public void onSource(String html) {
    }

    public final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void getSource(String html) {
            onSource(html);
        }
    }

    /**
     * Asks the system chooser for openable image content, and keeps the page's callback for
     * onActivityResult.
     */
    private void openFileChooserImpl(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent,
                RESULT_CODE_FILE_CHOOSER);
    }
}

/*
 * Hosts a web page in the base web activity's WebView. The target URL and an optional POST body
 * come from intent extras read in initVariables. loadUrl sends a GET when the body is empty and a
 * POST otherwise. A progress bar follows page load events, downloads are handed to an outside app,
 * and setShareButtonVisible stores share details and posts a message so the right title icon is
 * shown on the handler's thread.
 */
package com.zalredor.drivingrecorder.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zalredor.drivingrecorder.R;
import com.zalredor.drivingrecorder.base.AppBaseWebAct;
import com.zalredor.drivingrecorder.base.BasePresenter;

import app.util.LogUtils;

public class WebActivity extends AppBaseWebAct {
    public static final String INPUT_LOAD_URL = "input_load_url";
    public static final String INPUT_IS_SHARE = "input_is_share";
    public static final String INPUT_POST_ENTRY = "input_post_entry";
    public ProgressBar progressBar;

    public String shareTitle;
    public String shareContent;
    public String shareImageUrl;
    public String shareLink;

    public String loadUrl;
    /**
     * Raw POST body. When it is null or empty, the page is fetched with a plain GET.
     */
    public String postEntry;

    /**
     * Message code that the handler checks; it ignores any other what value.
     */
    public final int SHARE_MESSAGE_WHAT = 10001;
    public Handler messageHandler;

    @Override
    public void initVariables() {
        loadUrl = getIntent().getStringExtra(INPUT_LOAD_URL);
        postEntry = getIntent().getStringExtra(INPUT_POST_ENTRY);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The handler is created here, on the thread running initViews, which binds it to that
        // thread's Looper. setShareButtonVisible needs it to exist before it is called.
        createMessageHandler();
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void initWebSettings(WebSettings webSettings) {
        super.initWebSettings(webSettings);

        // A download the page starts is not handled inside the WebView: its URL is passed to
        // openInBrowser.
        wvCommonWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                openInBrowser(url);
            }
        });
    }

    /**
     * Sends the URL as a browsable VIEW intent. startActivity throws ActivityNotFoundException if
     * no app can handle it.
     */
    public final void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public OnWebViewLoadListener createWebViewLoadListener() {
        return new OnWebViewLoadListener() {
            @Override
            public void onPageStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        };
    }

    @Override
    public void loadUrl() {
        // Does nothing when loadUrl is null or empty. The POST body is postEntry encoded by
        // getBytes() with the platform default charset.
        if (!TextUtils.isEmpty(loadUrl)) {
            LogUtils.logVerbose("mLoadUrl::" + loadUrl);
            if (TextUtils.isEmpty(postEntry)) {
                wvCommonWebView.loadUrl(loadUrl);
            } else {
                wvCommonWebView.postUrl(loadUrl, postEntry.getBytes());
            }
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * 设置分享入口
     */
    public void setShareButtonVisible(String shareTitle,
                                      String shareContent,
                                      String shareImageUrl,
                                      String shareLink) {
        // The four values are only stored here. The icon change goes through messageHandler, so it
        // runs on the handler's thread even when this method is called from another thread.
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareImageUrl = shareImageUrl;
        this.shareLink = shareLink;
        messageHandler.sendEmptyMessage(SHARE_MESSAGE_WHAT);
    }

    public final void createMessageHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only SHARE_MESSAGE_WHAT reveals the right-hand title icon, and repeated messages
                // simply set it visible again.
                if (msg.what == SHARE_MESSAGE_WHAT) {
                    ivRight.setVisibility(View.VISIBLE);
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        };
    }
}

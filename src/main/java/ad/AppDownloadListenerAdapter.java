/*
 * Gives ad app-download callbacks empty bodies, so a subclass writes only the download events it
 * reacts to and ignores the rest.
 */
package ad;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * Download listener for an ad's app download whose callbacks do nothing, so a caller overrides
 * only the one it needs.
 */
public class AppDownloadListenerAdapter implements TTAppDownloadListener {

    @Override
    public void onIdle() {
    }

    /**
     * Progress callbacks carry the total and current byte counts, so a subclass can work out a
     * share: 300 of 1200 bytes is 25%.
     */
    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
    }

    @Override
    public void onInstalled(String fileName, String appName) {
    }
}

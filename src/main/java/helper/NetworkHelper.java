/*
 * Answers whether the device has a connected network, so callers can tell a failed request apart
 * from having no network.
 */
package helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state the app's requests depend on.
 */
public class NetworkHelper {

    /**
     * True when some network is connected, so a failed request was the server's or the line's
     * fault rather than no network at all.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        // Asks the application context for the service, so the service is not tied to the lifetime
        // of the Context passed in.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. The call is
        // deprecated, which is why the method suppresses deprecation warnings.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Stand-in for VasDolly's channel reader, which is not served. VasDolly reads the channel that its
 * build tool writes into a signed APK; this build writes none, so there is no channel to read.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        // Ignores the context; VasDolly's own reader looks inside the installed APK and returns
        // null only when no channel is found there.
        return null;
    }
}

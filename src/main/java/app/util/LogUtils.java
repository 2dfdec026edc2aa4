/*
 * Logging entry points with empty bodies, so calls from the other utilities, such as on clipboard
 * or digest failures, produce no output.
 */
package app.util;

/**
 * 日志方法均为空实现，不输出任何日志
 */
public class LogUtils {

    public static void logVerbose(String logInfo) {
    }

    public static void logDebug(String logInfo) {
    }

    public static void logWarn(String logInfo) {
    }


    public static void logError(String busi, Throwable e) {
    }

    public static void logThrowable(Throwable e) {
    }
}

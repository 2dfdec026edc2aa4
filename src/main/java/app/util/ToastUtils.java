/*
 * Shows toasts through a static application context that init stores once. Every show method reads
 * that context, so init, or the constructor, has to run before the first toast.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static ToastUtils instance;

    public static Context appContext;

    public ToastUtils(Context context) {
        // The application context is kept instead of the caller's, so the static field holds no
        // Activity.
        ToastUtils.appContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        synchronized (ToastUtils.class) {
            if (instance == null) {
                synchronized (ToastUtils.class) {
                    if (instance == null) {
                        instance = new ToastUtils(context);
                    }
                }
            }
        }
    }

    public static void showToastResId(int resId) {
        Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastText(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastWithGravity(String msg, int gravity, int duration) {
        Toast toast = Toast.makeText(appContext, msg, duration);
        toast.setGravity(gravity, 0, 0);//设置显示位置
        toast.show();
    }
}

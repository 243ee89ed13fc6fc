package cn.selbelor.hongtaiyang.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar look: dark icons on a light bar, or a plain bar colour.
 */
public class StatusBarUtil {
    private static final int TYPE_NONE = 0;
    private static final int TYPE_ANDROID_M = 3;

    /**
     * Switches the status bar to dark icons where the system allows it (Android M and later).
     *
     * @return the way it was done: TYPE_ANDROID_M, or TYPE_NONE when it could not be done
     */
    public static int StatusBarLightMode(Activity activity) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_ANDROID_M : TYPE_NONE;
        StatusBarLightMode(activity, type);
        return type;
    }

    /**
     * Dark status bar icons by the given way; the other system UI flags are kept.
     */
    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Gives the status bar a solid colour (a colour int, not a resource id), from Lollipop on.
     */
    public static void setWindowStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}

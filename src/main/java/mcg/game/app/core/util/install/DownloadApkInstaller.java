/*
 * Sets how the activity window treats a display cutout: isSupported tells whether the current
 * window reports one, and the portrait and landscape methods choose a cutout mode and write it
 * into the window attributes. isSupported reads the root window insets, which exist only once the
 * decor view is attached, so it answers false before that.
 */
package mcg.game.app.core.util.install;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 全面屏适配：on a screen with a display cutout, lets the game window extend into the cutout
 * area before the stream starts.
 */
public class DownloadApkInstaller {

    // 是否是带刘海（挖孔）的屏幕
    public boolean isSupported(Activity activity) {
        // DisplayCutout and layoutInDisplayCutoutMode exist from API 28, so older releases report
        // no cutout.
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    // 竖屏：只在短边的刘海区域内绘制
    public void installPortrait(Activity activity) {
        setCutoutMode(activity, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    // 横屏：刘海区域总是可用
    public void installLandscape(Activity activity) {
        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS exists only from API 30; on 28 and 29 short-edges
        // mode is used instead.
        setCutoutMode(activity, Build.VERSION.SDK_INT >= 30
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    private void setCutoutMode(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = mode;
        // The attributes are set back on the window because changing the returned object alone
        // does not update the window layout.
        activity.getWindow().setAttributes(params);
    }
}

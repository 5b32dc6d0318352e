/*
 * Keeps the info popup's state in an instance reached through Holder.instance, and keeps the
 * popup's download entry in step with the download. receiveDownloadProgress stores each progress
 * value. While popupWindow is showing, it either refreshes the bar through showProgress or, at
 * 100, re-runs updateDownloadState to swap in the finished view. dimBackground fades the given
 * activity window behind the popup.
 */
package com.valtetor.cloud.game.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetor.cloud.game.MicroApp;
import com.netease.skywd.gmc.R;

import java.lang.ref.WeakReference;

/**
 * State of the info popup opened from the float button: the window, the chosen picture quality
 * and the download entry, which follows the download progress while the popup is up.
 */
public class InfoPopUtils {

    public PopupWindow popupWindow;
    public Activity activity;
    public String selectedId;
    public WeakReference<View> selectedView;
    /**
     * Last value received, stored even while the popup is hidden, so the next updateDownloadState
     * or showProgress starts from it.
     */
    public int progress;

    public void setup(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows one of the three download states: installed, downloaded (install button), downloading.
     */
    public void updateDownloadState(View clDownloading, View tvHasInstall, View flDownloadComplete) {
        // All three views are hidden first, so exactly one of them ends up visible.
        clDownloading.setVisibility(View.GONE);
        tvHasInstall.setVisibility(View.GONE);
        flDownloadComplete.setVisibility(View.GONE);
        if (MicroApp.instance.isInstalled()) {
            tvHasInstall.setVisibility(View.VISIBLE);
        } else if (MicroApp.instance.isApkDownloaded() || progress == 100) {
            flDownloadComplete.setVisibility(View.VISIBLE);
        } else {
            clDownloading.setVisibility(View.VISIBLE);
            showProgress(clDownloading);
        }
    }

    /**
     * 收到下载进度改变, 更新弹窗中的下载状态
     */
    public void receiveDownloadProgress(int progress) {
        this.progress = progress;
        // Nothing to redraw unless the popup is on screen with content; the value above is still
        // kept.
        if (popupWindow == null || !popupWindow.isShowing() || popupWindow.getContentView() == null) {
            return;
        }
        View popView = popupWindow.getContentView();
        View clDownloading = popView.findViewById(R.id.cl_downloading);
        if (clDownloading == null) {
            return;
        }
        // At 100 the whole state is chosen again, so the downloading view gives way to the install
        // button or the installed label.
        if (progress == 100) {
            updateDownloadState(clDownloading, popView.findViewById(R.id.tv_has_install), popView.findViewById(R.id.fl_download_complete));
        } else {
            showProgress(clDownloading);
        }
    }

    public final void showProgress(View clDownloading) {
        ProgressBar progressBar = clDownloading.findViewById(R.id.pb_progress);
        TextView progressText = clDownloading.findViewById(R.id.tv_progress);
        progressBar.setProgress(progress);
        // For example, progress 45 sets the bar to 45 and the text to "45%".
        progressText.setText(progress + "%");
    }

    /**
     * Fades the activity window behind the popup; 1 restores it.
     */
    public void dimBackground(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The alpha applies to the whole activity window, for example 0.5 for half faded, and it
        // stays until this is called again with 1.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface Listener {
        void showNetworkInfo(boolean visible);
    }

    public static final class Holder {
        /**
         * Created once when Holder is first loaded, so callers going through it share one
         * InfoPopUtils.
         */
        public static final InfoPopUtils instance = new InfoPopUtils();
    }
}

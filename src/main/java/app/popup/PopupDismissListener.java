package app.popup;

import android.view.View;
import android.widget.PopupWindow;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.ui.NetworkToggleCallback;

/**
 * The info popup closed: the activity window comes back to full brightness and the float button
 * shows again.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final InfoPopUtils popUtils;
    public final ZennoRioActivity activity;
    public final NetworkToggleCallback callback;

    public PopupDismissListener(InfoPopUtils popUtils, ZennoRioActivity activity, NetworkToggleCallback callback) {
        this.popUtils = popUtils;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        // 1f restores full opacity, undoing the dimming applied while the popup was shown.
        popUtils.dimBackground(activity, 1f);
        // This runs on every dismissal, whether from a button or the popup itself, so restore work
        // lives here.
        activity.floatView.setVisibility(View.VISIBLE);
    }
}

/*
 * Applies a network-info visibility choice to the activity's network info layout and reports the
 * same event, with "1" for visible and "0" for hidden.
 */
package app.ui;

import android.view.View;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.api.EventReporter;

public class NetworkToggleCallback implements InfoPopUtils.Listener {

    public final ZennoRioActivity activity;

    public NetworkToggleCallback(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showNetworkInfo(boolean visible) {
        if (visible) {
            EventReporter.reportEvent(2026, "1");
            activity.layoutNetInfo.setVisibility(View.VISIBLE);
        } else {
            EventReporter.reportEvent(2026, "0");
            // GONE rather than INVISIBLE frees the layout's space.
            activity.layoutNetInfo.setVisibility(View.GONE);
        }
    }
}

package app.popup;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

import lib.android.utils.common.Prefs;

/**
 * "On" of the network-info switch: selects itself, stores the choice and shows the info.
 */
public class NetworkOpenClickListener implements View.OnClickListener {

    public final InfoPopUtils popUtils;
    public final View other;
    public final InfoPopUtils.Listener listener;
    /** the choice this button stands for */
    public boolean show = true;

    public NetworkOpenClickListener(InfoPopUtils popUtils, View other, InfoPopUtils.Listener listener) {
        this.popUtils = popUtils;
        this.other = other;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // other is the opposite button; selecting one and clearing the other keeps exactly one
        // selected.
        v.setSelected(true);
        other.setSelected(false);
        // Stored before the listener is told, so the saved choice is in place when it runs.
        Prefs.getInstance().putBoolean("sp_is_show_net_work", show);
        listener.showNetworkInfo(show);
    }
}

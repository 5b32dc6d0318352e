package app.popup;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

import e.c.a.b.s;

/**
 * "Off" of the network-info switch: selects itself, stores the choice and hides the info.
 */
public class NetworkCloseClickListener implements View.OnClickListener {

    public final InfoPopUtils popUtils;
    public final View other;
    public final InfoPopUtils.Listener listener;

    public NetworkCloseClickListener(InfoPopUtils popUtils, View other, InfoPopUtils.Listener listener) {
        this.popUtils = popUtils;
        this.other = other;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        v.setSelected(true);
        other.setSelected(false);
        s.a().b("sp_is_show_net_work", false);
        listener.showNetworkInfo(false);
    }
}

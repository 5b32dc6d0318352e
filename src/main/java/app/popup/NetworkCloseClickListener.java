package app.popup;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

/**
 * "Off" of the network-info switch: selects itself, stores the choice and hides the info.
 */
public class NetworkCloseClickListener extends NetworkOpenClickListener {

    public NetworkCloseClickListener(InfoPopUtils popUtils, View other, InfoPopUtils.Listener listener) {
        super(popUtils, other, listener);
        // Overrides the inherited default of true after the parent constructor has run.
        show = false;
    }
}

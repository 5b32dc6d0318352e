/*
 * Network-loss dialog subclass that only holds a callback for its exit button.
 */
package mcg.game.app.core.util;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.NetUnavailableDialog;

/**
 * Network-unavailable dialog whose exit button runs the given callback.
 */
public class NetUnavailableDialogImpl extends NetUnavailableDialog {
    public CommonDialog.Callback callback;

    public NetUnavailableDialogImpl(Context context, CommonDialog.Callback callback) {
        // The callback is assigned after super(context) returns, so nothing the superclass
        // constructor runs can see it yet.
        super(context);
        this.callback = callback;
    }
}

package mcg.game.app.core.util;

import com.valtetor.cloud.game.widget.CommonDialog;

/**
 * "Continue" on the no-disk-space dialog: the dialog closes itself and play goes on.
 */
public class ContinueClickListener implements CommonDialog.Callback {

    /**
     * Does nothing; play simply goes on.
     */
    @Override
    public void onConfirm() {
    }
}

package mcg.game.app.core.util;

import com.valtetor.cloud.game.widget.CommonDialog;

import lib.android.utils.common.StringUtils;

/**
 * Exit button of a dialog: closes the app.
 */
public class ExitClickListener implements CommonDialog.OnCancelListener {

    @Override
    public void onCancel() {
        // Finishes every activity and kills the process.
        StringUtils.exitApp();
    }
}

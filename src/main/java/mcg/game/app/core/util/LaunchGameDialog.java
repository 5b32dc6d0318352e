package mcg.game.app.core.util;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

/**
 * Non-cancellable launch-or-install dialog. Its one button runs the callback and leaves the dialog
 * up, so the user can tap again after coming back from the installer or the game.
 */
public class LaunchGameDialog extends CommonDialog {

    public LaunchGameDialog(Context context, boolean isAppInstalled, CommonDialog.Callback callback) {
        // builder() is static because no instance member can be used before super() returns.
        super(builder(context, isAppInstalled, callback));
    }

    private static Builder builder(Context context, boolean isAppInstalled, CommonDialog.Callback callback) {
        Builder builder = new Builder(context);
        // An installed game gets a message and a confirm button but no title. Otherwise the dialog
        // shows an install title, a message and an install button.
        if (isAppInstalled) {
            builder.message = StringUtils.getString(R.string.dialog_title_continue_game_installed);
            builder.confirmText = StringUtils.getString(R.string.confirm);
        } else {
            builder.title = StringUtils.getString(R.string.dialog_title_install);
            builder.message = StringUtils.getString(R.string.dialog_exit_desc);
            builder.confirmText = StringUtils.getString(R.string.dialog_btn_install_apk);
        }
        builder.confirmCallback = callback;
        // Per the class note, this keeps the dialog up after its button is tapped.
        builder.dismissOnLeftClick = false;
        return builder;
    }
}

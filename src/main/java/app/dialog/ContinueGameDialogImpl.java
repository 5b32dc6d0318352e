/*
 * A continue-game dialog that also keeps a caller's confirm callback in a public field.
 */
package app.dialog;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ContinueGameDialog;

/**
 * Continue-game dialog whose continue button runs the given callback.
 */
public class ContinueGameDialogImpl extends ContinueGameDialog {
    /**
     * Assigned after super(context), so it is still null while the parent constructor runs.
     */
    public CommonDialog.Callback callback;

    public ContinueGameDialogImpl(Context context, CommonDialog.Callback callback) {
        super(context);
        this.callback = callback;
    }
}

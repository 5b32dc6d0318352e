/*
 * Verify-failed dialog subclass that only holds a callback for its retry button.
 */
package mcg.game.app.core.util;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.VerifyFailDialog;

/**
 * APK-check-failed dialog whose retry button runs the given callback.
 */
public class VerifyFailDialogImpl extends VerifyFailDialog {
    public CommonDialog.Callback callback;

    public VerifyFailDialogImpl(Context context, CommonDialog.Callback callback) {
        // The callback is assigned after super(context) returns, so the superclass constructor
        // runs while it is still null.
        super(context);
        this.callback = callback;
    }
}

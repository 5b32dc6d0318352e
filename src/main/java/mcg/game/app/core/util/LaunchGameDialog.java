package mcg.game.app.core.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;

/**
 * Non-cancellable launch-or-install dialog. Its one button runs the callback and leaves the dialog
 * up, so the user can tap again after coming back from the installer or the game.
 */
public class LaunchGameDialog extends Dialog {

    public boolean isAppInstalled;
    public CommonDialog.Callback callback;

    public LaunchGameDialog(Context context, boolean isAppInstalled, CommonDialog.Callback callback) {
        super(context, R.style.CommonDialog);
        this.isAppInstalled = isAppInstalled;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);

        TextView titleView = findViewById(R.id.tv_title);
        TextView messageView = findViewById(R.id.tv_msg);
        TextView confirmButton = findViewById(R.id.tv_left);
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);

        if (isAppInstalled) {
            titleView.setVisibility(View.GONE);
            messageView.setText(StringUtils.getString(R.string.dialog_title_continue_game_installed));
            confirmButton.setText(StringUtils.getString(R.string.confirm));
        } else {
            titleView.setText(StringUtils.getString(R.string.dialog_title_install));
            messageView.setText(StringUtils.getString(R.string.dialog_exit_desc));
            confirmButton.setText(StringUtils.getString(R.string.dialog_btn_install_apk));
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
            }
        });
    }
}

/*
 * Loading dialog with a progress bar and an optional message. It is centered, with no background
 * dim and full opacity.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

public class CommonLoadingDialog extends Dialog {

    public String message;
    public TextView messageView;

    public CommonLoadingDialog(Context context,String message) {
        super(context, R.style.LoadingDialog);
        this.message = message;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_loading);
        Window window = getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount=0f;
        lp.alpha=1f;
        // The back key cancels it, but touches outside do not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        window.setAttributes(lp);
        ProgressBar loadingBar = (ProgressBar) findViewById(R.id.loading_dialog);
        messageView = (TextView) findViewById(R.id.tv_msg);
        // A null or empty message leaves tv_msg as the layout defines it; otherwise the text is
        // set and the view made visible. The message is read only here, so changing the field
        // after creation has no effect.
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

    }
}

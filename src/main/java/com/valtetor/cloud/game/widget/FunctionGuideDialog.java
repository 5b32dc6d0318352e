/*
 * Dialog that shows the title and message passed to its constructor and closes only through its
 * right button.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.skywd.gmc.R;

public class FunctionGuideDialog extends Dialog {

    public String title;
    public String message;
    public TextView confirmButton;
    public TextView titleView;
    public TextView messageView;

    /**
     * Title and message are stored here and applied in onCreate, so they take effect only if set
     * before the first show.
     */
    public FunctionGuideDialog(Context context, String title, String message) {
        super(context, R.style.CommonDialog);
        this.title = title;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_function_guide);
        // Neither back nor an outside touch closes it; the confirm button is the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        confirmButton = findViewById(R.id.tv_right);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_msg);
        titleView.setText(title);
        messageView.setText(message);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

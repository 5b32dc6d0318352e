/*
 * Dialog that asks for a custom time in minutes. The title shows the remaining and maximum minutes
 * from LoginInfoUtils, and a text watcher shows or hides tv_error as the user types. While the
 * error is visible, the right button does nothing; otherwise it converts valid minutes to
 * milliseconds for HookTimeListener.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.netease.skywd.gmc.R;

import cloud.game.client.core.mvp.model.user.LoginInfoUtils;

import d.c.a.a.a_2;

/**
 * 自定义弹出框
 */
public class CustomHookTimeDialog extends Dialog implements View.OnClickListener {
    public EditText timeInput;
    public TextView errorView;
    /**
     * Set by the caller; when null, confirming only closes the dialog.
     */
    public HookTimeListener listener;

    public interface HookTimeListener {
        void onConfirmClick(long time);
    }

    public CustomHookTimeDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            dismiss();
        } else if (v.getId() == R.id.tv_right) {
            // The error view's visibility, set by afterTextChanged, acts as the validity flag, so
            // confirm does not re-check the range.
            if(errorView.getVisibility()==View.VISIBLE){
                return;
            }
            String time = timeInput.getText().toString();
            try{
                // Example: "30" becomes 1,800,000 ms. Empty or non-numeric input throws here, so
                // the dialog stays open and no callback runs.
                long minutes = Long.parseLong(time);
                if (listener != null) {
                    listener.onConfirmClick(minutes * 60L * 1000L);
                }
                dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_hook_time);
        View leftBtn = findViewById(R.id.tv_left);
        View rightBtn = findViewById(R.id.tv_right);
        timeInput = findViewById(R.id.et_input_time);
        errorView = findViewById(R.id.tv_error);

        TextView title = findViewById(R.id.tv_msg);
        long remainMinutes = LoginInfoUtils.INSTANCE.getRemainingTime() / 60000L;
        UserInfo userInfo = LoginInfoUtils.INSTANCE.userInfo;
        // Without user info the maximum is -1/60000, which truncates to 0.
        long maxMinutes = (userInfo == null ? -1L : userInfo.getOnHookPerMaxPlayTime()) / 60000L;
        title.setText(a_2.a(R.string.custom_hook_content, remainMinutes, maxMinutes));

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        timeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text throws from parseLong and leaves the error view as it
                // was.
                try {
                    long time = Long.parseLong(s.toString());
                    UserInfo minInfo = LoginInfoUtils.INSTANCE.userInfo;
                    // Without user info the minimum defaults to 300000 ms (5 minutes) and the
                    // maximum to 0, so every entry shows the range error.
                    long min = (minInfo == null ? 300000L : minInfo.getOnHookPerMinPlayTime()) / 60000L;
                    UserInfo maxInfo = LoginInfoUtils.INSTANCE.userInfo;
                    long max = (maxInfo == null ? -1L : maxInfo.getOnHookPerMaxPlayTime()) / 60000L;
                    if (time > max || time < min) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(a_2.a(R.string.hook_no_in_time_err, min, max));
                    } else {
                        // A value within range is still an error if it exceeds the whole remaining
                        // minutes: with 125,000 ms remaining (2 minutes), entering 3 shows
                        // hook_time_error.
                        if (time > LoginInfoUtils.INSTANCE.getRemainingTime() / 60000L) {
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(R.string.hook_time_error);
                        } else {
                            errorView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}

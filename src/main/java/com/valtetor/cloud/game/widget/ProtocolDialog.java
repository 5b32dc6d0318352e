/*
 * Abstract, non-cancelable dialog that lists protocol links from a_2.i() above agree and disagree
 * buttons. Subclasses supply onDismissed, called after agreeing or when there are no protocols,
 * and onDisagreeClick, called after disagreeing. Each link passes this dialog and its entry to
 * ProtocolClickListener. showProtocol opens a WebViewDialog for a URL on the dialog's context.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.s.t;

import com.valtetor.cloud.game.mvp.model.entity.ProtocolBean;
import com.netease.skywd.gmc.R;

import cloud.game.client.core.widget.ProtocolClickListener;

import d.c.a.a.a_2;

import java.util.List;

public abstract class ProtocolDialog extends Dialog {
    public TextView agreeButton;
    public TextView disagreeButton;

    public ProtocolDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public static void showProtocol(ProtocolDialog dialog, String url) {
        new WebViewDialog(dialog.getContext(), url).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protocol);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The width is 73 percent of t.f() in integer math: 1080 gives 1080 * 73 = 78840, then /
        // 100 = 788.
        int dialogWidth = t.f() * 73 / 100;
        getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        disagreeButton = findViewById(R.id.tv_left);
        agreeButton = findViewById(R.id.tv_right);

        LinearLayout linearLayout = findViewById(R.id.ll_content);
        List<ProtocolBean> protocols = a_2.i();
        // With no protocols the dialog closes and counts as agreed, so the caller carries on
        // without asking. A dismiss during onCreate is ignored, so it is posted to run once the
        // dialog is shown.
        if (protocols == null || protocols.isEmpty()) {
            getWindow().getDecorView().post(this::dismiss);
            onDismissed();
            return;
        }

        for (ProtocolBean protocolBean : protocols) {
            // Entries missing a name or URL are skipped, so a list made only of such entries shows
            // no links but still shows both buttons.
            if (TextUtils.isEmpty(protocolBean.getName())
                    || TextUtils.isEmpty(protocolBean.getUrl())) {
                continue;
            }
            TextView textView = new TextView(getContext());
            textView.setText(protocolBean.getName());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = t.a(6.0F);
            textView.setLayoutParams(params);
            textView.setTextColor(t.b(R.color.color_00ACFF));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setOnClickListener(new ProtocolClickListener(this,protocolBean));

            linearLayout.addView(textView);

        }

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree dismisses first and then calls onDismissed.
                dismiss();
                onDismissed();
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagree also dismisses first and then calls onDisagreeClick.
                dismiss();
                onDisagreeClick();
            }
        });
    }

    /**
     * Called after agreeing, and also from onCreate when there are no protocols, before the posted
     * dismiss runs.
     */
    public abstract void onDismissed();

    public abstract void onDisagreeClick();
}

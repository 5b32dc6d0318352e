/*
 * Shows a web page from the given URL in a dialog 73% of t.f() wide and 80% of t.e() tall. The
 * back key and touches outside do not close it; the confirm view dismisses it. A loading view is
 * hidden and the web view is made visible when a page finishes loading. Links followed from the
 * page load inside the same web view.
 */
package com.valtetor.cloud.game.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import b.s.t;

import com.netease.skywd.gmc.R;

public class WebViewDialog extends Dialog {

    /**
     * The URL is loaded once in onCreate, so changing it afterwards has no effect on a dialog that
     * was already created.
     */
    public String url;

    public WebViewDialog(Context context, String url) {
        super(context, R.style.CommonDialog);
        this.url = url;
    }
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_web_view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Multiplying before dividing keeps the integer math close: 1080 * 73 / 100 gives 788, and
        // 2400 * 4 / 5 gives 1920.
        int width=t.f()*73/100;
        int height=t.e()*4/5;
        getWindow().setLayout(width,height);

        WebView webView = findViewById(R.id.web_view);
        View tvConfirm = findViewById(R.id.tv_confirm);
        View loadingView = findViewById(R.id.loading);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}

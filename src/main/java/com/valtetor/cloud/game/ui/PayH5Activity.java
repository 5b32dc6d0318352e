package com.valtetor.cloud.game.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.skywd.gmc.R;

import lib.android.utils.common.StringUtils;
import lib.android.utils.common.ToastHelper;

import java.util.HashMap;

public class PayH5Activity extends AppCompatActivity {

    public View progressView;
    public View confirmView;
    public boolean weChatLaunched = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_pay_h5);
        progressView = findViewById(R.id.progress);
        confirmView = findViewById(R.id.cl_confirm);
        WebView webView = findViewById(R.id.wv_pay);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // scheme; the catch then shows a toast, sets RESULT_OK and closes.
                    if (url.startsWith("weixin://")) {
                        weChatLaunched = true;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        progressView.setVisibility(View.GONE);
                        confirmView.setVisibility(View.VISIBLE);
                        return true;
                    }
                } catch (Exception e) {
                    ToastHelper.show(StringUtils.getString(R.string.toast_wechat_h5pay_fail));
                    setResult(RESULT_OK);
                    finish();
                    return false;
                }

                // Matches any URL containing the tenpay address and reloads it with an explicit
                // Referer header.
                if (url.contains("https://wx.tenpay.com")) {
                    HashMap<String, String> extraHeaders = new HashMap<>(1);
                    extraHeaders.put("Referer", "https://service.mkey.163.com");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                // Returning true after loading it manually keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (weChatLaunched) {
                    return;
                }
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.VISIBLE);
                    confirmView.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this button and the failure path return RESULT_OK, so the result code alone
                // does not tell the caller whether payment succeeded.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

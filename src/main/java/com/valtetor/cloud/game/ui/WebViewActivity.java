/*
 * Full-screen screen that shows the page named by the "url" extra in a WebView; onCreate sets the
 * window mode, orientation and back handling. configureWebView gives the main view and every popup
 * window the same settings and clients. Links with non-web schemes go to outside apps, and one
 * payment host is reloaded with a Referer header. Popups open in child WebViews stacked on their
 * opener, JS alerts become toasts, and downloads go to an external browser.
 * onSystemUiVisibilityChange re-hides the system bars on each change, and back steps through page
 * history before leaving.
 */
package com.valtetor.cloud.game.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.skywd.gmc.R;

import app.api.EventReporter;

import lib.android.utils.common.Logger;
import lib.android.utils.common.ToastHelper;

import java.util.HashMap;

public class WebViewActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {

    public View progressBar;
    public String url;
    public WebView webView;
    /**
     * Back walks the WebView history first. After onDestroy the field is null, so the default back
     * path is used.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView below, or the platform throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 低于P的版本,使用这种方式沉浸
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            // P及以上的版本,使用这种方式沉浸
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets content extend into a display cutout on the short screen
            // edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // From here on, every system UI visibility change re-applies the immersive flags in
        // onSystemUiVisibilityChange.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        this.setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        if (intent != null) {
            // "1" locks landscape, "2" locks portrait and any other non-empty value follows the
            // sensor. A missing or empty extra leaves the orientation unchanged.
            String screenOrientation = intent.getStringExtra("screen_orientation");
            if (!TextUtils.isEmpty(screenOrientation)) {
                if (TextUtils.equals(screenOrientation, "1")) {
                    // 锁死横屏
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (TextUtils.equals(screenOrientation, "2")) {
                    // 锁住竖屏
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // 根据传感器决定方向
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
            // The start URL is also sent as the Referer for the payment host in
            // shouldOverrideUrlLoading.
            url = intent.getStringExtra("url");
        }
        progressBar = findViewById(R.id.progress_bar);
        View backView = findViewById(R.id.iv_back);
        // The on-screen back button steps back in history like the back key, but it finishes the
        // activity directly instead of taking the default back path.
        backView.setOnClickListener((View v) -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
        // The progress bar stays up until onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.web_view);
        configureWebView(webView);
        webView.loadUrl(url);
        EventReporter.report(1109);
    }

    /**
     * Called for the main view and again for each child window, so each view gets its own client
     * instances that follow the same rules.
     */
    public final void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // 启用javascript
        settings.setJavaScriptEnabled(true);
        // 设置此属性，可任意比例缩放
        settings.setUseWideViewPort(true);
        // 不缩放屏幕
        settings.setSupportZoom(false);
        // 关闭file权限
        settings.setAllowFileAccess(false);
        // 允许js打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 对应一些需要缓存的h5及其用数据存储标记的功能，需要开启此功能
        settings.setDomStorageEnabled(true);
        // 支持多窗口
        settings.setSupportMultipleWindows(true);
        // 支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page, including one in a child window, hides the shared progress
                // bar and shows the view being configured; the parameter shadows the field here.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("--WebViewActivity url == " + url);
                try {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        EventReporter.report(1110, url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        startActivity(intent);
                        progressBar.setVisibility(View.GONE);
                        return true;
                    }
                } catch (Exception e) {
                    // Event 1111 marks a scheme that could not be opened. Only URLs starting with
                    // the two payment-app prefixes below show a toast, but every such URL is
                    // consumed so the view does not try to load it.
                    EventReporter.report(1111, url);
                    if(url.startsWith("alipay")){
                        ToastHelper.show("未安装支付宝");
                    }else if(url.startsWith("weixin")){
                        ToastHelper.show("未安装微信");
                    }
                    return true;
                }
                // Any URL containing this payment host is loaded by the view itself, with Referer
                // set to the activity's start URL rather than the current page.
                if(url.contains("https://wx.tenpay.com")){
                    //微信Referer设置成原链接
                    HashMap<String, String> extraHeaders = new HashMap<>(1);
                    extraHeaders.put("Referer", WebViewActivity.this.url);
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                // When the view reports no hit test result, a non-empty URL is loaded explicitly
                // and consumed; otherwise the default handling decides.
                WebView.HitTestResult result = ((WebView)view).getHitTestResult();
                if (!TextUtils.isEmpty(url) && result == null) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView view) {
                // A closed child window leaves the view holding it, which may itself be a child,
                // and is destroyed.
                WebView currentWebView = WebViewActivity.this.webView;
                if (currentWebView != null && view != currentWebView) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    view.destroy();
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean isUserGesture, Message resultMsg) {
                // A tapped link with an href (SRC_ANCHOR_TYPE) loads its target in the same view
                // instead of opening a window. Any other popup request, such as window.open from
                // script, gets a child WebView.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null && result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    view.loadUrl(result.getExtra());
                } else {
                    openChildWindow(view, resultMsg);
                }
                return true;
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                // An empty message produces no toast. The alert is still cancelled and true is
                // returned, so no native dialog appears and the page's script continues.
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.show(message);
                }
                result.cancel();
                return true;
            }
        });

        // Downloads are handed to an external browser. FLAG_ACTIVITY_NEW_TASK starts it in its own
        // task. A URL that no app can view (e.g. blob: or data:) is not downloaded.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                //用于打开浏览器实现下载
                Uri uri = Uri.parse(url);
                // With the browsable category, only apps that accept links opened from a browser
                // can match the download URL.
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    WebViewActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles this URL; the page stays as it is.
                }
            }
        });
    }

    /**
     * Creates the popup's WebView, which fills its parent. It is handed to the engine through the
     * WebViewTransport in resultMsg, and sendToTarget delivers it so the popup content loads
     * there. The view then gets the same configuration and is added on top of its opener, where
     * onCloseWindow later removes it.
     */
    private void openChildWindow(WebView view, Message resultMsg) {
        WebView newWebView = new WebView(view.getContext());
        newWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // resultMsg.obj is the WebViewTransport that arrives with onCreateWindow's message, and
        // setWebView must come before sendToTarget.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        configureWebView(newWebView);
        view.addView(newWebView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the main view and nulling the field makes both back handlers fall through to
        // the default back path or finish.
        if( webView!=null ){
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide again. Combined
        // with HIDE_NAVIGATION and FULLSCREEN, both bars stay hidden while layout keeps the full
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

/*
 * Tests the web page screen on its own. Each launch uses an Intent with the "url" extra and,
 * optionally, "screen_orientation". The tests then call the view's WebViewClient, WebChromeClient
 * and download listener directly through Robolectric shadows. They cover the orientation each
 * extra value gives, hiding the progress bar, handing other URL schemes to apps, loading the pay
 * host with a Referer, child windows, downloads and back navigation. A local server is started
 * before each test and stopped after it, and reported events are read from it.
 */
package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import replacement.ReplacementServer;

/** The web page screen as another screen starts it: an Intent with the "url" and "screen_orientation" extras. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Every launch loads this page; later assertions compare the last loaded URL and the Referer
     * header with it.
     */
    private static final String PAGE = "https://page.example/index.html";
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null orientation leaves the extra out entirely, which the first test expects to give
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private WebViewActivity launch(String orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE);
        if (orientation != null) {
            intent.putExtra("screen_orientation", orientation);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlInTheOrientationAskedForAndHidesTheBarWhenThePageIsDone() {
        WebViewActivity activity = launch("2");
        ShadowWebView web = shadowOf(activity.webView);

        assertEquals(PAGE, web.getLastLoadedUrl());
        // As the assertions trace it, "2" gives portrait, "1" landscape, "3" full sensor, and no
        // extra gives unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The bar is still visible after setup; it only goes away once the test calls
        // onPageFinished itself on the next line.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        web.getWebViewClient().onPageFinished(activity.webView, PAGE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        Harness.await("the page view report", 10000, () -> server.events().contains("C1109"));

        // Each launch builds a fresh activity; only its requested orientation is checked.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launch("1").getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, launch("3").getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launch(null).getRequestedOrientation());
    }

    @Test
    public void otherSchemesGoToTheirAppAndMissingPaymentAppsAreToasted() {
        ComponentName qq = new ComponentName("com.example.qq", "com.example.qq.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqapi");
        // The qq component, with a VIEW/BROWSABLE/DEFAULT filter for the "mqqapi" scheme, gives
        // that scheme an app to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, filter);
        // With activity checks on, starting an intent that no activity resolves throws instead of
        // being recorded. That is how the two unregistered payment schemes below end up as toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewActivity activity = launch(null);
        WebView view = activity.webView;

        // True means the view does not load the link itself; the intent is handed to the
        // registered activity, which the next lines read back.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mqqapi://pay?id=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("mqqapi://pay?id=1", started.getDataString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Neither of these schemes has a registered handler, so each shows its own missing-app
        // toast and no activity is recorded.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startapp"));
        // Lets the toast be posted before it is read.
        Harness.run(10);
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?x=1"));
        Harness.run(10);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The view still shows the launched page; none of the handed-off links replaced it.
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());

        // Expects one C1111 report for each missing app (two in all) and a C1110 report that
        // carries the mqqapi URL that was opened.
        Harness.await("the scheme reports", 10000, () -> server.reports.stream().filter(r -> r.get(0).equals("C1111")).count() == 2
                && server.reports.stream().anyMatch(r -> r.get(0).equals("C1110") && r.contains("mqqapi://pay?id=1")));
    }

    @Test
    public void webLinksStayInTheViewAndTheWeixinPayPageGetsTheLaunchUrlAsReferer() {
        WebViewActivity activity = launch(null);
        WebView view = activity.webView;

        // False lets an ordinary https link load in the view itself, and no external activity is
        // started.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://page.example/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The pay host is intercepted (true), but the activity loads it itself with extra headers;
        // the Referer is the launch URL.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://wx.tenpay.com/pay?id=2"));
        assertEquals("https://wx.tenpay.com/pay?id=2", shadowOf(view).getLastLoadedUrl());
        assertEquals(PAGE, shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void aPageOpensAChildWindowAndATappedLinkLoadsInPlace() {
        WebViewActivity activity = launch(null);
        WebView view = activity.webView;
        // The one-slot array lets the handler lambda record the message it receives; the lambda
        // returns true once a message is stored.
        Message[] delivered = new Message[1];
        WebView.WebViewTransport transport = view.new WebViewTransport();
        // A message for a main-looper handler with a WebViewTransport as its obj: the form that
        // onCreateWindow fills in and sends.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper(), m -> (delivered[0] = m) != null), 1, transport);

        assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, msg));
        Harness.run(10);
        // onCreateWindow put a new child WebView into the transport, added it under the original
        // view, and sent the message.
        WebView child = transport.getWebView();
        assertSame(view, child.getParent());
        assertSame(msg, delivered[0]);
        assertTrue(child.getSettings().getJavaScriptEnabled());
        shadowOf(child).getWebViewClient().onPageFinished(child, "https://page.example/popup");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // Closing the child removes it from the parent, so no children are left.
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertEquals(0, view.getChildCount());

        // With an anchor hit-test result, onCreateWindow loads the link in the existing view
        // instead of creating a child. That is why a bare Message with no transport is enough
        // here.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "https://page.example/link"));
        assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, Message.obtain()));
        assertEquals("https://page.example/link", shadowOf(view).getLastLoadedUrl());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void aDownloadNoAppCanViewLeavesThePageOpen() {
        // With activity checks on, a blob download that no app can view must start nothing and
        // leave the screen open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewActivity activity = launch(null);

        shadowOf(activity.webView).getDownloadListener().onDownloadStart("blob:https://page.example/1",
                "UA", "attachment", "application/octet-stream", 10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWalksTheHistoryBeforeLeaving() {
        WebViewActivity activity = launch(null);
        ShadowWebView web = shadowOf(activity.webView);
        // Three entries: the back press and the first icon click each step back once, which
        // reaches PAGE; the next click has no history left and finishes.
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("https://page.example/2");
        web.pushEntryToHistory("https://page.example/3");

        activity.onBackPressed();
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(PAGE, activity.webView.getOriginalUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity with no pushed history finishes on its first back press.
        WebViewActivity other = launch(null);
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}

package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The H5 pay page as the game screen starts it: the pay page loads, WeChat links leave for the wallet app. */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    private PayH5Activity page;
    private WebView web;
    private WebViewClient client;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayH5Activity.class)
                .putExtra("url", "https://pay.example/h5?id=1");
        page = Robolectric.buildActivity(PayH5Activity.class, intent).setup().get();
        web = page.findViewById(R.id.wv_pay);
        // The client the page installed is fetched from the shadow, so URL handling can be called
        // directly without real page loads.
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void weChatLinkOpensTheWalletAppAndFinishReturns() {
        assertEquals("https://pay.example/h5?id=1", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/pay?p=1");
        // Loading the tenpay link must add a Referer header to that load.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("Referer"));

        // true means the page took over the weixin link instead of loading it in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?p=1"));
        Intent wallet = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("weixin://wap/pay?p=1", wallet.getDataString());
        assertEquals(View.VISIBLE, page.confirmView.getVisibility());
        // Starting a new page must leave the confirm view shown; only the finish button ends the
        // flow.
        client.onPageStarted(web, "https://pay.example/next", null);
        assertEquals(View.VISIBLE, page.confirmView.getVisibility());

        page.findViewById(R.id.btn_finish).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void missingWalletAppToastsAndCloses() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // when no wallet app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // false: the link is handed back to the WebView when the hand-off fails.
        assertFalse(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?p=1"));
        Harness.run(100);
        assertEquals(page.getString(R.string.toast_wechat_h5pay_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}

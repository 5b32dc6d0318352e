/*
 * Runs the main screen's start against the local test server, with nothing stubbed between them.
 * The test waits for two things: a CommonDialog whose title is the game-end text has been shown,
 * and the game APK has been probed with a HEAD request. It then checks the recorded play-auth
 * request, the no-play-left event and the server's user info. tearDown stops whichever server the
 * test started.
 */
package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.netease.skywd.gmc.R;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.widget.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/** The start: launch -> permissions -> sign-in stand-in -> channel -> play auth -> (no play left) end flow + download. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ReplacementServer server;

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    @Test
    public void userWithoutPlayTimeGetsTheEndFlowWhileTheGameDownloads() throws Exception {
        server = Harness.serve();
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();

        // shown, not still showing: the quick download may already have put the install prompt in its place
        String gameEnd = activity.getString(R.string.dialog_title_game_end);
        // Matches on the tv_title text as well as the class, because other CommonDialog instances,
        // such as the install prompt, can also be in the shown list.
        Harness.await("the end dialog", 20000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommonDialog
                && gameEnd.contentEquals(((TextView) d.findViewById(R.id.tv_title)).getText())));
        Harness.await("the game download", 20000, () -> server.hits.stream()
                .anyMatch(h -> h.method.equals("HEAD") && h.path.equals("/download/game.apk")));

        // findFirst().get() throws if no play-auth request was recorded, so a missing request
        // fails the test here instead of as a null below.
        ReplacementServer.Hit auth = server.hits.stream().filter(h -> h.path.equals("/api/play/auth")).findFirst().get();
        assertTrue(auth.body, auth.body.contains("channelCode=1"));
        assertTrue(auth.headers.containsKey("authinfo"));
        Harness.await("the no-play-left report", 20000, () -> server.events().contains("C2001"));
        // Zero remaining plays in the server's user info is the case this test's name describes,
        // the one that leads to the end flow.
        assertEquals(0, server.userInfo.getIntValue("playRemainCount"));
    }
}

package com.valtetor.cloud.game;

import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.ReplacementServer;

/**
 * The start command (README): launches ZennoRioActivity through the real manifest, Application and
 * stand-ins with the replacement server up, lets the main looper run, and prints what the screen shows
 * after the start chain and once the background download is done. Not part of the test run (surefire
 * excludes it); `mvn -B -q test -Dtest=StartApp` runs it (LOG=1 in the environment also prints the log).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The log goes to stdout only when LOG is set, so a plain run prints just the titled
        // sections.
        if (System.getenv("LOG") != null) {
            ShadowLog.stream = System.out;
        }
        ReplacementServer server = Harness.serve();
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
        // Waits on the server's hit list and not the screen, because the auth call is the first
        // request of the start chain.
        Harness.await("play auth", 20000, () -> server.hits.stream().anyMatch(h -> h.path.equals("/api/play/auth")));
        Harness.await("the background download", 20000, () -> server.hits.stream()
                .anyMatch(h -> h.method.equals("GET") && h.path.startsWith("/download/")));
        print("screen after the start chain", Harness.screen(activity));
        // The download can outlast the start chain, hence the longer 60 s limit.
        Harness.await("the download to finish", 60000, () -> MicroApp.instance.isDownloadFinished());
        // Lets the main looper catch up so the second screen shows the finished download.
        Harness.run(3000);
        print("screen once the download is done", Harness.screen(activity));
        // The method reference turns the stream into an Iterable that can be iterated only once;
        // print walks it once.
        print("requests to the replacement server", server.hits.stream().map(h -> h.method + " " + h.path)::iterator);
        print("events reported", server.events());
        server.stop();
    }

    private static void print(String title, Iterable<String> lines) {
        System.out.println("==== " + title + " ====");
        for (String line : lines) {
            System.out.println(line);
        }
    }
}

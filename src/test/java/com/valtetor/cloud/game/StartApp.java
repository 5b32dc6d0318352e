package com.valtetor.cloud.game;

import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/**
 * The start command (README): launches ZennoRioActivity through the real manifest, Application and
 * stand-ins with the replacement server up, lets the main looper run, and prints what the screen shows.
 * Not part of the test run (surefire excludes it); `mvn -B -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = Harness.serve();
        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
        Harness.await("play auth", 20000, () -> !server.reports.isEmpty()
                && server.hits.stream().anyMatch(h -> h.path.equals("/api/play/auth")));
        Harness.run(3000);
        Harness.await("the screen to settle", 5000, () -> true);
        System.out.println("==== screen ====");
        for (String line : Harness.screen(activity)) {
            System.out.println(line);
        }
        System.out.println("==== requests to the replacement server ====");
        synchronized (server.hits) {
            server.hits.forEach(h -> System.out.println(h.method + " " + h.path));
        }
        System.out.println("==== events reported ====");
        System.out.println(server.events());
        server.stop();
    }
}

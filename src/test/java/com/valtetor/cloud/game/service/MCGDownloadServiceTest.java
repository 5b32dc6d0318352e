/*
 * Checks the download service as the activity binds and starts it. A download asked for before any
 * user info starts nothing, and neither does the launch while the APK already sits at the local
 * path derived from its URL. After the end flow binds the service, the test deletes the file and
 * broadcasts a connectivity change. It then expects exactly one HEAD for the APK, one C1046 event
 * and a 262144-byte file. setUp and tearDown give each test its own replacement server through
 * Harness.
 */
package com.valtetor.cloud.game.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.ui.ZennoRioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import lib.android.utils.common.StringUtils;
import replacement.ReplacementServer;

/** The download service as the activity binds and starts it. */
@RunWith(RobolectricTestRunner.class)
public class MCGDownloadServiceTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    /**
     * Counts recorded requests by method and exact path, streaming the hits while holding the
     * list's own monitor.
     */
    private long count(String method, String path) {
        synchronized (server.hits) {
            return server.hits.stream().filter(h -> h.method.equals(method) && h.path.equals(path)).count();
        }
    }

    /** Before user info and while the APK is on disk nothing downloads; a network change then starts the download. */
    @Test
    public void startsNoDownloadBeforeUserInfoOrWithTheApkOnDiskThenDownloadsOnNetworkChange() throws Exception {
        // Called before any activity has run, so before user info. The single HEAD counted later
        // shows that this call sent no request.
        Harness.service.startDownload(false);
        // toLocalPath maps the download URL to a file path, and writing the server's bytes there
        // puts the APK on disk before launch.
        File apk = new File(StringUtils.toLocalPath(server.url("/download/game.apk")));
        Files.write(apk.toPath(), server.files.get("game.apk"));

        ZennoRioActivity activity = Robolectric.buildActivity(ZennoRioActivity.class).setup().get();
        Harness.await("the end flow", 20000, () -> server.events().contains("C2001") && activity.downloadService != null);
        assertSame(Harness.service, activity.downloadService);
        // The started-service record shows that the activity started the service as well as
        // binding the same instance, as assertSame checks above.
        assertEquals(MCGDownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The tuning values the service holds after start: 512, 128, 4096, 128 and 128 KiB, and
        // 100 for downloadDelay.
        assertArrayEquals(new long[]{512 * 1024, 128 * 1024, 4096 * 1024, 128 * 1024, 128 * 1024, 100},
                new long[]{Harness.service.initSpeed, Harness.service.minSpeed, Harness.service.maxSpeed,
                        Harness.service.addSpeed, Harness.service.subSpeed, Harness.service.downloadDelay});

        // Removing the file leaves the connectivity broadcast as the only thing that can start the
        // download.
        assertTrue(apk.delete());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.await("the download", 20000, () -> server.events().contains("C1008"));
        // One HEAD over the whole test means neither the early startDownload nor the launch sent a
        // check.
        assertEquals(1, count("HEAD", "/download/game.apk"));
        assertEquals(1, Collections.frequency(server.events(), "C1046"));
        // 256 * 1024 = 262144 bytes must end up in the file at the local path.
        Harness.await("the file", 5000, () -> apk.length() == 256 * 1024);
    }
}

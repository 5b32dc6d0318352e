/*
 * Robolectric tests that send ApiClient.postApi requests to a local server started for each test
 * and check what reaches it and which callback fires. The shared callback sorts every answer into
 * the ok and failed lists, which the test polls with Harness.await. The first test checks the form
 * body, the dropped null field and the decrypted authInfo header; the second checks that a refused
 * code, an unparseable body and a network error all end in onFailure.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.valtetor.cloud.game.Harness;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.userinfo.UserInfoStore;
import replacement.ReplacementServer;

/** The app's API calls as the model makes them: form fields and the authInfo header, answers sorted by their code. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ReplacementServer server;
    /**
     * Written from the response thread and read by the test thread, hence CopyOnWriteArrayList.
     */
    private final List<BaseResp<?>> ok = new CopyOnWriteArrayList<>();
    private final List<BaseResp<?>> failed = new CopyOnWriteArrayList<>();
    private final ApiCallback<Object> callback = new ApiCallback<Object>() {
        @Override
        public void onSuccess(BaseResp<Object> resp) {
            ok.add(resp);
        }

        @Override
        public void onFailure(BaseResp<?> resp) {
            failed.add(resp);
        }
    };

    /** Base64 of AES/ECB with the app's placeholder key, as the report "i" header and authInfo are sent. */
    static String decode(String value) throws Exception {
        // EventReporterTest also calls this, so the cipher mode and key here must match what the
        // client uses for both headers.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server per test; tearDown stops it so ports and recorded hits don't carry over
        // to the next test.
        server = Harness.serve();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stop(server);
    }

    @Test
    public void postsTheFormFieldsWithTheAuthHeaderAndCode10000Succeeds() throws Exception {
        UserInfo user = new UserInfo();
        user.setAccount("player7");
        user.setToken("token-7");
        user.setGameId(22);
        user.setChannelId(3);
        // The asserted authInfo fields come from this user, so it is stored before the request is
        // made.
        UserInfoStore.instance.userInfo = user;

        // Fields are name/value pairs; the pair with a null value is expected to be left out of
        // the body, and the doubled slash must still reach the recorded path /api/game/history.
        ApiClient.getInstance().postApi("https://api.example//api/game/history", Object.class, callback,
                "gameHistoryId", "7", "playTime", null);

        // Waits up to 10 s for either callback, then requires that it was the success one.
        Harness.await("the answer", 10000, () -> ok.size() + failed.size() > 0);
        assertEquals(1, ok.size());
        ReplacementServer.Hit hit = server.hits.stream().filter(h -> h.path.equals("/api/game/history")).findFirst().get();
        assertEquals("POST", hit.method);
        assertTrue(hit.body, hit.body.startsWith("gameHistoryId=7") && !hit.body.contains("playTime"));
        // The header is decrypted with decode and parsed as JSON; appChannelId, versionName and
        // versionCode are not set on the user above.
        JSONObject auth = JSON.parseObject(decode(hit.headers.get("authinfo")));
        assertEquals("player7", auth.getString("account"));
        assertEquals("token-7", auth.getString("token"));
        assertEquals(22, auth.getIntValue("gameId"));
        assertEquals(3, auth.getIntValue("channelId"));
        assertEquals("gmc1", auth.getString("appChannelId"));
        assertEquals("1.0", auth.getString("versionName"));
        assertEquals(1, auth.getIntValue("versionCode"));
    }

    @Test
    public void otherCodesFailWithTheServersMessageAndParseOrNetworkFailuresAs999() {
        // Makes the play-auth endpoint answer with code 20001, which is expected in onFailure with
        // the server's code and message.
        server.playAuthCode = 20001;
        ApiClient.getInstance().postApi(ApiEndpoints.PLAY_AUTH, Object.class, callback, "channelCode", "1");
        Harness.await("the refusal", 10000, () -> failed.size() == 1);
        assertEquals(20001, failed.get(0).getCode());
        assertEquals("play auth refused", failed.get(0).getMsg());

        // The APK file is not JSON, so its parse failure is expected as code 999 with an empty
        // result.
        ApiClient.getInstance().postApi(server.url("/download/game.apk"), Object.class, callback, "a", "1");
        Harness.await("the parse failure", 10000, () -> failed.size() == 2);
        assertEquals(999, failed.get(1).getCode());
        assertEquals("", failed.get(1).getResult());

        // A path the server doesn't know is a network failure: also code 999, but with the
        // VolleyError as the result, so the result type tells the two cases apart.
        ApiClient.getInstance().postApi(server.url("/api/missing"), Object.class, callback, "a", "1");
        Harness.await("the network failure", 10000, () -> failed.size() == 3);
        assertEquals(999, failed.get(2).getCode());
        assertTrue(failed.get(2).getResult() instanceof VolleyError);
        // None of the three requests may reach onSuccess.
        assertEquals(0, ok.size());
    }
}

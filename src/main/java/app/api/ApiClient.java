/*
 * Sends form-encoded POST calls through one shared Volley queue and turns each reply into a
 * BaseResp handed to an ApiCallback. initQueue must run first to create and start the queue, which
 * EventReporter also uses. postApi then builds the parameter map and a request whose headers carry
 * an encoded authInfo value built from the stored user. Both JSON replies and network errors are
 * routed to the same callback.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

import app.userinfo.UserInfoStore;

import common.base.util.CommonUtils;

import e.c.a.b.a;
import lib.android.utils.common.Logger;
import e.c.a.b.t;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Null until initQueue runs; postApi and EventReporter.reportEvent throw NullPointerException
     * while it is still null.
     */
    public RequestQueue requestQueue;

    /**
     * Creates the shared instance on the first call and returns that same one on later calls.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Builds a queue over a HurlStack network with a disk cache in a volley folder under the app
     * cache directory, then starts its dispatchers; calling it again replaces the field, so
     * requests already added stay on the old queue.
     */
    public void initQueue(Context context) {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        File cacheDir = new File(context.getCacheDir(), "volley");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    public <T> void postApi(String url, final Class<T> dataType, final ApiCallback<T> callback, String... args) {
        url = url.replaceAll("//", "/").replaceFirst(":/", "://");
        final String finalUrl = url;

        Logger.debug("--api post " + url);
        // 构建请求params
        final Map<String, String> params;
        // args are read as alternating key, value pairs, and a pair whose value is null is
        // skipped; with no args, params stays null and the POST goes out without a form body.
        if (args != null && args.length > 0) {
            params = new HashMap<>();
            for (int i = 0; i < args.length; i += 2) {
                if (args[i + 1] != null) {
                    params.put(args[i], args[i+1]);
                }
            }
            Logger.debug("\t--api--> body: ".concat(params.toString()));
        } else {
            params = null;
        }
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug("--api resp " + finalUrl + " <-- " + response);
                BaseResp<T> parsed;
                try {
                    // The anonymous TypeReference subclass receives dataType as the actual
                    // argument for T, so result is deserialized as that class rather than as a
                    // generic map.
                    BaseResp<T> resp = JSON.parseObject(response, new TypeReference<BaseResp<T>>(dataType) {
                    });
                    // A body that parses to null fails here, as a parse failure.
                    resp.getCode();
                    parsed = resp;
                } catch (Exception e) {
                    // JSON 格式解析失败
                    BaseResp<Object> resp = new BaseResp<>();
                    resp.setCode(999);
                    resp.setMsg(e.toString());
                    resp.setResult("");
                    callback.onFailure(resp);
                    Logger.e("----api resp JSON parse failure!");
                    e.printStackTrace();
                    return;
                }
                // Only code 10000 counts as success; any other code reaches onFailure with the
                // server's own message. The callbacks run outside the parse's try, so an exception
                // thrown by one of them is not taken for a parse failure.
                if (parsed.getCode() == 10000) {
                    callback.onSuccess(parsed);
                } else {
                    callback.onFailure(parsed);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                BaseResp<Object> resp = new BaseResp<>();
                resp.setCode(999);
                resp.setMsg(e.toString());
                resp.setResult(e);
                callback.onFailure(resp);
            }
        };

        Request<String> stringRequest = new MapStringRequest(Request.Method.POST, url, params, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it sends the request, so account and token are read from
                // UserInfoStore at send time, not when postApi is called.
                Map<String, String> headers = new HashMap<>();
                String authInfo = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    String account = UserInfoStore.INSTANCE.getAccount();
                    String token = UserInfoStore.INSTANCE.getToken();
                    jsonObject.put("account", account);
                    jsonObject.put("token", token);
                    jsonObject.put("customerId", "22");
                    jsonObject.put("appChannelId", "gmc1");
                    // Without a stored userInfo, gameId and channelId are sent as 0.
                    jsonObject.put("gameId", UserInfoStore.INSTANCE.userInfo == null ? 0 : UserInfoStore.INSTANCE.userInfo.getGameId());
                    jsonObject.put("channelId", UserInfoStore.INSTANCE.userInfo == null ? 0 : UserInfoStore.INSTANCE.userInfo.getChannelId());
                    jsonObject.put("deviceId", CommonUtils.Tools.getDeviceId());
                    jsonObject.put("versionName", a.d());
                    jsonObject.put("versionCode", a.c());

                    // 日志中不输出 token
                    JSONObject loggedHeader = new JSONObject(jsonObject.toString());
                    loggedHeader.remove("token");
                    Logger.log(Log.WARN, Logger.TAG, "--api header ---> " + loggedHeader.toString());
                    // The full JSON, token included, goes through t.a and the returned bytes are
                    // Base64 encoded on one line; if any step above throws, authInfo keeps its
                    // initial value and the header is still added.
                    authInfo = Base64.encodeToString(t.a("REPLACE_WITH_KEY", jsonObject.toString()), Base64.NO_WRAP);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.e(Log.getStackTraceString(e));
                }
                headers.put("authInfo", authInfo);
                return headers;
            }
        };
        // Sets a 5000 ms timeout with one retry; with backoff 1.0, Volley adds the current timeout
        // to itself, so the retry waits 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        if (requestQueue == null) {
            throw new NullPointerException("request queue can`t be null");
        }
        requestQueue.add(stringRequest);
    }

    public static ApiClient instance;
}

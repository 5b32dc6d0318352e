/*
 * A POST whose body is the UTF-8 text that t.a makes from the report's value list, sent as plain
 * text with two fixed-name headers; the ApiClient argument is not used.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import lib.android.utils.common.Logger;
import e.c.a.b.t;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportRequest extends StringRequest {
    public final List params;

    public ReportRequest(ApiClient apiClient, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, List params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public byte[] getBody() {
        Logger.debug("--reportEvent getBody--");
        // Starts as an empty array, so if producing or encoding the text throws, the request still
        // goes out with an empty body.
        byte[] body = new byte[0];
        try {
            body = t.a(params).getBytes("UTF-8");
        } catch (Exception e) {
            Logger.e("--reportEvent encode body failure!");
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public String getBodyContentType() {
        return "text/plain;charset=UTF-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        // LinkedHashMap keeps the i header ahead of t in insertion order.
        Map<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("i", t.a());
        hashMap.put("t", "mcg/client");
        return hashMap;
    }

}

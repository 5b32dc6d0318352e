/*
 * Volley JSON request that overrides response parsing so the body bytes are always read as UTF-8,
 * whatever charset the response headers name.
 */
package com.privilin.hmcp.business;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * A JSON request whose answer is always decoded as UTF-8.
 */
public class CharsetJsonRequest extends JsonObjectRequest {

    public CharsetJsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // An empty or non-JSON body makes the JSONObject constructor throw, and that ends as a
            // ParseError below.
            String json = new String(response.data, "UTF-8");
            // The cache entry still comes from the response headers, so Volley's usual caching
            // rules apply.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}

/*
 * A Volley string request that decodes replies using the charset named in the response headers,
 * falling back to UTF-8, and supplies a caller-given map as form parameters.
 */
package app.api;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MapStringRequest extends StringRequest {
    public Map<String, String> params;

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Passing the entry from parseCacheHeaders lets the queue's disk cache store the reply
            // according to its HTTP headers; an unknown charset name becomes a ParseError for the
            // error listener.
            String decodedString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(decodedString, cache);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    public MapStringRequest(int method, String url,
                            Map<String, String> params,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    /**
     * Volley form-encodes this map into the body; a null map means no body is sent.
     */
    @Override
    public Map<String, String> getParams() {
        return params;
    }
}

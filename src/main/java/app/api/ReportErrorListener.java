/*
 * Handles a failed event report only by logging the error at debug level; the ApiClient passed in
 * is not kept, and no retry or callback follows.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import lib.android.utils.common.Logger;

public class ReportErrorListener implements Response.ErrorListener {

    public ReportErrorListener(ApiClient apiClient) {
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        Logger.debug("--reportEvent onErrorResponse --->> " + e.toString());
    }
}

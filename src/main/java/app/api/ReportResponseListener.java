/*
 * Logs each report reply at debug level together with the event id captured at construction; the
 * ApiClient argument is ignored.
 */
package app.api;

import com.android.volley.Response;

import lib.android.utils.common.Logger;

public class ReportResponseListener implements Response.Listener<String> {
    public final int eventId;

    public ReportResponseListener(ApiClient apiClient, int eventId) {
        this.eventId = eventId;
    }

    @Override
    public void onResponse(String s) {
        Logger.debug("--reportEvent Response ---> " + eventId + "--msg:" + s);
    }
}

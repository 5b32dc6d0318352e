package com.privilin.hmcp.business;

import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

/**
 * How requests with the same tag are queued: called when one is posted and when its answer arrives.
 */
public interface RequestPolicy {
    /**
     * The tag map and queue are passed on every call, so the policy can add, cancel or replace the
     * pending request under requestTag.
     */
    void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag);

    /**
     * Called with the tag alone, once the answer for requestTag arrives.
     */
    void onGetResponse(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, String requestTag);
}

/*
 * A request policy that lets at most one request per tag be in flight. onPostRequest queues a
 * request only when its tag is absent from the shared tag map, and drops it otherwise.
 * onGetResponse removes the tag, so the next request with that tag can be sent. Both methods work
 * on the map and queue passed in by the caller.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.utils.LogUtils;
import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 添加单个请求策略，有相同的不添加
 */
public class RequestDiscardPolicy implements RequestPolicy {
    public static final String TAG = RequestDiscardPolicy.class.getSimpleName();

    @Override
    public void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag) {
        if (mRequestQueue == null || mRequestTagMap == null || request == null) {
            LogUtils.i(TAG, "requestTag==mRequestTagMap=" + mRequestTagMap + "=mRequestQueue=" + mRequestQueue + "==request=" + request);
            return;
        }
        //已存在相同tag的请求则不再添加
        if (!mRequestTagMap.containsKey(requestTag)) {
            LogUtils.i(TAG, "requestTag==mRequestTagMap and mRequestQueue add requestTag==" + requestTag);
            mRequestTagMap.put(requestTag, request);
            mRequestQueue.add(request);
        } else {
            LogUtils.d(TAG, "requestTag==mRequestTagMap already has requestTag==" + requestTag);
        }

    }

    @Override
    public void onGetResponse(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, String requestTag) {
        //请求有回调逻辑如下
        //map中移除tag
        if (mRequestTagMap != null && mRequestTagMap.containsKey(requestTag)) {
            LogUtils.i(TAG, "requestTag==mRequestTagMap remove requestTag==" + requestTag);
            mRequestTagMap.remove(requestTag);
        }

    }
}

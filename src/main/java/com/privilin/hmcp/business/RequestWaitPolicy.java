/*
 * A request policy that keeps the newest pending request per tag instead of dropping it. While a
 * tag is in flight, further requests with that tag wait in the static tempMap, each replacing the
 * last. onGetResponse sends the waiting requests whose tags are no longer in flight.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.utils.LogUtils;
import com.android.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 等待请求策略，所有请求都不丢弃
 */
public class RequestWaitPolicy implements RequestPolicy {
    public static final String TAG = RequestWaitPolicy.class.getSimpleName();
    /**
     * 临时存储任务队列没执行的数据
     */
    public static ConcurrentHashMap<String, CharsetJsonRequest> tempMap;

    @Override
    public void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap, RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag) {
        if (mRequestQueue == null || mRequestTagMap == null || request == null) {
            LogUtils.i(TAG, "requestTag==mRequestTagMap=" + mRequestTagMap + "=mRequestQueue=" + mRequestQueue + "==request=" + request);
            return;
        }

        //临时队列已有则替换，请求队列已有则放入临时队列，否则直接添加到请求队列中
        if (tempMap == null) {
            tempMap = new ConcurrentHashMap<>();
        }
        // Example: three requests tagged A arrive while A is in flight; the first goes to the
        // queue, the second waits here and the third replaces it, so only the latest is sent
        // later.
        if (tempMap.containsKey(requestTag)) {
            LogUtils.d(TAG, "requestTag==tempMap already has requestTag then replace it=" + requestTag);
            tempMap.replace(requestTag, request);
        } else if (mRequestTagMap.containsKey(requestTag)) {
            LogUtils.d(TAG, "requestTag==mRequestTagMap already has requestTag then put it in tempMap=" + requestTag);
            tempMap.put(requestTag, request);
        } else {
            LogUtils.i(TAG, "requestTag==mRequestTagMap and mRequestQueue add requestTag==" + requestTag);
            mRequestTagMap.put(requestTag, request);
            mRequestQueue.add(request);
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

        // Scans every waiting tag, not only requestTag, so a waiting request is sent as soon as
        // its tag is absent from the in-flight map; ConcurrentHashMap allows removal during this
        // iteration.
        if (!tempMap.isEmpty()) {
            for (String key : tempMap.keySet()) {
                if (!mRequestTagMap.containsKey(key)) {
                    LogUtils.d(TAG, "requestTag==add reqeust to mRequestQueue from tempMap==key is" + key);
                    mRequestQueue.add(tempMap.get(key));
                    mRequestTagMap.put(key, tempMap.get(key));
                    tempMap.remove(key);
                }
            }
        }

    }
}

package com.bumptech.glide;

import android.content.Context;

/** Stand-in for Glide's RequestManager. */
public class RequestManager {

    public RequestManager(Context context) {
    }

    /** A request for a drawable resource. */
    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(resourceId);
    }
}

package com.bumptech.glide;

import android.app.Activity;

/** Stand-in for Glide: only loading a drawable resource into an ImageView is used. */
public class Glide {

    /** The request manager of an activity. */
    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }
}

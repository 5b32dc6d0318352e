package com.bumptech.glide;

import android.widget.ImageView;

/** Stand-in for Glide's RequestBuilder: into(ImageView) sets the drawable resource. */
public class RequestBuilder {
    private final Integer resourceId;

    public RequestBuilder(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public void into(ImageView view) {
        if (resourceId != null) {
            view.setImageResource(resourceId);
        }
    }
}

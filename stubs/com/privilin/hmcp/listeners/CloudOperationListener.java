package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

/** Stand-in for the streaming client's file transfer callback (download from / upload to the cloud instance). */
public interface CloudOperationListener {
    void onCancel(CloudOperation type);

    void onError(CloudOperation type, String errMsg);

    void onFinish(CloudOperation type);

    void onStop(CloudOperation type, String errMsg);

    void onSuccess(CloudOperation type, CloudFile cloudFile);
}

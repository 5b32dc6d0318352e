package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lib.app.AppContext;

/**
 * Stand-in for utilcode PermissionUtils. The groups "PHONE"
 * (READ_PHONE_STATE) and "STORAGE" (READ/WRITE_EXTERNAL_STORAGE) are checked with Context.checkSelfPermission; missing
 * ones are requested from a transparent UtilsTransActivity, which hands the answer back here. From API 30 on
 * WRITE_EXTERNAL_STORAGE goes with READ_EXTERNAL_STORAGE (one storage group; scoped storage gives WRITE no own grant).
 */
public class PermissionUtils {

    /** Full callback: granted permissions; denied-forever and denied permissions. */
    public interface FullCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedForever, List<String> denied);
    }

    /** Rationale callback: called while UtilsTransActivity is up; the answer goes to the ShouldRequest given. */
    public interface OnRationaleListener {
        void rationale(UtilsTransActivity activity, ShouldRequest shouldRequest);

        /** Answer of the rationale: true requests the permissions, false gives up. */
        interface ShouldRequest {
            void start(boolean again);
        }
    }

    /** Simple callback: all granted, or some denied. */
    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /** The request UtilsTransActivity serves. */
    public static PermissionUtils current;

    public FullCallback mFullCallback;
    public OnRationaleListener mOnRationaleListener;
    public SimpleCallback mSimpleCallback;
    private final List<String> permissions = new ArrayList<>();

    public PermissionUtils(String... groups) {
        Set<String> set = new LinkedHashSet<>();
        for (String group : groups) {
            // Other names add nothing; utilcode also takes single permission names, and its PHONE
            // group holds more than READ_PHONE_STATE.
            if ("PHONE".equals(group)) {
                set.add(Manifest.permission.READ_PHONE_STATE);
            } else if ("STORAGE".equals(group)) {
                set.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                set.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        permissions.addAll(set);
    }

    /** Request: answers at once when all are granted, else asks through UtilsTransActivity. */
    public void request() {
        Context context = AppContext.get();
        if (missing(context).isEmpty()) {
            report(context, null);
            return;
        }
        current = this;
        Intent intent = new Intent(context, UtilsTransActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** UtilsTransActivity is up: show the rationale if one is due, else request. */
    public void onActivityCreated(UtilsTransActivity activity) {
        List<String> missing = missing(activity);
        if (mOnRationaleListener != null) {
            for (String permission : missing) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    mOnRationaleListener.rationale(activity, again -> {
                        if (again) {
                            requestPermissions(activity);
                        } else {
                            onRequestResult(activity);
                        }
                    });
                    return;
                }
            }
        }
        requestPermissions(activity);
    }

    /** Ask the system for the missing permissions; the answer comes to onRequestResult. */
    public void requestPermissions(UtilsTransActivity activity) {
        List<String> missing = missing(activity);
        if (missing.isEmpty()) {
            onRequestResult(activity);
            return;
        }
        activity.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /** The system answered (or the rationale gave up): close UtilsTransActivity, then report (dialogs go below it). */
    public void onRequestResult(Activity activity) {
        if (current == this) {
            current = null;
        }
        activity.finish();
        report(activity, activity);
    }

    private boolean isGranted(Context context, String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> missing(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void report(Context context, Activity activity) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(context, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (activity != null && !activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        if (mSimpleCallback != null) {
            if (denied.isEmpty()) {
                mSimpleCallback.onGranted();
            } else {
                mSimpleCallback.onDenied();
            }
        }
        if (mFullCallback != null) {
            if (!granted.isEmpty()) {
                mFullCallback.onGranted(granted);
            }
            if (!denied.isEmpty()) {
                mFullCallback.onDenied(deniedForever, denied);
            }
        }
    }
}

/*
 * A process-wide singleton that answers connectivity questions from the system
 * ConnectivityManager. It also keeps a retry counter and a main-looper handler for scheduling
 * retries.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import lib.app.AppContext;

/**
 * 网络状态查询，以及网络请求失败后的重试计数
 */
public class NetworkMonitor {

    public interface Callback {
        void onRetry();
    }

    public static final NetworkMonitor instance = new NetworkMonitor();

    /**
     * Incremented by RetryRunnable before each retry callback; nothing in this class resets it.
     */
    public int retryCount;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static NetworkMonitor getInstance() {
        return instance;
    }

    NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or there is no active network; both checks below then
        // return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

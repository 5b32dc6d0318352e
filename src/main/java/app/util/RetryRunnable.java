/*
 * A Runnable for a delayed retry: run() counts the attempt on the monitor, then calls the retry
 * callback.
 */
package app.util;

/**
 * 延时执行的重试：计数后交给回调
 */
public class RetryRunnable implements Runnable {

    public final NetworkMonitor monitor;
    public final NetworkMonitor.Callback callback;

    public RetryRunnable(NetworkMonitor monitor, NetworkMonitor.Callback callback) {
        this.monitor = monitor;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Counted first, so the callback sees the updated count.
        monitor.retryCount++;
        callback.onRetry();
    }
}

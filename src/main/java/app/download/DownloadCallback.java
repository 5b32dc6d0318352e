/*
 * DownloadTask drives these events during a download.
 */
package app.download;

/**
 * 下载回调：各方法默认不做处理，按需覆写
 */
public interface DownloadCallback {

    /** 下载地址和磁盘空间检查通过，开始下载 */
    default void beginDownload() {
    }

    default void onStart(long totalLength) {
    }

    default void onStart() {
    }

    /**
     * DownloadTask calls this on the main thread with the server's total length.
     */
    default void onBegin(long fileSize) {
    }

    /**
     * DownloadTask passes 0 for speed and a percentage from 0 to 100.
     */
    default void onProgress(long speed, int progress) {
    }

    default void onFinish() {
    }

    default void onError() {
    }

    default void onVerifyFail() {
    }
}

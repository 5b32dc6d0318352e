/*
 * Downloads one file to a local path, resuming a partial file, and reports the outcome to a
 * DownloadCallback. run() does the work on the calling thread: a HEAD request reads the size, a
 * size match finishes at once, and otherwise a Range GET streams the body into the file. Begin,
 * finish and error go through a main-looper handler as messages 1001, 1002 and 1003, while
 * progress is called directly from the running thread at most about once a second. Every callback
 * is skipped when the request has no listener.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import common.base.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 更新包下载任务：请求信息、http 客户端、单线程执行器，以及把结果转到主线程回调的 handler
 * （1001 开始，obj 为总长度；1002 完成；1003 失败）。run() is the resumable download: a HEAD request
 * for the size, then a Range GET that continues after the bytes the file already holds, or writes the
 * file from the start when the server sends the whole file.
 */
public class DownloadTask implements Runnable {

    /**
     * Where to save, what to fetch and whom to tell; run() and the handler read all three fields.
     */
    public static class DownloadRequest {
        public String savePath;
        public String url;
        public DownloadCallback listener;
    }

    public final DownloadRequest info;
    public final OkHttpClient client;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler;

    public DownloadTask(final DownloadRequest info, OkHttpClient client) {
        this.info = info;
        // A null client is replaced by one with 10 s connect and read timeouts.
        this.client = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages are dropped when no listener is set.
                if (info.listener == null) return;
                switch (msg.what) {
                    case 1001:
                        // msg.obj is the boxed total length sent with 1001.
                        info.listener.onBegin((Long) msg.obj);
                        break;
                    case 1002:
                        info.listener.onFinish();
                        break;
                    case 1003:
                        info.listener.onError();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void run() {

        final File file = new File(info.savePath);
        Request headRequest = new Request.Builder()
                .url(info.url)
                .head()
                .build();
        Response headResponse;
        try {
            // A failed HEAD request reports 1003 and ends the run.
            headResponse = client.newCall(headRequest).execute();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1003);
            return;
        }
        final long fileLength;
        try {
            // 服务器端文件长度
            final String contentLengthStr = headResponse.header("Content-Length");
            try {
                // A missing header means parseLong(null), which throws NumberFormatException and
                // ends in 1003; the response is closed either way.
                fileLength = Long.parseLong(contentLengthStr);
            } finally {
                headResponse.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1003);
            return;
        }

        //如果已下载文件的大小等于要下载文件的大小，直接进行回调
        if (file.length() == fileLength) {
            if (CommonUtils.Tools.nonNull(info.listener)) {
                info.listener.onProgress(0, 100);
                handler.sendEmptyMessage(1002);
            }
            return;
        }

        // Example: 4096 bytes already on disk gives "bytes=4096-", which asks for everything from
        // offset 4096 onward.
        final String range = String.format(Locale.CHINESE, "bytes=%d-", file.length());

        Request rangeRequest = new Request.Builder()
                .url(info.url)
                .addHeader("range", range) //告诉服务器需要断点续传的区间
                .build();
        Response rangeResponse;
        try {
            // Only IOException and NullPointerException are caught here; either one reports 1003.
            rangeResponse = client.newCall(rangeRequest).execute();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1003);
            return;
        }
        try {
            // 206 is the requested rest, 200 the whole file from a server that ignores Range; any
            // other status is a failure.
            if (rangeResponse.code() != 206 && rangeResponse.code() != 200) {
                handler.sendEmptyMessage(1003);
                return;
            }
            InputStream is = rangeResponse.body().byteStream();
            try {
                // Opened in read-write mode, so existing bytes are kept and overwritten from the
                // seek position.
                RandomAccessFile randomAccessFile = new RandomAccessFile(file,"rw");
                try {
                    if (CommonUtils.Tools.nonNull(info.listener)) {
                        // Begin is announced only after the response and the file are open, with
                        // the HEAD length as the total.
                        handler.sendMessage(handler.obtainMessage(1001, fileLength));
                    }
                    // A 206 answer continues after the old bytes; a 200 answer is the whole file and
                    // is written from the start.
                    randomAccessFile.seek(rangeResponse.code() == 206 ? file.length() : 0);
                    byte[] b = new byte[1024];
                    int len;
                    // Counting starts at the seek position, so a resumed download reports progress
                    // over the whole file.
                    long downloadLength = randomAccessFile.getFilePointer();
                    long lastTime = System.currentTimeMillis();
                    while ((len = is.read(b)) != -1) {
                        randomAccessFile.write(b, 0, len);
                        downloadLength += len;
                        // Progress is reported only after at least 1000 ms since the last report,
                        // and only when there is a listener.
                        if ((System.currentTimeMillis() - lastTime) < 1000L || !CommonUtils.Tools.nonNull(info.listener)) {
                            continue;
                        }
                        lastTime = System.currentTimeMillis();
                        // Example: 3145728 of 6291456 bytes gives 50; the cast truncates, so 99.9
                        // shows as 99.
                        int progress = (int) (downloadLength * 1.0 / fileLength * 100);
                        info.listener.onProgress(0, progress);
                    }
                    if (CommonUtils.Tools.nonNull(info.listener)) {
                        // A final 100 is sent once the stream ends, even if the last throttled
                        // report was lower.
                        info.listener.onProgress(0, 100);
                    }
                    handler.sendEmptyMessage(1002);
                } finally {
                    randomAccessFile.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1003);
        } finally {
            // Closes the response on every path once it exists, including the early return after a
            // bad status.
            rangeResponse.close();
        }
    }
}

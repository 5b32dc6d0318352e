/*
 * Downloads one remote file to a local path with resume support. A DownloadThread first asks the
 * server for the file length, then requests the remaining bytes with an HTTP Range header. It
 * streams them in batches of about 10 KB to a FileWriterThread, whose Looper-based handler writes
 * them to a RandomAccessFile in arrival order. The shared instance holds the OkHttp client, the
 * speed limit and the DownloadCallback that each download thread reports to. startDownload allows
 * only one download thread at a time, and abort or the exception path clears downloadThread so a
 * new one can start. Completion and resume state persist in Prefs flags and a per-download uuid.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;

import app.api.EventReporter;
import app.download.DownloadCallback;
import app.userinfo.UserInfoStore;

import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.Request;

// 这个类，全局维护一个实例，实际做下载操作是开启了线程的
public class DownloadManager {
    /**
     * Created lazily by getInstance; no constructor is declared, so fields keep their defaults
     * until callers set the listener or speed.
     */
    public static DownloadManager instance;
    /**
     * The running download thread, or null when none runs; startDownload creates a thread only
     * while this is null, and abort and the exception path reset it.
     */
    public DownloadThread downloadThread;
    /**
     * Built on first use inside DownloadThread.run with 5-second connect, read and write timeouts
     * and HTTP/1.1 only, then reused by later threads.
     */
    public okhttp3.OkHttpClient httpClient;
    /**
     * Bytes per second, with 0 meaning unlimited; copied into each new DownloadThread and pushed
     * to the live one by setSpeed.
     */
    public long speedLimit = 0;
    /**
     * Copied into each DownloadThread when it is created, so it must be set before startDownload
     * to receive that download's events.
     */
    public DownloadCallback listener;

    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test stops two racing callers from each creating one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            Logger.log(Log.DEBUG,"MCG-DOWNLOAD","Download service not initialize.");
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * One attempt at downloading a URL; the size query, the ranged request and the read loop all
     * run on this thread, and outcomes go to listener.
     */
    public class DownloadThread extends Thread {

        public String url;
        /**
         * Taken from the manager at creation; a null listener silences every outcome of run.
         */
        public DownloadCallback listener;
        public FileWriterThread ioThread;
        // 下载限速
        public long speedLimit = 0;

        /**
         * filePath is not stored.
         */
        public DownloadThread(String url, String filePath) {
            this.url = url;
            this.setName("mcg-down");
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        /**
         * Ends this attempt. It clears the manager's downloadThread so startDownload can create a
         * new one, then finishes the writer so queued bytes are written and the file is closed,
         * and only then reports onError. In run, each call is followed by leaving the method.
         */
        public void abort() {
            downloadThread = null;
            if (ioThread != null) {
                ioThread.finish();
            }
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void run() {
            super.run();

            Logger.log(Log.DEBUG, "MCG-DOWNLOAD", "--cur thread is ::" + Thread.currentThread());


            String downloadFilePath = getDownloadPath();
            Logger.log(Log.DEBUG, "MCG-DOWNLOAD", "Download destination file path = " + downloadFilePath);

            // A previous run already completed, so no network request is made and the file on disk
            // is only size-checked against the expected app size.
            if (Prefs.getInstance().getBoolean("sp_is_download_progress_finish")) {
                if( new File(downloadFilePath).length() != UserInfoStore.instance.getAppSize()) {

                    if (listener != null) {
                        listener.onVerifyFail();
                    }
                } else {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                // 处于完成状态

                return;
            }

            // When the final-verify flag is set, it is cleared along with the retry counter and
            // the completion flag, and the download proceeds from the existing file.
            if (Prefs.getInstance().getBoolean("sp_apk_is_final_verify",false)){
                Prefs.getInstance().putBoolean("sp_apk_is_final_verify", false);
                Prefs.getInstance().putInt("sp_downloaded_verify_fail_retry_count", 0);
                Prefs.getInstance().putBoolean("sp_is_download_progress_finish", false);
            }

            // Opening the writer decides the resume offset; writtenLength stays null only when the
            // file could not be opened.
            ioThread = new FileWriterThread(downloadFilePath);
            if (ioThread.writtenLength == null) {
                // 埋点 下载文件打不开
                EventReporter.reportEvent(1051,"下载文件打开失败");
                abort();
                return;
            }
            // start() blocks until the writer's handler exists, so the read loop below can send to
            // it straight away.
            ioThread.start();

            // The resume offset: bytes already on disk minus the 32-byte overlap chosen by
            // FileWriterThread.
            Long downloaded = ioThread.writtenLength;
            // 服务器给的大小
            final Long appSize = UserInfoStore.instance.getAppSize();
            Long totalFileLength = 0L; // 实际文件大小
            if (httpClient == null) {
                httpClient = new okhttp3.OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).retryOnConnectionFailure(true)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1)).build();
            }

            {
                // This plain GET only reads Content-Length. The response is closed without reading
                // the body, and the real transfer uses the second request below.
                Request request = new Request.Builder().url(url).get().build();
                okhttp3.Response response = null;
                try {
                    response = httpClient.newCall(request).execute();
                    if (response == null) {
                        Logger.log(Log.ERROR, "MCG-DOWNLOAD", "Query file length error, response null !!");
                        // 埋点
                        EventReporter.reportEvent(1051,"请求体为空");
                        abort();
                        return;
                    }
                    if (response.code() == 200) {
                        // A missing Content-Length becomes 0, which is rejected below as an empty
                        // file.
                        String fileLength = response.header("Content-Length");
                        if (fileLength == null) {
                            fileLength = "0";
                        }
                        totalFileLength = Long.parseLong(fileLength);
                        response.close();
                        Logger.log(Log.DEBUG, "MCG-DOWNLOAD", "Download totalFileLength = " + totalFileLength);

                        if (listener != null) {
                            listener.onStart(totalFileLength);
                        }

                    } else {
                        Logger.log(Log.DEBUG, "MCG-DOWNLOAD", "download failure code=" + response.code());
                        // 埋点
                        EventReporter.reportEvent(1051,"下载地址请求失败：" + response.code());
                        abort();

                        response.close();
                        return;
                    }
                } catch (IOException e) {
                    Logger.log(Log.ERROR, "MCG-DOWNLOAD", "Query File length exception " + Log.getStackTraceString(e));
                    // 埋点 下载错误
                    EventReporter.reportEvent(1051,"获取文件大小时候抛异常：" + e.getMessage());
                    abort();

                    return;
                }
            }

            // A mismatch with the expected app size is only reported; the download continues, and
            // the final check after the loop rejects the result.
            if (!totalFileLength.equals(appSize)){
                // 埋点 下载错误
                EventReporter.reportEvent(1051,"下载地址文件大小和服务器文件大小不一致");
            }
            // Rejecting a zero length also keeps the progress divisions below from dividing by
            // zero.
            if (totalFileLength == 0) {
                // 埋点 下载错误
                EventReporter.reportEvent(1051,"获取的文件大小为0");
                abort();
                return;
            }

            // Whole-percent resume point, e.g. 5,000,000 of 20,000,000 bytes gives 0.25 * 100 =
            // 25.
            int progress = (int)((downloaded * 1.0 / totalFileLength) * 100);
            // 一次下载共用一个 id，下载完成时清空
            if (StringUtils.isEmpty(Prefs.getInstance().getString("sp_download_uuid"))) {
                // Created only when no uuid is stored, so a resumed download keeps the id of its
                // first attempt.
                Prefs.getInstance().putString("sp_download_uuid", UUID.randomUUID().toString());
            }
            // 埋点
            EventReporter.reportEvent(1054,Prefs.getInstance().getString("sp_download_uuid"),String.valueOf(progress));

            Logger.log(Log.DEBUG, "MCG-DOWNLOAD", "download size " + downloaded + "; total size " + totalFileLength);

            // Asks for the bytes from the resume offset to the end, e.g. bytes=999968- for a file
            // resumed at 999,968.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Range", "bytes=" + downloaded + "-")
                    .get()
                    .build();

            okhttp3.Response response = null;
            InputStream inputStream = null;

            try {
                response = httpClient.newCall(request).execute();

                if (response == null){
                    EventReporter.reportEvent(1051,"请求结果为空");
                    abort();
                    return;
                }
                // A 206 response means the server honoured the range, and writing continues at the
                // writer's current position.
                if (response.code() == 200) {
                    // 服务器没按 Range 续传，返回的是整个文件：从头写
                    ioThread.randomAccessFile.setLength(0);
                    // setLength(0) also moves the file pointer back to 0, so the full body is
                    // written from the start and the byte count restarts at zero.
                    downloaded = 0L;
                } else if (response.code() != 206) {
                    EventReporter.reportEvent(1051,"下载请求失败：" + response.code());
                    abort();
                    return;
                }
                if (response.body() != null){
                    inputStream = response.body().byteStream();
                }
                else{
                    EventReporter.reportEvent(1051,"请求数据为空");
                    abort();
                    return;
                }
                if (inputStream == null) {
                    EventReporter.reportEvent(1051,"获取输入流失败");
                    abort();
                }else{

                    // buffer receives each read; buff gathers reads into batches of under 10240
                    // bytes for the writer thread.
                    byte[] buffer = new byte[10 * 1024];

                    byte[] buff = new byte[10 * 1024];
                    int buffLen = 0;
                    int length = 0;

                    // downloaded_log and start_time mark the last speed report; startTime marks
                    // the last time the clock advance refreshed the speed-limit quota.
                    long downloaded_log = 0L;
                    long startTime = System.currentTimeMillis();
                    long start_time = startTime;
                    // 限速时剩余可读的字节数
                    int readQuota = 1024;
                    // 每次读取的字节数
                    int readSize = readQuota;
                    long realSpeed = 0;

                    // readSize never exceeds 1024, so one read always fits in buff after the flush
                    // check below.
                    while ((length = inputStream.read(buffer, 0, readSize)) != -1) {


                        downloaded += length;
                        // buff 保存 10 * 1024 的字节，到达这个数量发消息写文件
                        if (buffLen + length >= 10 * 1024) {
                            // Flushing before copying keeps buff from overflowing: once buffLen +
                            // length would reach 10240, the bytes gathered so far are sent and
                            // buffLen restarts at 0. The clone is needed because the writer reads
                            // the array later while this loop keeps overwriting buff.
                            Handler handler = ioThread.handler;
                            Message message = Message.obtain();
                            message.what = FileWriterThread.MSG_WRITE;
                            message.obj = buff.clone();
                            message.arg1 = buffLen;
                            handler.sendMessage(message);
                            buffLen = 0;
                        }
                        // 每次读到的数据缓存到buff里面
                        for (int i = 0; i < length; i++) {
                            buff[buffLen + i] = buffer[i];
                        }
                        buffLen += length;

                        // 粗略的限制一下下载速度
                        if (speedLimit != 0) {
                            // With a limit, readQuota counts down the bytes allowed in the current
                            // millisecond. When it is spent, the thread sleeps 1 ms and sets the
                            // quota to 1, so the next read sleeps again unless the clock check
                            // below has refilled it.
                            readQuota -= length;
                            if (readQuota <= 0) {
                                try {

                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    Logger.log(Log.ERROR, "MCG-DOWNLOAD",
                                            "sleep exception " + Log.getStackTraceString(e));
                                }
                                readQuota = 1;
                            }
                        } else {
                            // Without a limit, every read asks for up to 1024 bytes.
                            readSize = 1024;
                        }

                        // The block runs whenever the wall clock has moved on since the last
                        // refresh.
                        if (System.currentTimeMillis() - startTime > 0) {
                            if (speedLimit > 0) {
                                // Refills the per-millisecond quota from bytes per second, capped
                                // at 10240, and reads a tenth of it rounded up. For example,
                                // 512000 B/s gives a quota of 512 and reads of 52 bytes, and 5000
                                // B/s gives a quota of 5 and reads of 1 byte.
                                readQuota = (int) Math.floor(speedLimit / 1000.0);
                                if (readQuota > 10 * 1024) {
                                    readQuota = 10 * 1024;
                                }
                                // 向上取整：每毫秒限额不足 10 字节时每次读 1 字节
                                readSize = (readQuota + 9) / 10;
                            }
                            startTime = System.currentTimeMillis();

                            // Once a second or more has passed, speed is the bytes since the last
                            // report scaled to one second, e.g. 3,000,000 bytes over 1,500 ms
                            // gives 2,000,000 B/s. Progress is measured against the length from
                            // the size query.
                            if (System.currentTimeMillis() - start_time >= 1000L) {
                                // 速度单位Byte per second
                                realSpeed = (downloaded - downloaded_log) * 1000 / (System.currentTimeMillis() - start_time);
                                start_time = System.currentTimeMillis();


                                if (listener != null) {
                                    listener.onProgress(realSpeed, (int)((downloaded * 1.0 / totalFileLength) * 100));
                                }
                                downloaded_log = downloaded;
                            }
                        }

                    }

                    response.close();
                    // The body is fully read, so the tail still in buff goes out as a last write
                    // message.
                    if (buffLen > 0) {
                        Handler handler = ioThread.handler;
                        Message message = Message.obtain();
                        message.what = FileWriterThread.MSG_WRITE;
                        message.obj = buff.clone();
                        message.arg1 = buffLen;
                        handler.sendMessage(message);
                    }
                    // 等写线程把排队的数据写完、关闭文件，再检查和报告
                    ioThread.finish();

                    // ioThread.finish() returned only after the writer handled every queued
                    // message and closed the file, so the on-disk length checked below includes
                    // all bytes.
                    Logger.log(Log.DEBUG, "MCG-DOWNLOAD", "Download Finish.");

                    // The completion flag is set before verification, so a later run skips the
                    // network either way and repeats only the size check.
                    Prefs.getInstance().putBoolean("sp_is_download_progress_finish", true);
                    // check downloaded size with total file length
                    // 这里相当于验证下载好的文件大小和附带的总大小相同
                    if (downloaded.equals(totalFileLength) && downloaded.equals(appSize)
                            && new File(downloadFilePath).length() == totalFileLength) {
                        // Success needs the counted bytes, the Content-Length, the expected app
                        // size and the on-disk length all to be equal.
                        if (listener != null) {
                            listener.onFinish();
                        }
                    } else {
                        Logger.log(Log.DEBUG, "MCG-DOWNLOAD", "出错, download size not match total size.");
                        if (listener != null) {
                            listener.onVerifyFail();
                        }
                    }

                }

            } catch (IOException e) {
                // Connection and read failures end here. The writer is finished first, so queued
                // bytes reach the file and it is closed before any new attempt opens it again.
                Logger.log(Log.ERROR, "MCG-DOWNLOAD", "download error " + Log.getStackTraceString(e));
                // 埋点 下载崩溃
                EventReporter.reportEvent(1051,e.toString());

                if (ioThread != null) {
                    ioThread.finish();
                }
                ioThread = null;
                //文件下载重试：5 秒后开一个新的下载线程
                if(downloadThread!=null){
                    // This sleeps on the failing thread itself, then clears downloadThread so
                    // startDownload accepts the same url and starts a new thread; onError is not
                    // called on this path.
                    try {
                        Thread.sleep(5*1000);
                        downloadThread = null;
                        startDownload(url);

                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }

            }
            finally {
                // This runs on every exit from the try, including the returns after abort, so the
                // stream and response are released.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (response != null) {
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Owns the output file and writes it on its own Looper thread, so disk writes do not stall the
     * network read loop. It is started by DownloadThread and stopped by finish.
     */
    public class FileWriterThread extends Thread {
        static final int MSG_WRITE = 0x101;

        public File file;
        public RandomAccessFile randomAccessFile;
        public Handler handler;
        /**
         * The number of bytes kept from an earlier run, which is also the offset the download
         * resumes from; null marks a file that could not be opened.
         */
        public Long writtenLength;

        public FileWriterThread(String fileName) {
            super("mcg-dl-io");
            file = new File(fileName);
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                // Resuming steps back 32 bytes from the end and overwrites them. For example, a
                // 1,000,000-byte file resumes at 999,968, while a file of 32 bytes or less is
                // rewritten from the start.
                if (randomAccessFile.length() > 32) {
                    // 从文件末尾前32字节处续写
                    randomAccessFile.seek(randomAccessFile.length() - 32);
                    writtenLength = randomAccessFile.length() - 32; // 已缓存的文件大小
                } else {
                    randomAccessFile.seek(0);
                    writtenLength = 0L;
                }
            } catch (IOException e) {
                Logger.log(Log.ERROR, "MCG-DOWNLOAD", "RandomAccessFile file raise error " + Log.getStackTraceString(e));
            }
        }

        /**
         * The method is synchronized so wait() can release this monitor. run() takes the same lock
         * to call notifyAll once handler is assigned, and the loop re-checks handler in case wait
         * returns early.
         */
        @Override
        public synchronized void start() {
            super.start();
            // 等 run() 建好 handler：下载线程读满 10K 就要用它
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        }

        /**
         * 写完已排队的数据后退出 looper（run() 随后关闭文件），并等写线程结束
         */
        public void finish() {
            // quitSafely lets messages already queued be handled before the loop exits, and join
            // then waits until run has closed the file. If the thread was never started, handler
            // is null and join returns at once.
            if (handler != null) {
                handler.getLooper().quitSafely();
            }
            try {
                join();
            } catch (InterruptedException e) {
                Logger.log(Log.ERROR, "MCG-DOWNLOAD", "join exception " + Log.getStackTraceString(e));
            }
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void run() {
            // The no-argument Handler below binds to the Looper prepared here, so handleMessage
            // runs on this thread in the order messages were sent.
            Looper.prepare();
            // 另外起一个线程，用message的方式通知写入文件
            final WeakReference<FileWriterThread> ref = new WeakReference<>(this);
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_WRITE) {
                        try {
                            // 写入buff中前arg1个字节
                            if (ref.get() != null) {
                                // Writes go one after another at the file pointer set by the
                                // constructor or by setLength(0). A failed write is only logged,
                                // so the length check after the download then fails.
                                randomAccessFile.write((byte[]) msg.obj, 0, msg.arg1);
                            }
                        } catch (IOException e) {
                            Logger.log(Log.ERROR, "MCG-DOWNLOAD", "write file error " + Log.getStackTraceString(e));
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            // Wakes start(), which is waiting on this same monitor.
            synchronized (this) {
                notifyAll();
            }
            // Blocks handling write messages until finish() quits the looper; the file is closed
            // only after that.
            Looper.loop();
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                Logger.log(Log.ERROR, "MCG-DOWNLOAD", "close file error " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * The destination is derived from the user info's download URL, not from the url given to
     * startDownload.
     */
    public String getDownloadPath() {
        return StringUtils.toLocalPath(UserInfoStore.instance.getDownloadUrl());
    }

    /**
     * A running thread uses the new limit from the next time its loop refreshes the
     * per-millisecond quota.
     */
    public void setSpeed(long speedLimit) {
        this.speedLimit = speedLimit;
        if(this.downloadThread != null) {
            this.downloadThread.speedLimit = speedLimit;
        }
    }

    public void startDownload(String url) {
        // 是一个合法的链接再开下载线程
        if (Patterns.WEB_URL.matcher(url).matches()) {
            // 最终调的是线程的start
            if (downloadThread == null) {
                // Only one thread runs per manager: a call while downloadThread is set does
                // nothing, and the lock stops two callers from both passing the null test. The new
                // thread gets the manager's current speed limit and listener.
                synchronized (DownloadManager.this) {
                    if (downloadThread == null) {
                        downloadThread = new DownloadThread(url, null);
                        downloadThread.speedLimit = this.speedLimit;
                        downloadThread.listener = this.listener;
                        downloadThread.start();
                    }
                }
            }
        } else {
            // 上报URL无效
            EventReporter.reportEvent(1050);
            // For an invalid URL no thread is created, and downloadThread keeps its current value.
            Logger.log(Log.ERROR, "MCG-DOWNLOAD", "URL无效");
        }
    }

}

package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 更新包下载任务的配置：请求信息、http 客户端、单线程执行器，以及把结果转到主线程回调的 handler
 * （1001 开始，obj 为总长度；1002 完成；1003 失败）
 */
public class DownloadTask {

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
        this.client = client != null ? client : new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (info.listener == null) return;
                switch (msg.what) {
                    case 1001:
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
}

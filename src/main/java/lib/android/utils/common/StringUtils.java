/*
 * Static helpers that give the app its text and resource lookups, JSON pretty-printing, the
 * mapping from a download URL to a local APK path, speed text, and starting the installer, a
 * game's launch activity or a full exit. toLocalPath and installApk work as a pair, as
 * InstallClickListener uses them: the path built from the URL is the one installApk checks before
 * it sends the install intent. Every method is static and gets its Context from AppContext, so the
 * application instance must already exist when any of them is called.
 */
package lib.android.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valtetor.cloud.game.MicroApp;

import app.userinfo.UserInfoStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import lib.app.AppContext;
import lib.helper.CompatHelper;
import lib.util.PathUtils;

/**
 * 字符串、资源、安装包路径及安装/启动相关的工具方法
 */
public final class StringUtils {

    /**
     * MIME type the package installer matches on; getInstallIntent sets it together with the
     * provider's content uri.
     */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String getString(int resId) {
        return AppContext.get().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return AppContext.get().getString(resId, formatArgs);
    }

    /**
     * json 文本格式化输出，不是 json 时原样返回
     */
    public static String format(String json) {
        try {
            // Parses any JSON text and writes it back indented; a parse failure falls into the
            // catch and returns the input unchanged, so callers can pass any string.
            return JSON.toJSONString(JSON.parse(json), SerializerFeature.PrettyFormat);
        } catch (Exception e) {
            return json;
        }
    }

    /**
     * 下载地址 -> 本地安装包路径：下载目录下的 地址末段(.apk)，没有末段时用地址的 md5
     */
    public static String toLocalPath(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (isEmpty(name)) {
            name = CompatHelper.Utils.md5(url == null ? "" : url);
        }
        // The suffix check ignores case, so "Game.APK" is kept as it is while "game" becomes
        // "game.apk".
        if (!name.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            name = name + ".apk";
        }
        return new File(PathUtils.getDownloadDir(), name).getAbsolutePath();
    }

    public static String formatSpeed(long bytesPerSecond) {
        // Steps are powers of 1024: 1023 gives "1023B/s", 1536 gives "1.50KB/s", 1048576 gives
        // "1.00MB/s"; Locale.ROOT keeps the decimal separator a dot on every device.
        if (bytesPerSecond < 1024L) {
            return bytesPerSecond + "B/s";
        } else if (bytesPerSecond < 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.2fKB/s", bytesPerSecond / 1024.0);
        }
        return String.format(Locale.ROOT, "%.2fMB/s", bytesPerSecond / 1024.0 / 1024.0);
    }

    /**
     * 安装 apk 的 Intent（新任务栈，content uri 由 {@link ApkFileProvider} 提供）
     */
    public static Intent getInstallIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ApkFileProvider.getUri(AppContext.get(), apk), APK_MIME_TYPE);
        // NEW_TASK is required because the intent is started from the application context rather
        // than an Activity; the read grant lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void installApk(String path) {
        File apk = new File(path);
        // A missing path or a directory only logs and returns, so a tap on install before the file
        // exists has no visible effect.
        if (!apk.isFile()) {
            Logger.log(Log.ERROR, "--StringUtils", "installApk: no file " + path);
            return;
        }
        AppContext.get().startActivity(getInstallIntent(apk));
    }

    public static void launchApp(String pkg) {
        Context context = AppContext.get();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        if (intent == null) {
            Logger.log(Log.ERROR, "--StringUtils", "launchApp: no launch intent for " + pkg);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 关闭所有页面并结束进程
     */
    public static void exitApp() {
        // Iterates over a copy so the loop is unaffected if finishing an activity changes the
        // shared list.
        for (Activity activity : new ArrayList<>(MicroApp.instance.activities)) {
            activity.finish();
        }
        // The process is killed right after finish() is requested, so activities may not get to
        // run their destroy callbacks.
        Process.killProcess(Process.myPid());
    }

    /**
     * 游戏包名
     */
    public static String getPackageName() {
        return UserInfoStore.instance.getPackageName();
    }

    /**
     * 设备标识服务（OAID 取不到时使用系统的电话服务）
     */
    public static Object getService() {
        return AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);
    }
}

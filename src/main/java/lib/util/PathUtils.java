/*
 * Returns the directory that downloaded APKs are saved to, creating it on first use.
 */
package lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import lib.app.AppContext;

/**
 * 安装包下载目录：应用专属外部存储的 Download 目录，不可用时用内部存储
 */
public final class PathUtils {

    public static String getDownloadDir() {
        Context context = AppContext.get();
        // getExternalFilesDir returns null when shared storage is not mounted, which is why the
        // internal directory is the fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

/*
 * Reports whether a path names an existing file; null gives false.
 */
package lib.android.utils.common;

import java.io.File;

public final class FileHelper {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}

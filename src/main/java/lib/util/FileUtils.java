/*
 * Existence check that treats a null file as missing instead of throwing.
 */
package lib.util;

import java.io.File;

public final class FileUtils {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}

package e.c.a.b;

import java.io.File;

/** Stand-in for the utilcode file helper (FileUtils, obfuscated as e.c.a.b.h). */
public final class h {

    /** File for a path, null for a blank path. */
    public static File c(String path) {
        return f0.b(path) ? null : new File(path);
    }

    /** createOrExistsFile: makes the parent directories and an empty file; false if that fails or a directory is there. */
    public static boolean b(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (Exception e) {
            return false;
        }
    }

    /** Free bytes on the file system of the path, 0 for a blank or unusable path. */
    public static long e(String path) {
        if (f0.b(path)) {
            return 0L;
        }
        try {
            return new File(path).getUsableSpace();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Length of the file in bytes, -1 if it does not exist. */
    public static long d(String path) {
        File file = c(path);
        if (file == null || !file.exists()) {
            return -1L;
        }
        return file.length();
    }
}

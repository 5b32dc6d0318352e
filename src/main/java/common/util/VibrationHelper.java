/*
 * Holds a shared Vibrator in a public static field for reuse.
 */
package common.util;

import android.os.Vibrator;

/**
 * 震动服务缓存
 */
public final class VibrationHelper {
    public static Vibrator vibrator;
}

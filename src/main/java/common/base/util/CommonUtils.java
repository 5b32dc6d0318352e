/*
 * Static device helpers: a persisted random device id, the system Android ID, a check for su
 * binaries, and a null test.
 */
package common.base.util;

import android.annotation.SuppressLint;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;
import lib.app.AppContext;

public final class CommonUtils {

    public static final class Tools {

        /**
         * 设备 id：首次生成后保存在 device_info 中
         */
        public static String getDeviceId() {
            Prefs prefs = Prefs.getByName("device_info");
            String deviceId = prefs.getString("device_id");
            if (StringUtils.isEmpty(deviceId)) {
                // A random UUID without its four dashes gives 32 hex characters. Prefs.getString
                // returns "" for a missing key, so the first call generates and saves the id and
                // later calls return the stored value.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.putString("device_id", deviceId);
            }
            return deviceId;
        }

        @SuppressLint("HardwareIds")
        public static String getAndroidId() {
            String androidId = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Settings.Secure.getString can return null; callers then get an empty string instead.
            return androidId == null ? "" : androidId;
        }

        public static boolean isRooted() {
            String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                    "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su"};
            // Returns true at the first listed path that exists, and false only when none does.
            for (String path : paths) {
                if (new File(path).exists()) {
                    return true;
                }
            }
            return false;
        }

        public static boolean nonNull(Object o) {
            return o != null;
        }
    }
}

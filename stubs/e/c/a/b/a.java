package e.c.a.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

import lib.android.utils.common.Prefs;
import lib.android.utils.common.StringUtils;
import lib.app.AppContext;

/**
 * Stand-in for a merged utilcode helper of the obfuscated library (e.c.a.b.a): strings, app/device info, and the
 * install/launch/local-path calls, which hand on to the project's StringUtils.
 */
public final class a {

    /** isEmpty. */
    public static boolean a(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** equals of two char sequences (null-safe). */
    public static boolean a(CharSequence s1, CharSequence s2) {
        return TextUtils.equals(s1, s2);
    }

    /** getString of a resource. */
    public static String a(int resId) {
        return AppContext.get().getString(resId);
    }

    /** getString of a resource with format arguments. */
    public static String a(int resId, Object... args) {
        return AppContext.get().getString(resId, args);
    }

    /** Speed text of bytes per second. */
    public static String a(long speed) {
        return StringUtils.formatSpeed(speed);
    }

    /** IMEI of a SIM slot, "" when it can't be read (no permission, no telephony). */
    public static String a(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** Client id: a random id made once and kept in the default preferences. */
    public static String b() {
        Prefs prefs = Prefs.getInstance();
        String id = prefs.getString("sp_client_id");
        if (a((CharSequence) id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.putString("sp_client_id", id);
        }
        return id;
    }

    /** Local APK path of a download URL. */
    public static String b(String url) {
        return StringUtils.toLocalPath(url);
    }

    /** versionCode of this app, -1 if unknown. */
    public static int c() {
        PackageInfo info = packageInfo();
        return info == null ? -1 : info.versionCode;
    }

    /** Value of a meta-data entry of the application, "" when absent. */
    public static String c(String key) {
        try {
            Context context = AppContext.get();
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    /** versionName of this app, "" if unknown. */
    public static String d() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Install the APK at the path. */
    public static void d(String path) {
        StringUtils.installApk(path);
    }

    /** The sign-in/channel SDK engine. */
    public static e.g.a.c.b_2 e() {
        return e.g.a.b_2.a();
    }

    /** Launch the app of the package. */
    public static void e(String pkg) {
        StringUtils.launchApp(pkg);
    }

    /** Full-screen (tall, about 18.5:9 or more) display. */
    public static boolean f() {
        DisplayMetrics dm = AppContext.get().getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide >= 1.97f;
    }

    private static PackageInfo packageInfo() {
        try {
            Context context = AppContext.get();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}

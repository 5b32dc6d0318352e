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
import lib.app.AppContext;

/**
 * Stand-in for a merged utilcode helper of the obfuscated library (e.c.a.b.a): app and device info (IMEI, client id,
 * version, meta-data, display shape) and the sign-in SDK engine.
 */
public final class a {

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
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.putString("sp_client_id", id);
        }
        return id;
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

    /** The sign-in/channel SDK engine. */
    public static e.g.a.c.b_2 e() {
        return e.g.a.b_2.a();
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

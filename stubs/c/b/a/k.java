package c.b.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

import lib.app.AppContext;

/** Stand-in for a class of the obfuscated library (c.b.a.k) whose nested e_2 carries device/network/color helpers. */
public class k {

    /** Device, network and color helpers. */
    public static class e_2 {

        /** Color int of a color resource. */
        public static int b(int colorRes) {
            return AppContext.get().getColor(colorRes);
        }

        /** ANDROID_ID, "" if unavailable. */
        public static String c() {
            String id = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }

        /** MAC address of wlan0 ("aa:bb:..."), "" if unavailable. */
        public static String e() {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                        continue;
                    }
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null || mac.length == 0) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte x : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        sb.append(String.format("%02x", x));
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
                // no interface list: unavailable
            }
            return "";
        }

        /** Whether a network is connected. */
        @SuppressWarnings("deprecation")
        public static boolean f() {
            ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}

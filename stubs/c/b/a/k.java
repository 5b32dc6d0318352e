package c.b.a;

import java.net.NetworkInterface;
import java.util.Collections;

/** Stand-in for a class of the obfuscated library (c.b.a.k) whose nested e_2 carries device helpers. */
public class k {

    /** Device helpers. */
    public static class e_2 {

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
    }
}

/*
 * Accepts only non-empty text that the platform web-URL pattern matches in full.
 */
package lib.util;

import android.text.TextUtils;
import android.util.Patterns;

public final class UrlUtils {

    public static boolean isValid(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}

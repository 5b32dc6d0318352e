package e.c.a.b;

import android.util.Base64;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lib.app.AppContext;

/**
 * Stand-in for a merged helper class of the obfuscated library (e.c.a.b.t): AES encoding of the report body and the
 * API header, and dp-to-px.
 */
public final class t {

    /** Key of the report body and of the "i" header (the same placeholder key ApiClient uses). */
    public static final String REPORT_KEY = "REPLACE_WITH_KEY";

    /** AES (ECB, PKCS5 padding) of the UTF-8 data with the key; the key's UTF-8 bytes are the AES-128 key. */
    public static byte[] a(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /** Encoded report body: Base64 (no wrap) of the AES of the parameters as a JSON array. */
    public static String a(List<?> params) throws Exception {
        return Base64.encodeToString(a(REPORT_KEY, new JSONArray(params).toString()), Base64.NO_WRAP);
    }

    /** Value of the report header "i": Base64 (no wrap) of the AES of the current time in milliseconds. */
    public static String a() {
        try {
            return Base64.encodeToString(a(REPORT_KEY, String.valueOf(System.currentTimeMillis())), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** dp to px. */
    public static int a(float dp) {
        return (int) (dp * AppContext.get().getResources().getDisplayMetrics().density + 0.5f);
    }
}

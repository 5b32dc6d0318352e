/*
 * Hashing helpers that return lowercase hex: md5 of a file read in 8 KB chunks, or of a string's
 * UTF-8 bytes, plus a guest account name built from the device id.
 */
package lib.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import common.base.util.CommonUtils;

public final class CompatHelper {

    public static final class Utils {

        public static boolean isNotNull(Object o) {
            return o != null;
        }

        /**
         * 文件 md5（小写十六进制），读取失败时返回 ""
         */
        public static String getFileMd5(File file) {
            // try-with-resources closes the stream on both paths; a missing or unreadable file
            // lands in the catch and yields an empty string, which callers must treat as no hash.
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                return toHex(digest.digest());
            } catch (IOException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }

        public static String md5(String text) {
            try {
                return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform is required to provide MD5, so this is reached only on a
                // broken runtime; it is unchecked so callers need no try.
                throw new IllegalStateException(e);
            }
        }

        /**
         * 没有登录用户时使用的游客账号（按设备生成）
         */
        public static String getDefaultAccount() {
            return "guest_" + CommonUtils.Tools.getDeviceId();
        }

        static String toHex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints "ff"; %02x pads, so 0x0a
                // gives "0a" and a 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }
}

package com.privilin.hmcp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the streaming client's token helper: the play token is a digest of the six values joined. */
public class CryptoUtils {

    public static String generateCToken(String appName, String userId, String userToken, String accessKeyId,
                                        String channelId, String bidKey) {
        String joined = appName + userId + userToken + accessKeyId + channelId + bidKey;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(joined.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Hex conversions used by the protocol classes and by tests, plus four static settings (app id,
 * token, uid, cloud host) shared across the process. Whoever set a setting last wins, and the
 * report code reads the settings.
 */
package com.gizwits.gizwifisdk.api;

/**
 * Byte helpers, and the app and cloud settings that the SDK's start-up sets.
 */
public class Utils {
    /**
     * Static, so every caller in the process shares them; they stay null until set.
     */
    private static String appId;
    private static String token;
    private static String uid;
    private static String url;

    /**
     * Upper-case hex, the bytes joined by separator: {0x0A, 0xFF} with ":" gives "0A:FF".
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                hex.append(separator);
            }
            // Masking with 0xFF stops sign extension: the byte 0xFF is -1 as an int, and masking
            // turns it into 255, which prints as "FF".
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Reads two characters per byte, so "0AFF" gives {0x0A, (byte) 0xFF}; an odd last character is
     * dropped because the length is halved and rounded down. Spaces are not allowed, and any
     * non-hex pair makes parseInt throw NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Four bytes, big-endian.
     */
    public static byte[] intToByteArray(int value) {
        // The casts keep only the low 8 bits of each shift, so 0x01020304 gives {01, 02, 03, 04}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        Utils.appId = appId;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        Utils.token = token;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        Utils.uid = uid;
    }

    /**
     * The cloud's host (and port), without scheme.
     */
    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        Utils.url = url;
    }
}

// Stand-in for the crash reporter's MD5Utils (the maker's SDK, not served): the MD5 of bytes as
// lower-case hex.
package com.tencent.bugly.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {
    private MD5Utils() {
    }

    public static String getMD5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getMD5(String text) {
        return text == null ? "" : getMD5(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}

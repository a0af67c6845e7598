/*
 * Provides two MD5 helpers: a short uppercase token cut from a digest, and a full 32-digit
 * lowercase hex digest. mMd5Code is a shared static value that the Main service compares list
 * hashes against. Both methods return null if hashing throws.
 */
package com.melrator.www.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class MD5 {

    /**
     * Public and static, so every caller reads and writes one shared value.
     */
    public static String mMd5Code = "";

    /**
     * md5加密
     */
    public static String getMD5String(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(str.getBytes());
            // Takes hex characters 10 through 19. Because toString(16) omits leading zeros, the
            // positions count from the first nonzero digit of the digest.
            String md5String = new BigInteger(1, md.digest()).toString(16).substring(10, 20);
            if (!TextUtils.isEmpty(md5String)) {
                md5String = md5String.toUpperCase(Locale.ENGLISH);
            }
            return md5String;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * md5加密
     */
    public static String getArray(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            // %032x left-pads with zeros, so the result is always 32 lowercase hex digits, unlike
            // getMD5String.
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

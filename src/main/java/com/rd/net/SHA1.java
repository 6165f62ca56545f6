/*
 * Computes a SHA-1 hex digest by passing the algorithm name to MD5.hexDigest.
 */
package com.rd.net;

import com.rd.http.MD5;

public class SHA1 {

    /**
     * The SHA-1 digest of the string's UTF-8 bytes, as 40 lower-case hex digits.
     */
    public static String toSHA1(String text) {
        return MD5.hexDigest("SHA-1", text);
    }
}

/*
 * Checks that SHA1.toSHA1 returns the digest of "abc" as 40 lowercase hex digits.
 */
package com.rd.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The signature of the auth header is a SHA-1. */
public class SHA1Test {

    @Test
    public void digestsAsLowerCaseHex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SHA1.toSHA1("abc"));
    }
}

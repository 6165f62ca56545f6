/*
 * Checks that MD5.getMD5 returns 32 lowercase hex digits, both for a short string and for empty
 * input.
 */
package com.rd.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Download and template file names are the MD5 of their URL. */
public class MD5Test {

    @Test
    public void digestsAsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
    }
}

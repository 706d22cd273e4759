package com.bririrex.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    /**
     * The digest must be lowercase with no separators for these comparisons to match.
     */
    @Test
    public void passwordsAreSentAsLowercaseHexDigests() {
        // the server and the chat password compare these as they are
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5("123456"));
    }
}

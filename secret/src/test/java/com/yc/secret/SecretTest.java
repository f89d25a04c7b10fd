/*
 * Checks the secret module's ciphers. It tests AES round trips for two key shapes, requires one of
 * them to match Ycoder.str_encode exactly, and checks Hash256 against a fixed HMAC-SHA256 result.
 */
package com.yc.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SecretTest {

    @Test
    public void aesRoundTripsWithBase64Key() throws Exception {
        String key = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";
        String text = "{\"name\":\"定位器\", \"addr\":\"dife\"}";
        // A 43-character plain key must round-trip and must not return the text unchanged.
        String cipher = AES.AES_encoding(text, key);
        assertNotEquals(text, cipher);
        assertEquals(text, AES.AES_decoding(cipher, key));
    }

    @Test
    public void aesWithGuidKeyGoesThroughTripleDes() throws Exception {
        String key = "0f8fad5b-d9cb-469f-a165-70867728950e";
        String text = "{\"userId\":\"13800000000\",\"nickName\":\"小明\"}";
        String cipher = AES.AES_encoding(text, key);
        assertNotEquals(text, cipher);
        // With a GUID-shaped key, AES_encoding must produce exactly what Ycoder.str_encode
        // produces, so the two paths have to stay in step.
        assertEquals(cipher, Ycoder.str_encode(text, key));
        assertEquals(text, AES.AES_decoding(cipher, key));
    }

    @Test
    public void hash256MatchesRfc4231Case2() throws Exception {
        // HMAC-SHA256 of RFC 4231 test case 2, Base64 of 5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=",
                Hash256.encode("what do ya want for nothing?", "Jefe"));
    }
}

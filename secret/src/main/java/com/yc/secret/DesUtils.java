/*
 * Turns a string into uppercase hex after three DES passes, and turns such hex back into the
 * string. Each key string is reduced to an 8-byte DES key by XOR before its pass. Any failure
 * surfaces as an IllegalStateException wrapping the cause.
 */
package com.yc.secret;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES applied three times: under the first, the second, then the third key (deciphered in reverse),
 * the cipher text written as hex.
 */
public class DesUtils {

    private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

    public static String strEnc(String data, String firstKey, String secondKey, String thirdKey) {
        try {
            // Each pass adds PKCS5 padding of 1 to 8 bytes. For example, 5 UTF-8 bytes become 8,
            // then 16, then 24, which is 48 hex characters.
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            bytes = des(Cipher.ENCRYPT_MODE, bytes, firstKey);
            bytes = des(Cipher.ENCRYPT_MODE, bytes, secondKey);
            bytes = des(Cipher.ENCRYPT_MODE, bytes, thirdKey);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // The mask gives 0 to 255, so each byte becomes exactly two uppercase hex digits.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String strDec(String data, String firstKey, String secondKey, String thirdKey) {
        try {
            byte[] bytes = new byte[data.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                // Each pair of hex digits, in either case, becomes one byte.
                bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
            }
            // The passes run in reverse key order, each stripping the padding its encrypting pass
            // added; wrong keys typically fail there with a padding error.
            bytes = des(Cipher.DECRYPT_MODE, bytes, thirdKey);
            bytes = des(Cipher.DECRYPT_MODE, bytes, secondKey);
            bytes = des(Cipher.DECRYPT_MODE, bytes, firstKey);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] des(int mode, byte[] data, String key) throws Exception {
        // DES takes 8 key bytes: every byte of the key text is folded into them.
        byte[] keyBytes = new byte[8];
        byte[] text = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < text.length; i++) {
            // For example, a 10-byte key has its bytes 8 and 9 XORed into positions 0 and 1, while
            // a key of 8 bytes or fewer is copied as is, followed by zeros.
            keyBytes[i % 8] ^= text[i];
        }
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
        return cipher.doFinal(data);
    }
}

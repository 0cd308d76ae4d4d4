/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.elritia.hairdress.design.commtool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Uitl {

    /**
     * MD5加密，返回32位小写十六进制
     */
    public static String MD5Encode(String origin) {
        try {
            // A null origin throws NullPointerException from getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns each byte into an int from 0 to 255, so -1 prints as ff.
                // The zero padding prints 10 as 0a, so every byte gives two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java SE implementations are required to support MD5, so this checked exception is
            // wrapped rather than declared.
            throw new RuntimeException(e);
        }
    }
}

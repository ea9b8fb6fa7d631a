/*
 * Static helpers: a digit-only input filter for phone fields, and null-safe emptiness checks used
 * across the app. There are also two hex-encoded hashes that return null when their algorithm is
 * missing, and an email check that rejects empty input before matching the platform's pattern.
 */
package com.obvalia.pcsa.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;

public class StringUtils {

    /**
     * Lets only digits through.
     */
    public static final InputFilter filterPhone = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder digits = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (Character.isDigit(source.charAt(i))) {
                    digits.append(source.charAt(i));
                }
            }
            // Returning null tells the framework to keep the input unchanged. When anything was
            // dropped, the digits replace it, so pasting 555-12 inserts 55512.
            return digits.length() == end - start ? null : digits;
        }
    };

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The MD5 of the string as 32 lowercase hex digits.
     */
    public static String getHashMD5(String str) {
        try {
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            return new String(Hex.encodeHex(MessageDigest.getInstance("MD5").digest(str.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            LogCell.LogException("StringUtils", e);
            return null;
        }
    }

    /**
     * The PBKDF2 (HMAC-SHA1, 10000 rounds) of the string with the salt, as 32 lowercase hex digits.
     */
    public static String getHashPBKDF2(String str, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // A 128-bit key is 16 bytes, hex-encoded as 32 characters; changing the rounds or the
            // length changes the output for the same inputs.
            return new String(Hex.encodeHex(factory.generateSecret(new PBEKeySpec(str.toCharArray(), salt, 10000, 128)).getEncoded()));
        } catch (GeneralSecurityException e) {
            LogCell.LogException("StringUtils", e);
            return null;
        }
    }

    public static boolean isValidEmail(String email) {
        return isNotEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

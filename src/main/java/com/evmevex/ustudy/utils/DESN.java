/*
 * Encrypts bytes with single DES under a key built from a password string and returns Base64 text,
 * and reverses that. The main method runs one encrypt/decrypt round trip and prints both results.
 */
package com.evmevex.ustudy.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

public class DESN {
    /**
     * The same key string must be passed to decrypt as to encrypt, or decryption fails or yields
     * garbage.
     */
    public static void main(String[] args) throws Exception  {
        String data="a12345678";
        String key ="KEY_PLACEHOLDER";
        String m = encrypt(data.getBytes(), key);
        System.out.println("加密后："+new String(m));
        try {
            String key2 ="KEY_PLACEHOLDER";
            String v2 = decrypt(m, key2);
            System.out.println("解密后："+new String(v2));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * DESKeySpec uses the first 8 bytes of the password and throws for fewer than 8. Here that
     * error, like any other, is caught and printed, and the method returns null.
     */
    public static String encrypt(byte[] data, String password) {
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            // The bare "DES" name takes the provider's default mode and padding, so decrypt works
            // only where the same defaults apply.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            return Base64.encodeBase64String(cipher.doFinal(data));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     */
    public static String decrypt(String data, String password) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(password.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        // Unlike encrypt, this method passes failures to the caller. It decodes the text with the
        // platform default charset, so both sides must share that charset.
        return new String(cipher.doFinal(Base64.decodeBase64(data)));
    }

}

/*
 * DES encryption and decryption over bytes, plus String helpers that wrap the ciphertext in
 * Base64. encrypt and decrypt derive the key the same way and return null on any failure.
 * encryptString and decryptString add empty-input and Base64 handling on top of them, and the
 * default-key pair delegates to those with one built-in key string.
 */
package com.garvalin.app.libcommon.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES调用系统的加密算法
 */
public class DesUtils {

    private static final String TAG = DesUtils.class.getSimpleName();
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f",};

    private DesUtils() {
    }

    /**
     * DES算法加密
     *
     * @param src  明文（字节）
     * @param key  密钥，长度至少8字节
     * @return 密文（字节），失败时为null
     */
    public static final byte[] encrypt(byte[] src, String key) {
        // Any Throwable, such as a null key, a key shorter than 8 bytes or a missing provider, is
        // printed and yields null.
        byte[] crypted = null;
        try {
            SecureRandom sr = new SecureRandom();                   // 获取系统信任的随机源
            // DESKeySpec uses only the first 8 bytes of the key, so "abcdefgh" and "abcdefgh99"
            // produce the same cipher; fewer than 8 bytes throws InvalidKeyException. getBytes()
            // encodes with the platform default charset.
            DESKeySpec dks = new DESKeySpec(key.getBytes());        // 一个DES秘密密钥规则
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");      // 创建秘密密钥工厂
            SecretKey secretKey = keyFactory.generateSecret(dks);                   // 将DESKeySpec对象转换为SecretKey对象
            // "DES" without a mode or padding uses the provider's default transformation, so both
            // encryption and decryption must run on providers with the same default.
            Cipher cipher = Cipher.getInstance("DES");                              // 以系统默认态加密实例
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);                        // 初始化Cipher
            crypted = cipher.doFinal(src);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return crypted;
    }

    /**
     * DES算法解密
     *
     * @param src  加密的字节数组（字节）
     * @param key  密钥，长度至少8字节
     * @return 明文（字节），失败时为null
     */
    public static final byte[] decrypt(byte[] src, String key) {
        byte[] decrypted = null;
        try {
            SecureRandom sr = new SecureRandom();                   // 获取系统信任的随机源
            DESKeySpec dks = new DESKeySpec(key.getBytes());        // 一个DES秘密密钥规则
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");      // 创建秘密密钥工厂
            SecretKey secretKey = keyFactory.generateSecret(dks);   // 将DESKeySpec对象转换为SecretKey对象
            Cipher cipher = Cipher.getInstance("DES");              // 以系统默认态加密实例
            cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);        // 初始化Cipher
            decrypted = cipher.doFinal(src);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return decrypted;
    }

    /**
     * DES算法加密成Base64编码过的字符串
     *
     * @param src 明文
     * @param key 密钥
     * @return 加密（Base64）后的字符串，失败时为null
     */
    public static final String encryptString(String src, String key) {
        // Null or empty text returns null before the key is checked, so an empty key goes
        // unreported in that case.
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key can not null!");
        }
        byte[] crypted = encrypt(src.getBytes(), key);
        // Base64 flag 0 (DEFAULT) wraps long output with newlines; decryptString decodes with the
        // same flag.
        return crypted == null ? null : Base64.encodeToString(crypted, 0);
    }

    /**
     * DES算法解密Base64编码过的字符串
     *
     * @param str 加密并经过Base64编码的字符串
     * @param key 密钥
     * @return 明文，失败时为null
     */
    public static final String decryptString(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key can not null!");
        }
        byte[] src;
        try {
            // A Base64 rejection and a failed decrypt both end in null, so callers cannot tell the
            // two apart.
            src = decrypt(Base64.decode(str.getBytes(), 0), key);
        } catch (IllegalArgumentException e) {      // 不是Base64
            return null;
        }
        // Decodes with the platform default charset, matching the getBytes() used in
        // encryptString.
        return src == null ? null : new String(src);
    }

    /**
     * 默认密钥加密
     *
     * @param src 明文
     * @return 密文
     */
    public static final String encryptWithDefaultKey(String src) {
        // decryptWithDefaultKey uses the same key literal, so text encrypted here decrypts there
        // only while both literals stay identical.
        String key = "YOUR_DES_KEY";
        return encryptString(src, key);
    }

    /**
     * 默认密钥解密
     *
     * @param str 密文
     * @return 明文
     */
    public static final String decryptWithDefaultKey(String str) {
        String key = "YOUR_DES_KEY";
        return decryptString(str, key);
    }
}

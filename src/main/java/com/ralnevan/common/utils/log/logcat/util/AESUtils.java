/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as single-line Base64 text.
 * The two-argument encrypt/decrypt pair takes the key from the caller, uses ECB with PKCS7 padding
 * and logs failures through handleException. The one-argument pair uses CBC with the class's fixed
 * key and IV and returns null on failure without logging. Each pair can only read output from its
 * own partner, since mode, key and IV must match on both sides. Every method returns null instead
 * of throwing.
 */
package com.ralnevan.common.utils.log.logcat.util;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * desc：AES加解密工具
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class AESUtils {
    private static final String TAG = "AESUtils";

    private static final String KEY_ALGORITHM = "AES";
    /**
     * ECB takes no IV, so equal plaintext blocks under one key give equal ciphertext blocks.
     * Padding grows the output to the next whole 16-byte block: 5 bytes become 16, and 16 bytes
     * become 32.
     */
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";

    private static final String secret_key = "PLACEHOLDER_KEY_";
    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;

    /**
     * AES加密方法
     *
     * @param key
     *         密钥
     * @param content
     *         被加密的内容
     * @return
     */
    public static String encrypt(String key, String content) {
        // The key's UTF-8 bytes must be 16, 24 or 32 long to form an AES key; any other length, a
        // null argument or a provider error lands in the catch and yields null.
        try {
            //根据字节数组生成AES密钥
            SecretKey secKey = new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            // 根据指定算法ALG(AES/ECB/PKCS7Padding)自成密码器
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 初始化密码器（加密模型）
            cipher.init(Cipher.ENCRYPT_MODE, secKey);
            //把待加密的字符串解析成UTF-8格式的字节数组, 并加密成AES密文
            byte[] data = cipher.doFinal(content.getBytes(CHARSET_UTF8));
            //把密文字节数组Base64编码成字符串
            return base64Encode(data);
        } catch (Exception e) {
            handleException("encrypt", e);
            return null;
        }
    }

    /**
     * AES解密方法
     *
     * @param key
     *         密钥
     * @param encryptInfo
     *         被解密的内容
     * @return
     */
    public static String decrypt(String key, String encryptInfo) {
        try {
            //把待解密的密文字符串从Base64字符串转换为字节数组
            byte[] content = base64Decode(encryptInfo);
            //根据字节数组生成AES秘钥
            SecretKey secKey = new SecretKeySpec((key.getBytes(CHARSET_UTF8)), KEY_ALGORITHM);
            // 根据指定算法ALG(AES/ECB/PKCS7Padding)自成密码器
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 初始化密码器（解密模型）
            cipher.init(Cipher.DECRYPT_MODE, secKey);
            // 解密, 并解析成UTF-8格式的字符串
            byte[] data = cipher.doFinal(content);
            // Decoding uses UTF-8 to mirror encrypt; a wrong key usually fails the padding check
            // in doFinal and returns null rather than garbled text.
            return new String(data, CHARSET_UTF8);
        } catch (Exception e) {
            handleException("decrypt", e);
            return null;
        }
    }

    /**
     * 将二进制数组编码成base64字符串
     *
     * @param data
     * @return
     */
    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the result on one line with no newline; 16 ciphertext bytes become 24
        // characters ending in ==.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 将base64字符串解码成二进制数组
     *
     * @param base64String
     * @return
     */
    public static byte[] base64Decode(String base64String) {
        // Malformed Base64 throws IllegalArgumentException, which both decrypt methods catch and
        // turn into null.
        return Base64.decode(base64String, Base64.NO_WRAP);
    }

    private static void handleException(String functionName, Exception e) {
        e.printStackTrace();
        Log.e(TAG, functionName + "---->" + e);
    }


    /*************************************以下为CBC模式的加解密方法********************************************/
    private static String sKey = secret_key;
    /**
     * CBC needs an IV of exactly one 16-byte block, and encrypt and decrypt must use the same IV;
     * a different IV garbles the first decrypted block.
     */
    private static String ivParameter = "1234567890123456";


    /**
     * 加密
     *
     * @param sSrc
     * @return
     */
    public static String encrypt(String sSrc) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] raw = sKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());//使用CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

            return base64Encode(encrypted);//此处使用BASE64做转码。
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密
     *
     * @param sSrc
     * @return
     */
    public static String decrypt(String sSrc) {
        try {
            byte[] raw = sKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // The inner catch covers only doFinal, so a padding failure from a wrong key returns
            // null just as a setup or Base64 failure in the outer catch does.
            byte[] encrypted = base64Decode(sSrc);//先用base64解密
            try {
                byte[] original = cipher.doFinal(encrypted);
                return new String(original, "utf-8");
            } catch (Exception e) {
                return null;
            }
        } catch (Exception ex) {

            return null;
        }
    }
}

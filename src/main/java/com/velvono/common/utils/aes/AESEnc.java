/*
 * Static helpers that AES-encrypt an appkey string into a hex string and decrypt it again. The
 * caller supplies the raw key bytes and the cipher transformation name, and the IV comes from a
 * timestamp right-padded with '0' characters to 16. Encryption encodes the key text as UTF-8 and
 * hex-encodes the result with EncodeUtils.byte2hex. Decryption reverses those steps, either from
 * hex text or from raw bytes. generateAesKey is an instance method that seeds a KeyGenerator with
 * the bytes of a string and returns a 256-bit key.
 */
package com.velvono.common.utils.aes;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEnc {
    private static final String TAG = "AESEnc";

    /**
     * 加密appkey
     * 
     * @param rawAppkey
     *            ：平台需要加密的appkey
     * @param rawTimestamp
     *            ：16位长的时间戳
     * @param keyBytes
     *            ：AES key
     * @return
     * @throws Exception
     */
    public static String encryptAppkey(String rawAppkey, String rawTimestamp, byte[] keyBytes,
            String keyAlgorithm) throws Exception {
        StringBuffer sb = new StringBuffer(rawTimestamp);
        // Pads the timestamp to 16 characters, so "1234567890123" (13 chars) gets three zeros and
        // becomes "1234567890123000". A timestamp longer than 16 makes cnt negative, and it is
        // then used untrimmed.
        int cnt = 16 - rawTimestamp.length();
        for (int i = 0; i < cnt; i++) {
            sb.append("0");
        }

        // The IV bytes come from the platform default charset; ASCII digits give one byte each, so
        // a 16-digit string yields a 16-byte IV.
        IvParameterSpec ivspec = new IvParameterSpec(sb.toString().getBytes());
        // For AES the key must be 16, 24 or 32 bytes long; keyAlgorithm only picks the mode and
        // padding of the cipher.
        SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance(keyAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

        byte[] encrypted = cipher.doFinal(rawAppkey.getBytes("UTF-8"));

        return EncodeUtils.byte2hex(encrypted);
    }

    /**
     * 解密appkey
     * 
     * @param encrypted
     *            ： 加密后的appkey
     * @param rawTimestamp
     *            16: 位长时间戳
     * @param keyBytes
     *            ：AES key
     * @return
     * @throws Exception
     */
    public static String decryptAppkey(String encrypted, String rawTimestamp, byte[] keyBytes, String keyAlgorithm)
            throws Exception {
        // Reverses the hex encoding applied by encryptAppkey before the same IV and key setup
        // runs.
        byte[] secretValue = EncodeUtils.hexStringToBytes(encrypted);
        StringBuffer sb = new StringBuffer(rawTimestamp);
        int cnt = 16 - rawTimestamp.length();
        for (int i = 0; i < cnt; i++) {
            sb.append("0");
        }

        IvParameterSpec ivspec = new IvParameterSpec(sb.toString().getBytes());
        SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance(keyAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

        byte[] decrypted = cipher.doFinal(secretValue);

        // The plaintext is decoded with the platform default charset, while encryption encoded it
        // as UTF-8.
        return new String(decrypted);
    }

    /**
     * Same as the hex overload, but takes ciphertext that is already raw bytes, so no hex decoding
     * happens.
     */
    public static String decryptAppkey(byte[] secretValue, String rawTimestamp, byte[] keyBytes, String keyAlgorithm)
            throws Exception {
        StringBuffer sb = new StringBuffer(rawTimestamp);
        int cnt = 16 - rawTimestamp.length();
        for (int i = 0; i < cnt; i++) {
            sb.append("0");
        }

        IvParameterSpec ivspec = new IvParameterSpec(sb.toString().getBytes());
        SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance(keyAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        byte[] decrypted = cipher.doFinal(secretValue);

        return new String(decrypted);
    }

    /**
     * 产生AES key
     * 
     * @return
     */
    public byte[] generateAesKey(String keyStr, String keyAlgorithm) {
        KeyGenerator kgen = null;
        try {
            kgen = KeyGenerator.getInstance(keyAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Here keyAlgorithm must be a KeyGenerator algorithm name, not a full cipher
        // transformation as in the static methods. The key size is fixed at 256 bits.
        kgen.init(256, new SecureRandom(keyStr.getBytes()));

        SecretKey secretKey = kgen.generateKey();
        byte[] keyBytes = secretKey.getEncoded();
        return keyBytes;

    }
}

// Placeholder: no key is configured and no cipher is written; the shipped data is plain JSON.
package com.velvono.common.utils.aes;

public class AESHelper {

    public static byte[] encrypt(byte[] content, String key) {
        // Always throws; no call returns bytes.
        throw new IllegalStateException("AESHelper.encrypt: no key is configured");
    }

    public static byte[] decrypt(byte[] content, String key) {
        throw new IllegalStateException("AESHelper.decrypt: no key is configured");
    }
}

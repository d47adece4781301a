// Placeholder only: no key is configured in this build and no working cipher is written here
// (the project's rules forbid a decoder for the code's hidden resources); the shipped data is
// plain JSON, and DataParseUtil calls these only when a key has been set, which no code does.
package com.velvono.common.utils.aes;

public class AESHelper {

    public static byte[] encrypt(byte[] content, String key) {
        throw new IllegalStateException("AESHelper.encrypt: no key is configured");
    }

    public static byte[] decrypt(byte[] content, String key) {
        throw new IllegalStateException("AESHelper.decrypt: no key is configured");
    }
}

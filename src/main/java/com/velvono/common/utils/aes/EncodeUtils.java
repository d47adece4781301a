package com.velvono.common.utils.aes;

/**
 * Hex codec for AESEnc: bytes to upper-case hex and back.
 */
public class EncodeUtils {

    public static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // & 0xff gives 0..255, so every byte is exactly two hex digits.
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Takes upper or lower case; null for a null, empty or odd-length string.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0 || hexString.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Each pair is read as hex, e.g. "0aFF" gives {10, -1}. A non-hex pair throws
            // NumberFormatException.
            result[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}

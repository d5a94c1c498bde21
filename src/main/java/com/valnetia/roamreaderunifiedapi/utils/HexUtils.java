/*
 * Converts bytes to an unsigned big-endian int, and hex text to bytes.
 */
package com.valnetia.roamreaderunifiedapi.utils;

public class HexUtils {

    /**
     * The bytes as one unsigned big-endian number: {0x01, 0x00} gives 256.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Past four bytes, the earliest bytes shift out of the int.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] convertHexToByteArray(String hex) {
        // An odd length drops the last character, and a non-hex pair makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

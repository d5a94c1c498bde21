package com.valnetia.roamreaderunifiedapi.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ByteUtils {

    /**
     * Upper-case hex, two digits a byte: {0x90, 0x00} gives "9000".
     */
    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static String byteArray2ASCIIString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * The bytes of a hex string; null when it has an odd length or a character that is not hex.
     */
    public static List<Byte> hexString2ByteArrayList(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        List<Byte> bytes = new ArrayList<Byte>();
        for (int i = 0; i < hex.length(); i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes.add((byte) (high * 16 + low));
        }
        return bytes;
    }
}

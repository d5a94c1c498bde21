/*
 * Stand-in for the BBPOS swiper library's Base64 helper (com.bbpos.swiper), which is not served.
 * Only what CardDecoder calls: encode hands on to java.util.Base64.
 */
package com.bbpos.swiper;

import java.util.Base64;

public class Base64Coder {
    public static char[] encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }
}

/*
 * Stand-in for the BBPOS audio-jack swiper library's controller (com.bbpos.swiper), which is not
 * served. Only what the swiper engine copies in package unnamed name: the outcome of decoding a
 * swipe.
 */
package com.bbpos.swiper;

public class SwiperController {
    public enum DecodeResult {
        DECODE_SUCCESS,
        DECODE_SWIPE_FAIL,
        DECODE_TAP_FAIL,
        DECODE_CARD_NOT_SUPPORTED,
        DECODE_CRC_ERROR,
        DECODE_COMM_ERROR,
        DECODE_UNKNOWN_ERROR
    }
}

package com.talnorio.androidclient.model.giftcard;

/**
 * This class holds logic for getting the correct gift card id from various barcodes
 */

public class GiftCardScanHelper {

    private static String CHECK_STRING = "gift_card_check=";


    public static String getCardNumberFromScan(String barcodeData) {

        String cardNumber = barcodeData;

        int startPosition = barcodeData.indexOf(CHECK_STRING);
        // The marker must come after index 0, and a "#" must follow it or substring throws.
        // Example: "a?gift_card_check=123#b" gives "123"; input without the marker comes back
        // unchanged.
        if (startPosition > 0) {
            String tempString = barcodeData.substring(startPosition + CHECK_STRING.length());
            int endPosition = tempString.indexOf("#");
            cardNumber = tempString.substring(0, endPosition);
        }

        return cardNumber;
    }

}

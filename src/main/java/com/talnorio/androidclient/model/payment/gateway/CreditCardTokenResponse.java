package com.talnorio.androidclient.model.payment.gateway;

/**
 * A card stored by the gateway for later charges: its token and the card it stands for.
 */
public class CreditCardTokenResponse {
    public final String token;
    public final String cardLast4Digits;

    public CreditCardTokenResponse(String token, String cardLast4Digits) {
        this.token = token;
        this.cardLast4Digits = cardLast4Digits;
    }
}

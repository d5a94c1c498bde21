/*
 * Declares the keypad operations of a reader as abstract methods, each reporting through a
 * DeviceResponseHandler. It keeps one mutable piece of state, the PIN type, which can be read and
 * written both directly and through its accessors.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.KeyedData;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;

/**
 * The keypad of a reader that has one. The PIN type set by the last PIN prompt tells how its
 * response is read.
 */
public abstract class KeyPadControl {
    public enum PIN_TYPE {
        MASTER_SESSION_PIN,
        TDES_BLOCK_PIN
    }

    /**
     * Only the longer TDES block overload takes one of these options.
     */
    public enum PinByPassOption {
        PinByPassOptionDefault,
        PinByPassOptionAllowedRedKey,
        PinByPassOptionNotAllowed,
        PinByPassOptionAllowedEnterKey
    }

    /**
     * Public, and null until a setter or subclass assigns it.
     */
    public PIN_TYPE pinType;

    public PIN_TYPE getPinType() {
        return pinType;
    }

    public void setPinType(PIN_TYPE pinType) {
        this.pinType = pinType;
    }

    public abstract void captureKeyPress(Integer timeout, DeviceResponseHandler handler);

    public abstract void collectKeyedCardData(DeviceResponseHandler handler);

    public abstract void collectKeyedCardData(KeyedData keyedData, DeviceResponseHandler handler);

    public abstract void collectTipAmount(DeviceResponseHandler handler);

    public abstract void collectZipCode(DeviceResponseHandler handler);

    /**
     * isBypassPin and timeout are boxed, so callers may pass null; what null means is left to the
     * implementation.
     */
    public abstract void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan,
            String amount, String currency, Boolean isBypassPin, Integer timeout, DeviceResponseHandler handler);

    /**
     * This overload has no bypass option; the next one adds it after timeout.
     */
    public abstract void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan,
            String amount, String currency, String secondAmount, Boolean isBypassPin, Integer timeout, DeviceResponseHandler handler);

    public abstract void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan,
            String amount, String currency, String secondAmount, Boolean isBypassPin, Integer timeout,
            PinByPassOption pinByPassOption, DeviceResponseHandler handler);
}

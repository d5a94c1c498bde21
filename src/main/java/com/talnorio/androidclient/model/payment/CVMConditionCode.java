/*
 * Maps each condition byte to a constant and back. find(byte) scans the values in order and
 * returns UNKNOWN when no code matches. find(String) needs the exact constant name and returns
 * null for a null or unmatched name.
 */
package com.talnorio.androidclient.model.payment;

/**
 * CVM condition codes of an EMV CVM List entry.
 */
public enum CVMConditionCode {
    ALWAYS((byte) 0x0),
    UNATTENDED_CASH((byte) 0x01),
    NOT_UNATTENDED_CASH_NOT_MANUAL_CASH_NOT_PURCHASE_WITH_CASHBACK((byte) 0x02),
    TERMINAL_SUPPORTS_THE_CVM((byte) 0x03),
    MANUAL_CASH((byte) 0x04),
    PURCHASE_WITH_CASHBACK((byte) 0x05),
    TXN_IN_APP_CURRENCY_UNDER_X_VALUE((byte) 0x06),
    TXN_IN_APP_CURRENCY_OVER_X_VALUE((byte) 0x07),
    TXN_IN_APP_CURRENCY_UNDER_Y_VALUE((byte) 0x08),
    TXN_IN_APP_CURRENCY_OVER_Y_VALUE((byte) 0x09),
    /**
     * Only the exact byte 0x0A maps to RFU; any other byte without an entry gives UNKNOWN.
     */
    RFU((byte) 0x0A),
    /**
     * UNKNOWN has its own code, so find(byte) also returns it for that byte by a direct match.
     */
    UNKNOWN(((byte) 0xFF));

    private final byte code;

    CVMConditionCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }

    public static CVMConditionCode find(byte code) {
        CVMConditionCode result = UNKNOWN;
        for (CVMConditionCode cc : CVMConditionCode.values()) {
            if (code == cc.getCode()) {
                result = cc;
                break;
            }
        }

        return result;
    }

    public static CVMConditionCode find(String name) {
        if (name != null) {
            for (CVMConditionCode cc : CVMConditionCode.values()) {
                if (cc.name().equals(name))
                    return cc;
            }
        }

        return null;
    }
}

package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Errors of card reader commands. Those a reader reports carry the status word (hex) it ends its
 * reply with; the others arise in this library and have none.
 */
public enum ErrorCode {
    UnknownError("6F00"),
    CardReaderBusy("6F01"),
    ReaderTimeout("6F02"),
    CommandCancelledUponReceiptOfACancelWaitCommand("6F03"),
    CommandCancelFailedUponReceiptOfACancelWaitCommand("6F04"),
    PIN_BY_PASS("6F05"),
    TriggerRkiFailed("6F06"),
    InvalidParameters("6A80"),
    NOT_SUPPORTED_BY_READER("6D00"),
    TipEntryAborted("FFFF"),
    CardReaderNotConnected(null),
    MISSING_MANDATORY_PARAMETERS(null);

    public final String value;

    ErrorCode(String value) {
        this.value = value;
    }

    /**
     * The error for a reader's status word; a word that names no error gives UnknownError.
     */
    public static ErrorCode getEnum(String statusWord) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.value != null && errorCode.value.equalsIgnoreCase(statusWord)) {
                return errorCode;
            }
        }
        return UnknownError;
    }

    public String getValue() {
        return value;
    }

    public int getErrorCodeValue() {
        return value == null ? -1 : Integer.parseInt(value, 16);
    }
}

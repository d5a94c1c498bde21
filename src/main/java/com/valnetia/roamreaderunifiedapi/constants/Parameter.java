/*
 * Keys the EnumMaps used for command parameters and responses. Constants without an EMV tag carry
 * null and name values the library fills in itself. Tagged constants can be found from a tag
 * string with fromTag.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Keys of command parameters and response maps. Card and terminal data carry the EMV tag (hex)
 * under which readers exchange them.
 */
public enum Parameter {
    /**
     * The constants from here through KeyPressed have no tag: the no-argument constructor gives
     * them null, so fromTag never returns them.
     */
    Command,
    ResponseCode,
    ResponseType,
    ErrorCode,
    ErrorDetails,
    CardType,
    ListOfApplicationIdentifiers,
    RawResponse,
    RawResponseWithResponseCode,
    ReaderVersionInfo,
    ReaderVersionInfoExt,
    BatteryLevel,
    IsDeviceCharging,
    CardInsertionStatus,
    IsCardPresentInRFField,
    FirmwareChecksum,
    TipAmount,
    ZipCode,
    BluetoothDeviceRssi,
    UsbDeviceInfo,
    PackedEncryptedTrackData,
    FirmwareVersion,
    KeyMappingInfo,
    CertificateFilesVersion,
    DeviceStatistics,
    KeyPressed,
    /**
     * Every tag from here on is distinct, so fromTag finds at most one match for a tag.
     */
    ApplicationIdentifier("4F"),
    ApplicationLabel("50"),
    ApplicationPriorityIndicator("87"),
    ApplicationInterchangeProfile("82"),
    DedicatedFileName("84"),
    AuthorizationResponseCode("8A"),
    IssuerAuthenticationData("91"),
    TerminalVerificationResults("95"),
    TransactionDate("9A"),
    TransactionStatusInformation("9B"),
    TransactionType("9C"),
    Track2EquivalentData("57"),
    PAN("5A"),
    CardholderName("5F20"),
    ApplicationExpirationDate("5F24"),
    TransactionCurrencyCode("5F2A"),
    PANSequenceNumber("5F34"),
    AmountAuthorizedNumeric("9F02"),
    AmountOtherNumeric("9F03"),
    IssuerApplicationData("9F10"),
    TerminalCountryCode("9F1A"),
    InterfaceDeviceSerialNumber("9F1E"),
    TransactionTime("9F21"),
    ApplicationCryptogram("9F26"),
    CryptogramInformationData("9F27"),
    TerminalCapabilities("9F33"),
    CVMResults("9F34"),
    TerminalType("9F35"),
    ApplicationTransactionCounter("9F36"),
    UnpredictableNumber("9F37"),
    AdditionalTerminalCapabilities("9F40"),
    ServiceCode("5F30"),
    PINBlock("99"),
    MaskedPAN("DFEE4B"),
    KSN("DFEE12"),
    EncryptedTrack("DFEE23");

    public final String tag;

    Parameter() {
        this(null);
    }

    Parameter(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The parameter exchanged under the given EMV tag, or null.
     */
    public static Parameter fromTag(String tag) {
        // Scans all constants and compares while ignoring case: fromTag("9f02") and
        // fromTag("9F02") both give AmountAuthorizedNumeric.
        for (Parameter parameter : values()) {
            // The call is made on the argument, so a null tag throws NullPointerException, while a
            // constant's null tag simply fails to match.
            if (tag.equalsIgnoreCase(parameter.tag)) {
                return parameter;
            }
        }
        // Any tag that matches no constant ends here.
        return null;
    }
}

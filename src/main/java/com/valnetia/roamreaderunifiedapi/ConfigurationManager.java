/*
 * Lists what a reader model's manager offers for setting up and querying a reader. It covers the
 * data-object lists for amount, online and response data, contact and contactless; AID lists and
 * public keys; key serial numbers and session keys; firmware version, checksum, update and RKI;
 * beep, contactless, power-saving and user-interface options; and status queries such as battery,
 * card presence, statistics and version. Almost every call reports back through a
 * DeviceResponseHandler; the calls without one give no reply through a handler.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.ApplicationSelectionOption;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareChecksumType;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareComponentType;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Set;

/**
 * Setting up a reader (data lists, applications, keys, options) and reading its state.
 */
public interface ConfigurationManager {
    /**
     * Each set...DOL call takes a handler and so gives an answer; the setExpected... counterparts
     * below take none.
     */
    void setAmountDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setOnlineDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setResponseDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setContactlessOnlineDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    void setContactlessResponseDOL(List<Parameter> parameters, DeviceResponseHandler handler);

    /**
     * Takes no handler, so no answer comes back through one for the five setExpected... calls.
     */
    void setExpectedAmountDOL(List<Parameter> parameters);

    void setExpectedOnlineDOL(List<Parameter> parameters);

    void setExpectedResponseDOL(List<Parameter> parameters);

    void setExpectedContactlessOnlineDOL(List<Parameter> parameters);

    void setExpectedContactlessResponseDOL(List<Parameter> parameters);

    /**
     * The AID lists are Sets, so a caller cannot pass the same identifier twice.
     */
    void submitAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void submitContactlessAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void submitAIDWithTLVDataList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void submitPublicKey(PublicKey publicKey, DeviceResponseHandler handler);

    void clearAIDSList(DeviceResponseHandler handler);

    void clearPublicKeys(DeviceResponseHandler handler);

    void readVersion(DeviceResponseHandler handler);

    void readVersionExt(DeviceResponseHandler handler);

    void getDeviceCapabilities(DeviceResponseHandler handler);

    void readKeyMappingInfo(DeviceResponseHandler handler);

    void readCertificateFilesVersion(DeviceResponseHandler handler);

    void retrieveKSN(DeviceResponseHandler handler);

    /**
     * The overload above has no instance argument; this one lets the caller choose which KSN
     * instance to read.
     */
    void retrieveKSN(Integer ksnInstance, DeviceResponseHandler handler);

    /**
     * masterKeySlot is a String while sessionKeySlot is an Integer.
     */
    void loadSessionKey(Integer sessionKeySlot, String masterKeySlot, String ksn, String trackData, String pinData,
                        String deviceData, DeviceResponseHandler handler);

    void getFirmwareVersion(FirmwareComponentType componentType, DeviceResponseHandler handler);

    void setFirmwareVersion(FirmwareComponentType componentType, String version, DeviceResponseHandler handler);

    void getFirmwareChecksumInfo(FirmwareChecksumType checksumType, DeviceResponseHandler handler);

    /**
     * The firmware comes from a file path on the device, not from bytes passed in.
     */
    void updateFirmware(String firmwareFilePath, DeviceResponseHandler handler);

    /**
     * Has no handler, so any outcome of the cancel is not reported through one.
     */
    void cancelFirmwareUpdate();

    void enableFirmwareUpdateMode(DeviceResponseHandler handler);

    void enableRkiMode(DeviceResponseHandler handler);

    void triggerRki(String clientNonce, DeviceResponseHandler handler);

    void configureBeep(Boolean quickBeepsBefore, Boolean quickBeepsAfter, Boolean longBeep, DeviceResponseHandler handler);

    /**
     * The four overloads grow in steps: the second adds optionValue, the third adds firstByteBit4
     * and firstByteBit3, the fourth adds firstByteBit7; the nine suppress flags stay in the same
     * order in each.
     */
    void configureContactlessTransactionOptions(Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
            Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError, Boolean suppressProcessComplete,
            Boolean suppressSelectedApp, Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
            Boolean suppressInterruptTap, DeviceResponseHandler handler);

    void configureContactlessTransactionOptions(Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
            Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError, Boolean suppressProcessComplete,
            Boolean suppressSelectedApp, Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
            Boolean suppressInterruptTap, Integer optionValue, DeviceResponseHandler handler);

    void configureContactlessTransactionOptions(Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
            Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError, Boolean suppressProcessComplete,
            Boolean suppressSelectedApp, Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
            Boolean suppressInterruptTap, Boolean firstByteBit4, Boolean firstByteBit3, Integer optionValue,
            DeviceResponseHandler handler);

    void configureContactlessTransactionOptions(Boolean suppressBluetoothCardSense, Boolean suppressPartialPreAuthFunctionality,
            Boolean suppressChipTapToCardSelect, Boolean suppressCardRemovedError, Boolean suppressProcessComplete,
            Boolean suppressSelectedApp, Boolean suppressDuplicateTransactionError, Boolean suppressPartialPreAuthMessage,
            Boolean suppressInterruptTap, Boolean firstByteBit4, Boolean firstByteBit3, Integer optionValue,
            Boolean firstByteBit7, DeviceResponseHandler handler);

    void enableContactless(DeviceResponseHandler handler);

    void disableContactless(DeviceResponseHandler handler);

    /**
     * Takes seconds, while setShutDownModeTime below takes minutes.
     */
    void setEnergySaverModeTime(Integer seconds, DeviceResponseHandler handler);

    void setShutDownModeTime(Integer minutes, DeviceResponseHandler handler);

    /**
     * The overload without arguments sets no message time, language or format values; the next one
     * takes them.
     */
    void setUserInterfaceOptions(DeviceResponseHandler handler);

    void setUserInterfaceOptions(Integer messageDisplayTime, LanguageCode languageCode, Byte maskPAN,
                                 Byte fixedLengthMessageFormat, DeviceResponseHandler handler);

    /**
     * In seconds, with no handler to answer.
     */
    void setCommandTimeout(Integer timeoutInSeconds);

    void getBatteryStatus(DeviceResponseHandler handler);

    /**
     * getBatteryStatus above and this call are separate queries; this one has the charging state
     * in its name.
     */
    void getBatteryLevelWithChargingStatus(DeviceResponseHandler handler);

    void getCardInsertionStatus(DeviceResponseHandler handler);

    void getCardPresenceInRFFieldStatus(DeviceResponseHandler handler);

    void getDeviceStatistics(DeviceResponseHandler handler);

    void generateBeep(DeviceResponseHandler handler);

    void resetDevice(DeviceResponseHandler handler);

    void setApplicationSelectionFlag(ApplicationSelectionOption option, DeviceResponseHandler handler);

    void changeSystemLanguage(LanguageCode languageCode, DeviceResponseHandler handler);
}

/*
 * Turns requests into reader commands as hex strings and keeps no state between calls. Each public
 * builder picks INS, P1 and P2, formats its arguments as hex data (often through tlv or ascii),
 * and hands them to apdu, which adds the class byte, the length and the trailing 00. Numbers are
 * written as fixed-width uppercase hex, so the width sets their range: one byte holds 0 to 255 and
 * two bytes hold 0 to 65535. Where a builder chooses P1 from a command or option, any value it
 * does not name gets the last choice.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.ApplicationSelectionOption;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareChecksumType;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareComponentType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Map;

/**
 * Builds the commands sent to the reader, as hex. A command is CLA FF, INS, P1, P2, the data length
 * (two bytes for the configuration instruction 81, else one), the data, and 00:
 * INS 01 reads device information, 02 runs EMV transactions, 03 reads cards and keys, 06 operates
 * the device, 81 configures it, 84 uses its keypad. Card data goes as EMV TLV (tag, length,
 * value); a data list (DOL) as the tags alone.
 */
public class LandiCommandHelper {

    /**
     * The length counts bytes, so data must be hex of even length. For example,
     * getReadVersionCommand gives FF 01 00 00, length 00, no data, then 00, which is FF0100000000.
     */
    static String apdu(String ins, String p1, String p2, String data) {
        // Only INS 81 gets a four-digit length. getEnableContactlessCommand(true) gives FF 81 21
        // 01 0000 00. With any other INS, data over 255 bytes prints more than two length digits.
        String length = "81".equals(ins) ? String.format("%04X", data.length() / 2) : String.format("%02X", data.length() / 2);
        return "FF" + ins + p1 + p2 + length + data + "00";
    }

    static String apdu(String ins, String p1) {
        return apdu(ins, p1, "00", "");
    }

    /**
     * One TLV: the tag, its length and the value (hex).
     */
    static String tlv(String tag, String value) {
        int length = value.length() / 2;
        // Lengths up to 127 bytes take one byte. Longer values get the prefix 81 and then the
        // length, so 200 bytes becomes 81C8 and 127 stays 7F.
        return tag + (length > 0x7F ? String.format("81%02X", length) : String.format("%02X", length)) + value;
    }

    static String ascii(String text) {
        StringBuilder hex = new StringBuilder();
        // Each character becomes its code in two hex digits, so "AB" becomes 4142. A character
        // above 255 prints more digits.
        for (char c : text.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }

    /**
     * Start (P1 00), complete (01) or send data to (05) an EMV transaction; every parameter given
     * with an EMV tag and a hex value goes into the data.
     */
    public static String getTransactionCommand(DeviceType deviceType, Map<Parameter, Object> params) {
        // The entries are written in the map's own iteration order.
        StringBuilder data = new StringBuilder();
        for (Map.Entry<Parameter, Object> param : params.entrySet()) {
            // Only parameters that have an EMV tag and a String value are written; the Command
            // entry is a Command, so it is left out.
            if (param.getKey().getTag() != null && param.getValue() instanceof String) {
                data.append(tlv(param.getKey().getTag(), (String) param.getValue()));
            }
        }
        Command command = (Command) params.get(Parameter.Command);
        // Any command other than start or complete, null included, gets P1 05.
        String p1 = command == Command.EMVStartTransaction ? "00" : command == Command.EMVCompleteTransaction ? "01" : "05";
        return apdu("02", p1, "00", data.toString());
    }

    public static String getTransactionStopCommand(Map<Parameter, Object> params) {
        return apdu("02", "02");
    }

    public static String getFinalAppSelectionCommand(Map<Parameter, Object> params) {
        // The AID must be in params, since toString on a missing entry throws
        // NullPointerException.
        return apdu("02", "03", "00", tlv(Parameter.ApplicationIdentifier.getTag(), params.get(Parameter.ApplicationIdentifier).toString()));
    }

    public static String getResumeTransactionCommand() {
        return apdu("02", "04");
    }

    public static String getReadVersionCommand() {
        return apdu("01", "00");
    }

    public static String getReadVersionCommandExt() {
        return apdu("01", "01");
    }

    public static String getReadCapabilitiesCommand() {
        return apdu("01", "02");
    }

    public static String getReadKeyMappingInfoCommand() {
        return apdu("01", "03");
    }

    public static String getReadCertificateFilesVersionCommand() {
        return apdu("01", "04");
    }

    public static String getGetFirmwareVersionCommand(FirmwareComponentType componentType) {
        // P1 is the enum ordinal, so reordering FirmwareComponentType changes the byte sent.
        // getFirmwareChecksumCommand does the same with FirmwareChecksumType.
        return apdu("01", "05", String.format("%02X", componentType.ordinal()), "");
    }

    public static String getFirmwareChecksumCommand(FirmwareChecksumType checksumType) {
        return apdu("01", "06", String.format("%02X", checksumType.ordinal()), "");
    }

    public static String getDeviceStatisticsCommand() {
        return apdu("01", "07");
    }

    public static String getBatteryStatusCommand() {
        return apdu("01", "08");
    }

    public static String getBatteryLevelWithChargingStatusCommand() {
        // P1 01, against 00 in getBatteryStatusCommand, asks for the charging status as well.
        return apdu("01", "08", "01", "");
    }

    public static String getCardInsertionStatusCommand() {
        return apdu("01", "09");
    }

    public static String getCardPresenceInRFFieldStatusCommand() {
        return apdu("01", "0A");
    }

    public static String getReadMagStripeCommand() {
        return apdu("03", "00");
    }

    public static String getEncryptedDataStatusCommand() {
        return apdu("03", "01");
    }

    public static String getRetrieveKSNCommand(int ksnInstance) {
        // The instance number goes in P1 as one byte.
        return apdu("03", "02", String.format("%02X", ksnInstance), "");
    }

    public static String getWaitForCardRemovalCommand(int timeoutMillis) {
        // The timeout is two bytes of data, up to 65535 ms. For example, 5000 gives FF 03 03 00 02
        // 1388 00.
        return apdu("03", "03", "00", String.format("%04X", timeoutMillis));
    }

    public static String getGenerateBeepCommand() {
        return apdu("06", "00");
    }

    public static String getResetReaderCommand() {
        return apdu("06", "01");
    }

    public static String getEnableFirmwareUpdateCommand() {
        return apdu("06", "02");
    }

    public static String getEnableRkiModeCommand() {
        return apdu("06", "03");
    }

    /**
     * P1 01 to 05: the amount, online, response, contactless online and contactless response DOL.
     */
    public static String getConfigureDOLListCommand(Command command, List<Parameter> dol) {
        String p1;
        // Any command not listed, such as the contactless response DOL, gets 05.
        switch (command) {
            case ConfigureAmountDOLData:
                p1 = "01";
                break;
            case ConfigureOnlineDOLData:
                p1 = "02";
                break;
            case ConfigureResponseDOLData:
                p1 = "03";
                break;
            case ConfigureContactlessOnlineDOLData:
                p1 = "04";
                break;
            default:
                p1 = "05";
        }
        StringBuilder tags = new StringBuilder();
        for (Parameter parameter : dol) {
            // Only the tags are concatenated, with no lengths; parameters without a tag are
            // dropped.
            if (parameter.getTag() != null) {
                tags.append(parameter.getTag());
            }
        }
        return apdu("81", p1, "00", tags.toString());
    }

    /**
     * P1 10, 11, 12: contact, contactless, or contact applications with data; each AID with its
     * priority and label.
     */
    public static String getSubmitAIDListCommand(Command command, List<ApplicationIdentifier> aids) {
        StringBuilder data = new StringBuilder();
        for (ApplicationIdentifier aid : aids) {
            // For each AID, the AID comes first, then its priority and its label when present,
            // with the label turned to character codes.
            data.append(tlv(Parameter.ApplicationIdentifier.getTag(), aid.getAID()));
            if (aid.getPriorityIndicator() != null) {
                data.append(tlv(Parameter.ApplicationPriorityIndicator.getTag(), aid.getPriorityIndicator()));
            }
            if (aid.getApplicationLabel() != null) {
                data.append(tlv(Parameter.ApplicationLabel.getTag(), ascii(aid.getApplicationLabel())));
            }
        }
        // SubmitAIDsList gives P1 10, SubmitContactlessAIDsList gives 11, and any other command
        // gives 12.
        String p1 = command == Command.SubmitAIDsList ? "10" : command == Command.SubmitContactlessAIDsList ? "11" : "12";
        return apdu("81", p1, "00", data.toString());
    }

    /**
     * RID, index, then modulus and exponent each after a one-byte length.
     */
    public static String getSubmitPublicKeyListCommand(PublicKey publicKey) {
        // The RID and index go in unchanged with no length. The modulus and exponent each follow a
        // one-byte length in bytes, so exponent 03 is written 0103.
        return apdu("81", "13", "00", publicKey.rid + publicKey.index + String.format("%02X", publicKey.modulus.length() / 2)
                + publicKey.modulus + String.format("%02X", publicKey.exponent.length() / 2) + publicKey.exponent);
    }

    public static String getClearAIDsListCommand() {
        return apdu("81", "14");
    }

    public static String getClearPubliKeysCommand() {
        return apdu("81", "15");
    }

    public static String getConfigureBeepCommand(Boolean quickBeepsBefore, Boolean quickBeepsAfter, Boolean longBeep) {
        // Bit flags: before 1, after 2, long 4. For example, (true, false, true) gives 05. A null
        // argument throws NullPointerException on unboxing.
        return apdu("81", "20", "00", String.format("%02X", (quickBeepsBefore ? 1 : 0) | (quickBeepsAfter ? 2 : 0) | (longBeep ? 4 : 0)));
    }

    public static String getEnableContactlessCommand(boolean enable) {
        return apdu("81", "21", enable ? "01" : "00", "");
    }

    public static String getEnergySaverModeTimeCommand(Integer seconds) {
        // The time is two bytes: 300 seconds gives 012C. getShutDownModeTimeCommand writes minutes
        // the same way.
        return apdu("81", "22", "00", String.format("%04X", seconds));
    }

    public static String getShutDownModeTimeCommand(Integer minutes) {
        return apdu("81", "23", "00", String.format("%04X", minutes));
    }

    public static String getApplicationSelectionFlagCommand(ApplicationSelectionOption option) {
        // PinPad gives P1 01; any other option gives 00.
        return apdu("81", "25", option == ApplicationSelectionOption.PinPad ? "01" : "00", "");
    }

    public static String getSetFirmwareVersionCommand(FirmwareComponentType componentType, String version) {
        // A null version sends no data.
        return apdu("81", "26", String.format("%02X", componentType.ordinal()), version == null ? "" : ascii(version));
    }

    public static String getLoadSessionKeyCommand(Integer sessionKeySlot, String masterKeySlot, String ksn, String trackData,
                                                  String pinData, String deviceData) {
        // The session slot goes in P1 as one byte. The master key slot goes in unchanged, then
        // come the KSN and track-data TLVs. The PIN and device data TLVs are added only when they
        // are not null.
        return apdu("81", "27", String.format("%02X", sessionKeySlot), masterKeySlot + tlv(Parameter.KSN.getTag(), ksn)
                + tlv("DFEE24", trackData) + (pinData == null ? "" : tlv("DFEE25", pinData))
                + (deviceData == null ? "" : tlv("DFEE26", deviceData)));
    }

    /**
     * Default options: prompts shown 5 seconds, in English, the card number masked.
     */
    public static String getSetUserInterfaceOptionsCommand() {
        return apdu("81", "06", "00", "1388656E0100");
    }

    public static String getCaptureKeyPressCommandWithTimeout(Integer timeoutSeconds) {
        // One byte of seconds, so at most 255.
        return apdu("84", "02", "00", String.format("%02X", timeoutSeconds));
    }

    public static String getCollectKeyedCardDataCommand() {
        return apdu("84", "01");
    }

    /**
     * P1 03 collects a tip amount, 04 a postal code, waiting at most the given seconds.
     */
    public static String getKeypadCollectCommand(Command command, int timeoutSeconds) {
        // CollectTipAmount gives P1 03; any other command gives 04.
        return apdu("84", command == Command.CollectTipAmount ? "03" : "04", "00", String.format("%02X", timeoutSeconds));
    }
}

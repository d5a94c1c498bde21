/*
 * Turns reply bytes from the reader into EnumMaps keyed by Parameter, with a new map from every
 * call. parseTlv does most of the work: it walks tag, length and value records, keeps the tags
 * that Parameter knows, and gathers repeated AIDs into one list. parseEMVCommandResponse takes the
 * response type from byte 0, parses the TLVs after it, trims them to the matching DOL, then adds
 * the type and the card type. parseReaderVersion cuts fixed 20-byte fields. The remaining parsers
 * pass the whole reply to parseTlv, store it under one parameter as trimmed text or hex, or read
 * only its first byte.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

/**
 * Reads the data of the reader's replies (see LandiCommandHelper). Card data comes as EMV TLV;
 * values are hex, except names, labels and the masked card number, which are text. An EMV reply
 * starts with one byte naming its ResponseType (its ordinal plus one).
 */
public class LandiResponseParser {

    /**
     * Values of these parameters are decoded as ASCII text instead of hex.
     */
    static final List<Parameter> TEXT_VALUES = Arrays.asList(Parameter.ApplicationLabel, Parameter.CardholderName, Parameter.MaskedPAN);

    /**
     * The TLVs from the given offset, under the parameters of their tags; unknown tags are skipped.
     * A list of applications (one 4F after another) goes under ListOfApplicationIdentifiers.
     */
    static EnumMap<Parameter, Object> parseTlv(byte[] data, int offset) {
        EnumMap<Parameter, Object> values = new EnumMap<Parameter, Object>(Parameter.class);
        List<ApplicationIdentifier> aids = new ArrayList<ApplicationIdentifier>();
        int i = offset;
        while (i < data.length) {
            int tagStart = i;
            // If the low five bits of the first tag byte are all set, more tag bytes follow while
            // their high bit is set. DF EE 24 reads as tag DFEE24, because EE has the high bit set
            // and 24 does not.
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i++] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            String tag = ByteUtils.byteArray2HexString(Arrays.copyOfRange(data, tagStart, i));
            // A length byte of 81 means the next byte holds the length; 82 means the next two
            // bytes, high byte first. So 81 C8 is 200 and 82 01 2C is 300. Any other byte is the
            // length itself.
            int length = data[i++] & 0xFF;
            if (length == 0x81) {
                length = data[i++] & 0xFF;
            } else if (length == 0x82) {
                length = ((data[i++] & 0xFF) << 8) | (data[i++] & 0xFF);
            }
            // A value that runs past the end of the data is padded with zero bytes by copyOfRange.
            // A tag or length that runs past the end throws ArrayIndexOutOfBoundsException.
            byte[] value = Arrays.copyOfRange(data, i, i + length);
            i += length;
            Parameter parameter = Parameter.fromTag(tag);
            if (parameter == null) {
                // An unknown tag is skipped only after i has moved past its value, so parsing
                // continues with the next record.
                continue;
            }
            // A second AID closes the previous one. For AID A with a priority and a label,
            // followed by AID B, A and its fields go into the list here, and B is added after the
            // loop.
            if (parameter == Parameter.ApplicationIdentifier && values.containsKey(Parameter.ApplicationIdentifier)) {
                aids.add(toAid(values));
            }
            // A repeated tag other than the AID overwrites the earlier value.
            values.put(parameter, TEXT_VALUES.contains(parameter) ? ByteUtils.byteArray2ASCIIString(value) : ByteUtils.byteArray2HexString(value));
        }
        // A single AID stays as plain entries; only two or more produce
        // ListOfApplicationIdentifiers, and the last AID is moved into that list too.
        if (!aids.isEmpty()) {
            aids.add(toAid(values));
            values.put(Parameter.ListOfApplicationIdentifiers, aids);
        }
        return values;
    }

    static ApplicationIdentifier toAid(EnumMap<Parameter, Object> values) {
        // The fields are removed rather than read, so the next AID's priority and label start
        // empty; a missing field gives null.
        return new ApplicationIdentifier((String) values.remove(Parameter.ApplicationIdentifier),
                (String) values.remove(Parameter.ApplicationPriorityIndicator), (String) values.remove(Parameter.ApplicationLabel));
    }

    /**
     * The reply's data under its response type and the way the card was read. Of the card data,
     * only what the DOL configured for that type asks for is kept, when one is configured.
     */
    public static EnumMap<Parameter, Object> parseEMVCommandResponse(Command command, List<Parameter> amountDOL, List<Parameter> responseDOL,
            List<Parameter> onlineDOL, List<Parameter> contactlessResponseDOL, List<Parameter> contactlessOnlineDOL, byte[] response) {
        EnumMap<Parameter, Object> values = new EnumMap<Parameter, Object>(Parameter.class);
        // An empty or null reply gives an empty map with no ResponseType or CardType.
        if (response == null || response.length == 0) {
            return values;
        }
        // The first byte minus one is the ResponseType ordinal, so 01 gives values()[0]. A first
        // byte of 00, or one past the enum's size, throws ArrayIndexOutOfBoundsException.
        ResponseType responseType = ResponseType.values()[(response[0] & 0xFF) - 1];
        // The TLVs start after the type byte.
        values.putAll(parseTlv(response, 1));
        List<Parameter> dol = null;
        // Types not named below keep ContactEMV and no DOL filter.
        CardType cardType = CardType.ContactEMV;
        switch (responseType) {
            case CONTACT_ONLINE_DOL:
                dol = onlineDOL;
                break;
            case CONTACT_RESPONSE_DOL:
            case CONTACT_QUICK_CHIP_RESPONSE_DOL:
                dol = responseDOL;
                break;
            case CONTACT_AMOUNT_DOL:
                dol = amountDOL;
                break;
            case CONTACTLESS_ONLINE_DOL:
                dol = contactlessOnlineDOL;
                cardType = CardType.ContactlessEMV;
                break;
            case CONTACTLESS_RESPONSE_DOL:
                dol = contactlessResponseDOL;
                cardType = CardType.ContactlessEMV;
                break;
            case MAGNETIC_CARD_DATA:
                cardType = CardType.MagneticStripe;
                break;
            default:
                break;
        }
        // retainAll drops every key the DOL does not list, ListOfApplicationIdentifiers included.
        // A null DOL keeps everything, and so does the magnetic type.
        if (dol != null) {
            values.keySet().retainAll(dol);
        }
        // These two are added after the filter, so the DOL cannot remove them.
        values.put(Parameter.ResponseType, responseType);
        values.put(Parameter.CardType, cardType);
        return values;
    }

    public static EnumMap<Parameter, Object> parseReadMagneticCardDataCommandResponse(byte[] response) {
        // A null reply gives only the CardType entry.
        EnumMap<Parameter, Object> values = parseTlv(response == null ? new byte[0] : response, 0);
        values.put(Parameter.CardType, CardType.MagneticStripe);
        return values;
    }

    public static EnumMap<Parameter, Object> parseEncryptedDataStatusCommandResponse(byte[] response) {
        return parseTlv(response, 0);
    }

    /**
     * Ten text fields of 20 bytes: hardware type, firmware version, serial number, Bluetooth
     * address, and six more this library does not read.
     */
    public static EnumMap<Parameter, Object> parseReaderVersion(byte[] response) {
        EnumMap<Parameter, Object> values = new EnumMap<Parameter, Object>(Parameter.class);
        // Only the first four fields are read, which need 4 × 20 = 80 bytes. A shorter reply gives
        // an empty map.
        if (response != null && response.length >= 80) {
            values.put(Parameter.ReaderVersionInfo, new ReaderVersionInfo(field(response, 0), field(response, 1),
                    field(response, 2), field(response, 3)));
        }
        return values;
    }

    static String field(byte[] response, int index) {
        // Field n covers bytes 20n to 20n+19; field 3, for example, is bytes 60 to 79, with
        // surrounding spaces trimmed.
        return ByteUtils.byteArray2ASCIIString(Arrays.copyOfRange(response, index * 20, index * 20 + 20)).trim();
    }

    public static EnumMap<Parameter, Object> parseReaderCapabilities(DeviceType deviceType, byte[] response) {
        return parseTlv(response, 0);
    }

    public static EnumMap<Parameter, Object> parseFirmwareVersion(byte[] response) {
        return text(Parameter.FirmwareVersion, response);
    }

    public static EnumMap<Parameter, Object> parseKeyMappingInfo(byte[] response) {
        return text(Parameter.KeyMappingInfo, response);
    }

    public static EnumMap<Parameter, Object> parseCertificateFilesVersion(byte[] response) {
        return text(Parameter.CertificateFilesVersion, response);
    }

    public static EnumMap<Parameter, Object> parseDeviceStatistics(byte[] response) {
        return text(Parameter.DeviceStatistics, response);
    }

    static EnumMap<Parameter, Object> text(Parameter parameter, byte[] response) {
        EnumMap<Parameter, Object> values = new EnumMap<Parameter, Object>(Parameter.class);
        // The whole reply is stored as one trimmed text value.
        values.put(parameter, ByteUtils.byteArray2ASCIIString(response).trim());
        return values;
    }

    public static EnumMap<Parameter, Object> parseKeyPressedCaptured(byte[] response) {
        EnumMap<Parameter, Object> values = new EnumMap<Parameter, Object>(Parameter.class);
        // The reply is stored as its raw hex.
        values.put(Parameter.KeyPressed, ByteUtils.byteArray2HexString(response));
        return values;
    }

    public static EnumMap<Parameter, Object> parseKeyedCardDataReturned(byte[] response) {
        return parseTlv(response, 0);
    }

    public static Boolean parseCardInsertionStatus(byte[] response) {
        // True only when the first byte is 1; an empty reply gives false.
        return response.length > 0 && response[0] == 1;
    }

    public static Boolean parseCardPresenceInRFFieldStatus(byte[] response) {
        return response.length > 0 && response[0] == 1;
    }

    public static EnumMap<Parameter, Object> parseMasterSessionPINKeypadControlResponse(String response) {
        // The hex text is converted to bytes first, then parsed as TLV from the start.
        return parseTlv(HexUtils.convertHexToByteArray(response), 0);
    }

    public static EnumMap<Parameter, Object> parseTDESBlockPINKeypadControlResponse(String response) {
        return parseTlv(HexUtils.convertHexToByteArray(response), 0);
    }
}

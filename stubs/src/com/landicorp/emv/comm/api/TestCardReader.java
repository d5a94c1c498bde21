/*
 * Stand-in for the card reader hardware (an RP45 on USB) at the other end of the Landi transport
 * stand-in, with one test card (a contact EMV Visa card, one application) always presented. It
 * answers the commands that the reader library builds (LandiCommandHelper) in the format its parser
 * reads (LandiResponseParser): CLA FF, INS, P1, P2, data length (two bytes for INS 81, else one),
 * data; replies end with a status word (9000 done, 6D00 unknown command, 6A82 application not set
 * up, 6985 no transaction). EMV replies start with the response type (1 online, 2 response data,
 * 7 magnetic stripe) followed by TLVs of the tags the configured DOL asks for. Progress frames:
 * C003 card inserted, C004 remove card (while waiting for its removal), C006 swipe detected. It does not encrypt: the "encrypted"
 * track is the track data itself.
 */
package com.landicorp.emv.comm.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TestCardReader {
    public interface ProgressSink {
        void onProgress(byte[] frame);
    }

    public static final TestCardReader INSTANCE = new TestCardReader();

    public static final String PAN = "4761739001010010";
    public static final String EXPIRY = "301231";
    public static final String CARDHOLDER = "TEST CARD/VISA";
    public static final String AID = "A0000000031010";
    public static final String LABEL = "VISA CREDIT";
    public static final String SERIAL = "45012345";

    static final List<String> DEFAULT_ONLINE_DOL = Arrays.asList("4F", "50", "57", "5F24", "9F26", "9F27", "9F34", "DFEE12", "DFEE23");
    static final List<String> DEFAULT_RESPONSE_DOL = Arrays.asList("9F26", "9F27", "95", "9B", "8A");

    /** Configured data lists by their P1 (01 amount, 02 online, 03 response). */
    final Map<String, List<String>> dols = new HashMap<String, List<String>>();
    final List<String> aids = new ArrayList<String>();
    /** Tags of the transaction in progress: what the terminal sent and what the card computed. */
    final Map<String, String> transaction = new LinkedHashMap<String, String>();
    boolean cardInserted;
    int atc;
    long ksnCounter;
    final SecureRandom random = new SecureRandom();

    public synchronized byte[] answer(byte[] command, ProgressSink progress) {
        if (command.length < 5 || (command[0] & 0xFF) != 0xFF) {
            return sw("6700");
        }
        String ins = hex(command[1]), p1 = hex(command[2]), p2 = hex(command[3]);
        int dataStart = ins.equals("81") ? 6 : 5;
        int length = command.length < dataStart ? 0 : ins.equals("81") ? ((command[4] & 0xFF) << 8) | (command[5] & 0xFF) : command[4] & 0xFF;
        byte[] data = Arrays.copyOfRange(command, Math.min(dataStart, command.length), Math.min(dataStart + length, command.length));
        switch (ins + p1) {
            case "0100":
                return reply(bytes(version()));
            case "0101":
                return reply("RP45 firmware 4.0.6, EMV kernel 7.0".getBytes(StandardCharsets.US_ASCII));
            case "0102":
                return reply(bytes(tlv("9F1E", ascii(SERIAL)) + tlv("9F33", "E0F8C8") + tlv("9F40", "6000F0A001")
                        + tlv("9F35", "22") + tlv("9F1A", "0840")));
            case "0105":
                return reply("4.0.6".getBytes(StandardCharsets.US_ASCII));
            case "0108":
                return reply(new byte[]{0x55});
            case "0109":
                return reply(new byte[]{(byte) (cardInserted ? 1 : 0)});
            case "010A":
                return reply(new byte[]{0});
            case "0200":
            case "0203":
            case "0205":
                return startTransaction(data, progress);
            case "0201":
                return completeTransaction(data);
            case "0202":
                cardInserted = false;
                transaction.clear();
                return sw("9000");
            case "0204":
                return transaction.isEmpty() ? sw("6985") : emvReply(1, "02");
            case "0300":
                progress.onProgress(bytes("C006"));
                return reply(bytes(tlv("DFEE4B", ascii(maskedPan())) + tlv("5F24", EXPIRY) + tlv("5F20", ascii(CARDHOLDER))
                        + tlv("5F30", "0201")));
            case "0301":
                return reply(bytes(tlv("DFEE12", nextKsn()) + tlv("DFEE23", ascii(track2()))));
            case "0302":
                return reply(bytes(nextKsn()));
            case "0303":
                removeCard(progress);
                return sw("9000");
            case "0600":
            case "0601":
                transaction.clear();
                return sw("9000");
            case "8101":
            case "8102":
            case "8103":
            case "8104":
            case "8105":
                List<String> tags = new ArrayList<String>();
                for (int i = 0; i < data.length; ) {
                    int start = i;
                    if ((data[i++] & 0x1F) == 0x1F) {
                        while ((data[i++] & 0x80) != 0) {
                            // further tag bytes
                        }
                    }
                    tags.add(hex(Arrays.copyOfRange(data, start, i)));
                }
                dols.put(p1, tags);
                return sw("9000");
            case "8110":
            case "8111":
            case "8112":
                Map<String, String> values = tlvs(data);
                for (String entry : values.keySet()) {
                    if (entry.startsWith("4F#")) {
                        aids.add(values.get(entry));
                    }
                }
                return sw("9000");
            case "8114":
                aids.clear();
                return sw("9000");
            case "8106":
            case "8113":
            case "8115":
            case "8120":
            case "8121":
            case "8122":
            case "8123":
            case "8124":
                return sw("9000");
            default:
                return sw("6D00");
        }
    }

    private byte[] startTransaction(byte[] data, ProgressSink progress) {
        if (!aids.contains(AID)) {
            return sw("6A82");
        }
        transaction.putAll(tlvs(data));
        if (!cardInserted) {
            cardInserted = true;
            atc++;
            transaction.put("9F37", String.format("%08X", random.nextInt()));
            progress.onProgress(bytes("C003"));
        }
        transaction.put("9F27", "80");
        transaction.put("95", "0000008000");
        transaction.put("9B", "E800");
        transaction.put("9F26", cryptogram("80"));
        return emvReply(1, "02");
    }

    /**
     * The card accepts the issuer's approval (authorisation response code "00") with a TC and
     * declines anything else with an AAC.
     */
    private byte[] completeTransaction(byte[] data) {
        if (transaction.isEmpty()) {
            return sw("6985");
        }
        transaction.putAll(tlvs(data));
        String cid = "3030".equals(transaction.get("8A")) ? "40" : "00";
        transaction.put("9F27", cid);
        transaction.put("9B", "F800");
        transaction.put("9F26", cryptogram(cid));
        return emvReply(2, "03");
    }

    private void removeCard(ProgressSink progress) {
        if (cardInserted) {
            progress.onProgress(bytes("C004"));
        }
        cardInserted = false;
        transaction.clear();
    }

    private byte[] emvReply(int responseType, String dolP1) {
        List<String> dol = dols.get(dolP1) != null ? dols.get(dolP1) : dolP1.equals("02") ? DEFAULT_ONLINE_DOL : DEFAULT_RESPONSE_DOL;
        StringBuilder reply = new StringBuilder(String.format("%02X", responseType));
        for (String tag : dol) {
            String value = value(tag);
            if (value != null) {
                reply.append(tlv(tag, value));
            }
        }
        return reply(bytes(reply.toString()));
    }

    private String value(String tag) {
        switch (tag) {
            case "4F":
            case "84":
                return AID;
            case "50":
                return ascii(LABEL);
            case "57":
                return track2Equivalent();
            case "5A":
                return PAN;
            case "5F20":
                return ascii(CARDHOLDER);
            case "5F24":
                return EXPIRY;
            case "5F34":
                return "01";
            case "82":
                return "1C00";
            case "9F10":
                return "06010A03A00000";
            case "9F34":
                return "1E0300";
            case "9F36":
                return String.format("%04X", atc);
            case "9F33":
                return "E0F8C8";
            case "9F35":
                return "22";
            case "9F1E":
                return ascii(SERIAL);
            case "DFEE4B":
                return ascii(maskedPan());
            case "DFEE12":
                return nextKsn();
            case "DFEE23":
                return ascii(track2());
            default:
                return transaction.get(tag);
        }
    }

    static String maskedPan() {
        return PAN.substring(0, 6) + "******" + PAN.substring(PAN.length() - 4);
    }

    static String track2() {
        return PAN + "=" + EXPIRY.substring(0, 4) + "2010000000000";
    }

    static String track2Equivalent() {
        String track = PAN + "D" + EXPIRY.substring(0, 4) + "2010000000000";
        return track.length() % 2 == 0 ? track : track + "F";
    }

    private String nextKsn() {
        return String.format("FFFF9876543210E%05X", ++ksnCounter);
    }

    /**
     * The cryptogram is the first 8 bytes of a SHA-256 digest over the PAN, amount (9F02), ATC,
     * unpredictable number (9F37) and CID, and no card key is used. An EMV card instead computes
     * its application cryptogram as a MAC under its own secret key, so these values match no real
     * card's.
     */
    private String cryptogram(String cid) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((PAN + transaction.get("9F02") + atc
                    + transaction.get("9F37") + cid).getBytes(StandardCharsets.US_ASCII));
            return hex(Arrays.copyOf(digest, 8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String version() {
        String[] fields = {"RP45BT", "4.0.6", SERIAL, "", "RP45", "EMV L2 7.0", "", "", "", ""};
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(String.format("%-20s", field));
        }
        return ascii(text.toString());
    }

    /**
     * The TLVs of the data by tag; repeated AIDs are kept as "4F#1", "4F#2", ...
     */
    static Map<String, String> tlvs(byte[] data) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        int aidCount = 0;
        for (int i = 0; i < data.length; ) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i++] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            String tag = hex(Arrays.copyOfRange(data, start, i));
            int length = data[i++] & 0xFF;
            if (length == 0x81) {
                length = data[i++] & 0xFF;
            }
            values.put(tag.equals("4F") ? "4F#" + ++aidCount : tag, hex(Arrays.copyOfRange(data, i, i + length)));
            i += length;
        }
        return values;
    }

    static String tlv(String tag, String value) {
        int length = value.length() / 2;
        return tag + (length > 0x7F ? String.format("81%02X", length) : String.format("%02X", length)) + value;
    }

    static byte[] reply(byte[] data) {
        byte[] reply = Arrays.copyOf(data, data.length + 2);
        reply[data.length] = (byte) 0x90;
        return reply;
    }

    static byte[] sw(String statusWord) {
        return bytes(statusWord);
    }

    static String ascii(String text) {
        return hex(text.getBytes(StandardCharsets.US_ASCII));
    }

    static String hex(byte... bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

/*
 * Turns raw packets from a card swiper into a checked byte array and then into named string
 * fields. decodeData matches byte 0 against FormatId, checks the packet length and a trailing
 * CRC-8, and unmasks formats 30 to 33 with a 3DES-decrypted block. On failure it returns a
 * one-byte status code from 251 to 255, which getDecodeResult maps to
 * SwiperController.DecodeResult. The getters read fixed offsets chosen by the format byte, and for
 * format 12 also by the sub-pattern in byte 1; populateFields calls the ones that apply and puts
 * their results in a map. finalizeCardData zeroes the array afterwards.
 */
package unnamed;

import com.bbpos.swiper.Base64Coder;
import com.bbpos.swiper.SwiperController;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * All members are static and no per-call state is kept, so calls can come in any order, except
 * that finalizeCardData wipes the data the getters read.
 */
public final class CardDecoder {
	/**
	 * Returned by decodeData only for null input; because it is zero-length, getDecodeResult maps
	 * it to DECODE_UNKNOWN_ERROR and populateFields adds nothing for it.
	 */
	public static final byte[] EMPTY = new byte[0];
	// Device decryption key (placeholder value)
	public static final byte[] KEY = {
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
	};

	/**
	 * Computes a CRC-8 over a prefix of a byte array using the 256-entry lookup table below.
	 */
	public static final class Crc8 {
        /**
         * Indexed by the running CRC XORed with the next data byte, masked to 0..255, so all 256
         * entries must stay in place.
         */
        public static final byte[] TABLE = new byte[]{(byte) 0, (byte) 7, (byte) 14, (byte) 9, (byte) 28, (byte) 27, (byte) 18, (byte) 21, (byte) 56, (byte) 63, (byte) 54, (byte) 49, (byte) 36, (byte) 35, (byte) 42, (byte) 45, (byte) 112, (byte) 119, (byte) 126, (byte) 121, (byte) 108, (byte) 107, (byte) 98, (byte) 101, (byte) 72, (byte) 79, (byte) 70, (byte) 65, (byte) 84, (byte) 83, (byte) 90, (byte) 93, (byte) -32, (byte) -25, (byte) -18, (byte) -23, (byte) -4, (byte) -5, (byte) -14, (byte) -11, (byte) -40, (byte) -33, (byte) -42, (byte) -47, (byte) -60, (byte) -61, (byte) -54, (byte) -51, (byte) -112, (byte) -105, (byte) -98, (byte) -103, (byte) -116, (byte) -117, (byte) -126, (byte) -123, (byte) -88, (byte) -81, (byte) -90, (byte) -95, (byte) -76, (byte) -77, (byte) -70, (byte) -67, (byte) -57, (byte) -64, (byte) -55, (byte) -50, (byte) -37, (byte) -36, (byte) -43, (byte) -46, (byte) -1, (byte) -8, (byte) -15, (byte) -10, (byte) -29, (byte) -28, (byte) -19, (byte) -22, (byte) -73, (byte) -80, (byte) -71, (byte) -66, (byte) -85, (byte) -84, (byte) -91, (byte) -94, (byte) -113, (byte) -120, (byte) -127, (byte) -122, (byte) -109, (byte) -108, (byte) -99, (byte) -102, (byte) 39, (byte) 32, (byte) 41, (byte) 46, (byte) 59, (byte) 60, (byte) 53, (byte) 50, (byte) 31, (byte) 24, (byte) 17, (byte) 22, (byte) 3, (byte) 4, (byte) 13, (byte) 10, (byte) 87, (byte) 80, (byte) 89, (byte) 94, (byte) 75, (byte) 76, (byte) 69, (byte) 66, (byte) 111, (byte) 104, (byte) 97, (byte) 102, (byte) 115, (byte) 116, (byte) 125, (byte) 122, (byte) -119, (byte) -114, (byte) -121, (byte) -128, (byte) -107, (byte) -110, (byte) -101, (byte) -100, (byte) -79, (byte) -74, (byte) -65, (byte) -72, (byte) -83, (byte) -86, (byte) -93, (byte) -92, (byte) -7, (byte) -2, (byte) -9, (byte) -16, (byte) -27, (byte) -30, (byte) -21, (byte) -20, (byte) -63, (byte) -58, (byte) -49, (byte) -56, (byte) -35, (byte) -38, (byte) -45, (byte) -44, (byte) 105, (byte) 110, (byte) 103, (byte) 96, (byte) 117, (byte) 114, (byte) 123, (byte) 124, (byte) 81, (byte) 86, (byte) 95, (byte) 88, (byte) 77, (byte) 74, (byte) 67, (byte) 68, (byte) 25, (byte) 30, (byte) 23, (byte) 16, (byte) 5, (byte) 2, (byte) 11, (byte) 12, (byte) 33, (byte) 38, (byte) 47, (byte) 40, (byte) 61, (byte) 58, (byte) 51, (byte) 52, (byte) 78, (byte) 73, (byte) 64, (byte) 71, (byte) 82, (byte) 85, (byte) 92, (byte) 91, (byte) 118, (byte) 113, (byte) 120, (byte) 127, (byte) 106, (byte) 109, (byte) 100, (byte) 99, (byte) 62, (byte) 57, (byte) 48, (byte) 55, (byte) 34, (byte) 37, (byte) 44, (byte) 43, (byte) 6, (byte) 1, (byte) 8, (byte) 15, (byte) 26, (byte) 29, (byte) 20, (byte) 19, (byte) -82, (byte) -87, (byte) -96, (byte) -89, (byte) -78, (byte) -75, (byte) -68, (byte) -69, (byte) -106, (byte) -111, (byte) -104, (byte) -97, (byte) -118, (byte) -115, (byte) -124, (byte) -125, (byte) -34, (byte) -39, (byte) -48, (byte) -41, (byte) -62, (byte) -59, (byte) -52, (byte) -53, (byte) -26, (byte) -31, (byte) -24, (byte) -17, (byte) -6, (byte) -3, (byte) -12, (byte) -13};

        /**
         * Starts from 0 and folds in data[0..length-1] with one table lookup per byte; bytes past
         * length are ignored, and length 0 yields 0. A packet passes when its last byte equals the
         * CRC of the bytes before it, which callers test by XORing the two and comparing with 0.
         */
        public static byte computeCrc8(byte[] data, int length) {
            byte crc = (byte) 0;
            for (int i = 0; i < length; i++) {
                // The & 255 turns a negative XOR result such as -3 into the table index 253.
                crc = TABLE[(data[i] ^ crc) & 255];
            }
            return crc;
        }
    }

    public static byte[] decodeData(byte[] rawDeviceResponse) {
        if (rawDeviceResponse == null) {
            return EMPTY;
        }
        byte[] result;
        // Set when a format matched the id and the length but failed the CRC; this changes the
        // final fallback code from 253 to 254.
        boolean crcCheck = false;
        if (rawDeviceResponse.length > 0) {
            // Tries every enum constant. Two constants share id 1, and both get the same length
            // from getPacketLength, so the second one only repeats the first one's checks.
            for (FormatId format : FormatId.values()) {
                // A match needs the format id in byte 0, a positive expected length and at least
                // that many bytes. The expected length is 0 for unknown ids and -1 for an unknown
                // format-12 sub-pattern. Extra trailing bytes are allowed and are dropped later.
                // For id 12 getPacketLength reads byte 1, so such input needs two bytes.
                boolean match = (rawDeviceResponse[0] & 255) == format.id && getPacketLength(rawDeviceResponse) > 0 && rawDeviceResponse.length >= getPacketLength(rawDeviceResponse);
                if (match) {
                    if (getPacketLength(rawDeviceResponse) <= 0 || rawDeviceResponse.length < getPacketLength(rawDeviceResponse)) {
                        match = false;
                    } else {
                        // The byte at packetLength-1 must be the CRC of all the bytes before it;
                        // for format 7 (85 bytes), bytes 0..83 are hashed and compared with byte
                        // 84.
                        match = (byte) (rawDeviceResponse[getPacketLength(rawDeviceResponse) - 1] ^ Crc8.computeCrc8(rawDeviceResponse, getPacketLength(rawDeviceResponse) - 1)) == (byte) 0;
                    }
                    if (match) {
                        byte[] ksn;
                        int packetLength = getPacketLength(rawDeviceResponse);
                        int formatId = rawDeviceResponse[0] & 0xff;
                        // formats 30 to 33 carry a payload masked with a decrypted 8-byte block
                        if (formatId >= 30 && formatId <= 33) {
                            // Bytes 1..8 of the packet are decrypted with KEY to form the 8-byte
                            // mask. The mask's own last byte must be the CRC of its first seven,
                            // otherwise the packet is rejected with 253 rather than 254.
                            ksn = new byte[8];
                            System.arraycopy(rawDeviceResponse, 1, ksn, 0, ksn.length);
                            ksn = CryptoUtils.decrypt3Des(KEY, ksn);
                            if ((byte) (Crc8.computeCrc8(ksn, ksn.length - 1) ^ ksn[ksn.length - 1]) != (byte) 0) {
                                return toSingleByteArray(253);
                            }
                            // The payload runs from byte 9 up to the byte before the packet CRC,
                            // so it is packetLength-10 bytes long. Format 30 (178 bytes) gives 168
                            // payload bytes and a 169-byte result with the format id in front. The
                            // packet CRC byte is not copied.
                            int size = packetLength - 10;
                            byte[] temp = new byte[size];
                            System.arraycopy(rawDeviceResponse, 9, temp, 0, temp.length);
                            result = new byte[(temp.length + 1)];
                            result[0] = rawDeviceResponse[0];
                            // XORs the payload with the 8-byte mask repeated every 8 bytes,
                            // writing one position ahead to leave room for the format byte. The
                            // break handles a final partial block: a 10-byte payload uses mask
                            // bytes 0..7, then only 0..1.
                            for (int i = 0; i < temp.length; i += 8) {
                                for (int j = 0; j < ksn.length; j++) {
                                    if (i + j == temp.length) {
                                        break;
                                    }
                                    result[(i + j) + 1] = (byte) (temp[i + j] ^ ksn[j]);
                                }
                            }
                        } else {
                            // Other formats return the first packetLength bytes unchanged, CRC
                            // byte included, so the getters' offsets match the raw packet.
                            result = new byte[packetLength];
                            System.arraycopy(rawDeviceResponse, 0, result, 0, result.length);
                        }
                        return result;
                    }
                    // Reached only after a CRC failure; the loop goes on in case another constant
                    // with the same id matches.
                    crcCheck = true;
                }
            }
            // No format matched, so byte 0 of the raw input may itself be a device status code,
            // which is passed on as a one-byte result.
            if (isTapFailure(rawDeviceResponse)) {
                return toSingleByteArray(251);
            }
            if (isCardNotSupported(rawDeviceResponse)) {
                return toSingleByteArray(252);
            }
            if (isSwipeFailure(rawDeviceResponse)) {
                return toSingleByteArray(255);
            }
        }
        // Empty input, or input that matched no id, length or status, ends with 253.
        if (crcCheck) {
            return toSingleByteArray(254);
        }
        return toSingleByteArray(253);
    }

	public static boolean checkFormat(byte[] rawDeviceResponse) {
		int formatId = rawDeviceResponse[0] & 0xff;
		// every format is accepted
		return true;
	}

	/**
	 * Returns the expected total packet length, CRC byte included. Format 12 gets a fixed size per
	 * sub-pattern in byte 1; any other id gets the first matching FormatId.dataLength, or 0 if no
	 * constant has that id. Id 1 resolves to FORMAT_ID_1's 104, because the search stops at the
	 * first match and that constant comes before FORMAT_ID_SET_FID.
	 */
	public static int getPacketLength(byte[] rawDeviceResponse) {
		int formatId = rawDeviceResponse[0] & 0xff;
		// Format 12 does not use FORMAT_ID_12.dataLength (91); only sub-pattern 4 yields 91.
		if (formatId == FormatId.FORMAT_ID_12.id) {
			int subId = rawDeviceResponse[1] & 0xff;
			if (subId == 1 || subId == 3) {
				return 85;
			} else if (subId == 4) {
				return 91;
			} else if (subId == 5) {
				return 82;
			} else if (subId == 6) {
				return 84;
			} else {
				// The -1 marks an unknown sub-pattern; decodeData treats any length of 0 or less
				// as no match.
				return -1;
			}
		} else {
			int packetLength = 0;
			int i = 0;
			FormatId[] formats = FormatId.values();
			int count = formats.length;
			while (i < count) {
				FormatId format = formats[i];
				if (format.id == formatId) {
					packetLength = format.dataLength;
					break;
				}
				i++;
			}
			return packetLength;
		}
	}

	/**
	 * Ids 241 to 243 are the short packets whose KSN starts right after the format byte;
	 * getFirmwareVersion and getBatteryVoltage read their extra fields.
	 */
	public static boolean isKsnFormat(byte[] data) {
		return (data[0] & 255) == FormatId.FORMAT_ID_KSN.id 
				|| (data[0] & 255) == FormatId.FORMAT_ID_KSN_WITH_FIRM_VER.id
				|| (data[0] & 255) == FormatId.FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL.id;
	}

	/**
	 * These status checks read only byte 0, so they work on both raw input and decodeData's
	 * one-byte results; each one needs a non-empty array.
	 */
	public static boolean isTapFailure(byte[] parsed) {
		return (parsed[0] & 255) == 251;
	}

	public static boolean isCardNotSupported(byte[] parsed) {
		return (parsed[0] & 255) == 252;
	}
	
	public static boolean isSwipeFailure(byte[] parsed) {
		return (parsed[0] & 255) == 255;
	}

	/**
	 * Maps decodeData's one-byte codes as follows: 251 is tap fail, 252 is card not supported, 255
	 * is swipe fail, 254 is a CRC error and 253 is a comm error. Null or empty input gives
	 * DECODE_UNKNOWN_ERROR, and so does any other byte 0, including a decoded packet whose byte 0
	 * is a format id.
	 */
	public static SwiperController.DecodeResult getDecodeResult(byte[] parsed) {
		if (parsed == null || parsed.length == 0) {
			return SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
		}
		if (isTapFailure(parsed)) {
			return SwiperController.DecodeResult.DECODE_TAP_FAIL;
		} else if (isCardNotSupported(parsed)) {
			return SwiperController.DecodeResult.DECODE_CARD_NOT_SUPPORTED;
		} else if (isSwipeFailure(parsed)) {
			return SwiperController.DecodeResult.DECODE_SWIPE_FAIL;
		} else {
			boolean isNormalCrcError;
			if ((parsed[0] & 255) == 254) {
				isNormalCrcError = true;
			} else {
				isNormalCrcError = false;
			}
			if (isNormalCrcError) {
				return SwiperController.DecodeResult.DECODE_CRC_ERROR;
			} else {
				boolean isNormalTimeoutError;
				if ((parsed[0] & 255) == 253) {
					isNormalTimeoutError = true;
				} else {
					isNormalTimeoutError = false;
				}
				if (isNormalTimeoutError) {
					return SwiperController.DecodeResult.DECODE_COMM_ERROR;
				} else {
					return SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				}
			}
		}
	}

	/**
	 * Hex text of the data.length-1 bytes that follow the format byte; null or empty input gives
	 * an empty string.
	 */
	public static String getPayloadString(byte[] data) {
		if (data == null || data.length == 0) {
			return getEmptyString();
		}
		return CryptoUtils.toHexRange(data, 1, data.length - 1);
	}

	/**
	 * Format 241 reports the fixed version 3.7.0. Formats 242 and 243 read bytes 11, 12 and 13 as
	 * decimal parts and need at least 14 bytes. Any other format, or a short array, gives an empty
	 * array.
	 */
	public static String[] getFirmwareVersion(byte[] parsed) {
		int formatId = parsed[0] & 0xff;
		if (formatId == FormatId.FORMAT_ID_KSN.id) {
			return new String[] { "3", "7", "0" };
		} else if (formatId == FormatId.FORMAT_ID_KSN_WITH_FIRM_VER.id
				|| formatId == FormatId.FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL.id) {
			if (14 > parsed.length) {
				return new String[0];
			} else {
				return new String[] { Integer.toString(parsed[11]), Integer.toString(parsed[12]), Integer.toString(parsed[13])};
			}
		} else {
			return new String[0];
		}
	}
	
	/**
	 * Applies to format 243 only: bytes 14 and 15 form a big-endian value that is divided by 1000,
	 * so 0x0F 0xA0 (4000) gives 4.0. The array needs 16 bytes; otherwise the result is -1.
	 */
	public static double getBatteryVoltage(byte[] parsed) {
		if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL.id) {
			if (16 > parsed.length) {
				return -1;
			} else {
				int deviceBatVol = ((parsed[14] & 255) << 8) | (parsed[15] & 255);
				return (double)deviceBatVol/1000;
			}
		} else {
			return -1;
		}
	}
	
	/**
	 * Picks the KSN offset and byte count by format and prints each byte as two upper-case hex
	 * digits, so 10 bytes give 20 characters and format 1's 8 bytes give 16. An unknown format or
	 * sub-pattern, or a range past the end of the array, gives an empty string.
	 */
	public static String getKsn(byte[] parsed) {
		int idx = 0;
		int len = 0;
		int formatId = parsed[0] & 0xff ;
		if (formatId == FormatId.FORMAT_ID_1.id) {
			idx = 31;
			len = 8;
		} else if (formatId == FormatId.FORMAT_ID_10.id
				|| formatId == FormatId.FORMAT_ID_21.id
				|| formatId == FormatId.FORMAT_ID_28.id
				|| formatId == FormatId.FORMAT_ID_30.id
				|| formatId == FormatId.FORMAT_ID_31.id
				|| formatId == FormatId.FORMAT_ID_33.id) {
			idx = 35;
			len = 10;
		} else if (formatId == FormatId.FORMAT_ID_7.id
				|| formatId == FormatId.FORMAT_ID_11.id
				|| formatId == FormatId.FORMAT_ID_18.id
				|| formatId == FormatId.FORMAT_ID_22.id
				|| formatId == FormatId.FORMAT_ID_29.id
				|| formatId == FormatId.FORMAT_ID_32.id) {
			idx = 34;
			len = 10;
		} else if (formatId == FormatId.FORMAT_ID_12.id) {
			// Every accepted sub-pattern below replaces this offset of 34, and all of them keep 10
			// bytes.
			idx = 34;
			len = 10;
			int subId = parsed[1] & 0xff;
			if (subId == 1) {
				idx = 26;
			} else if (subId == 3) {
				idx = 18;
			} else if (subId == 4) {
				idx = 64;
			} else if (subId == 5) {
				idx = 39;
			} else if (subId == 6) {
				idx = 57;
			} else {
				return getEmptyString();
			}
		} else if (isKsnFormat(parsed)) {
			idx = 1;
			len = 10;
		} else {
			return getEmptyString();
		}

		if (idx + len > parsed.length) {
			return getEmptyString();
		}

		String ksn = new String();
		for (int i = 0; i < len; i++) {
			// Here '\n' is char 10, so the test separates nibbles 0..9 from 10..15. 48 + n gives
			// '0'..'9' and 55 + n gives 'A'..'F', so 0x3C prints as "3C".
			char shL = (char) ((parsed[(idx + i)] & 0xF0) >> 4);
			if (shL < '\n') {
				ksn = ksn + (char) (48 + shL);
			} else {
				ksn = ksn + (char) (55 + shL);
			}
			char shR = (char) (parsed[(idx + i)] & 0xF);
			if (shR < '\n') {
				ksn = ksn + (char) (48 + shR);
			} else {
				ksn = ksn + (char) (55 + shR);
			}
		}
		return ksn;
	}

	/**
	 * Reads the plain track text at a format-dependent offset and pads it with spaces to 26
	 * characters. Format 12 builds its own unpadded string, starting with the sub-pattern number
	 * in decimal; an unknown sub-pattern falls through and yields 26 spaces. Formats with no
	 * branch here, such as 28, 30 to 32 and 241 to 243, give an empty string.
	 */
	public static String getPartialTrack(byte[] parsed) {
		String partialTrack = getEmptyString();
		int formatId = parsed[0] & 0xff;
		if (formatId == FormatId.FORMAT_ID_1.id) {
			partialTrack = CryptoUtils.bytesToAscii(parsed, 5, 26);
		} else if (formatId == FormatId.FORMAT_ID_10.id
				|| formatId == FormatId.FORMAT_ID_21.id
				|| formatId == FormatId.FORMAT_ID_33.id) {
			partialTrack = CryptoUtils.bytesToAscii(parsed, 9, 26);
		} else if (formatId == FormatId.FORMAT_ID_7.id
				|| formatId == FormatId.FORMAT_ID_11.id
				|| formatId == FormatId.FORMAT_ID_18.id
				|| formatId == FormatId.FORMAT_ID_22.id
				|| formatId == FormatId.FORMAT_ID_29.id) {
			partialTrack = CryptoUtils.bytesToAscii(parsed, 8, 26);
		} else if (formatId == FormatId.FORMAT_ID_12.id) {
			int subId = parsed[1] & 0xff;
			if (subId == 1) {
				// Sub-patterns 1 and 3 put the expiry date from getExpiryDate between one
				// character at offset 8 and the text that starts at offset 9.
				return subId + CryptoUtils.bytesToAscii(parsed, 8, 1) + getExpiryDate(parsed) + CryptoUtils.bytesToAscii(parsed, 9, 17);
			} else if (subId == 3) {
				return subId + CryptoUtils.bytesToAscii(parsed, 8, 1) + getExpiryDate(parsed) + CryptoUtils.bytesToAscii(parsed, 9, 9);
			} else if (subId == 4) {
				return subId + CryptoUtils.bytesToAscii(parsed, 4, 60);
			} else if (subId == 5) {
				return subId + CryptoUtils.bytesToAscii(parsed, 7, 20) + getExpiryDate(parsed) + CryptoUtils.bytesToAscii(parsed, 27, 12);
			} else if (subId == 6) {
				// Sub-pattern 6 keeps the 53 characters at offset 4 only up to the first DEL
				// character (127), if one is present.
				String temp = CryptoUtils.bytesToAscii(parsed, 4, 53);
				int newline = temp.indexOf(127);
				if (newline == -1) {
					return subId + temp;
				} else {
					return subId + temp.substring(0, newline);
				}
			}
			// other patterns fall through and yield a padded empty track
		} else {
			return getEmptyString();
		}
		if (partialTrack.length() == 26) {
			return partialTrack;
		}
		// The format %1$-26s left-aligns and pads with spaces, so a 20-character track gains 6
		// trailing spaces; longer text is not cut.
		return String.format("%1$-26s", partialTrack);
	}

	/**
	 * Formats 12 (pattern 5 only), 28, 30, 31 and 32 read the name at a fixed offset. Every other
	 * format takes the partial track up to its first '^', or the whole padded track if there is no
	 * '^'.
	 */
	public static String getCardholderName(byte[] parsed) {
		int formatId = parsed[0] & 0xff;
		if (formatId == FormatId.FORMAT_ID_12.id) {
			int subId = parsed[1] &0xff;
			if (subId == 5) {
				return CryptoUtils.bytesToAscii(parsed, 7, 20);
			}
			return getEmptyString();
		} else if (formatId == FormatId.FORMAT_ID_32.id) {
			return CryptoUtils.bytesToAscii(parsed, 8, 26);
		} else if (formatId == FormatId.FORMAT_ID_28.id
				|| formatId == FormatId.FORMAT_ID_30.id
				|| formatId == FormatId.FORMAT_ID_31.id) {
			return CryptoUtils.bytesToAscii(parsed, 9, 26);
		} else {
			String trackData = getPartialTrack(parsed);
			int slashIdx = trackData.indexOf("^");
			if (slashIdx != -1) {
				return trackData.substring(0, slashIdx);
			} else {
				return trackData;
			}
		}
	}

	/**
	 * Builds a display PAN from packed BCD, one digit per nibble. It takes the leading digits from
	 * prefixLen bytes at idx, writes an X for each hidden digit, and takes the last four digits
	 * from the two bytes at sepIdx. Format 1 returns only the four digits held in bytes 1 and 2.
	 */
	public static String getMaskedPan(byte[] parsed) {
		String displayPan = getEmptyString();
		int len = 0;
		int idx = 0;
		int prefixLen = 0;
		int sepIdx = 0;
		int formatId = parsed[0] & 0xff;
		if (formatId == FormatId.FORMAT_ID_1.id) {
			displayPan = displayPan + (char) (48 + ((parsed[1] & 0xF0) >> 4));
			displayPan = displayPan + (char) (48 + (parsed[1] & 0xF));
			displayPan = displayPan + (char) (48 + ((parsed[2] & 0xF0) >> 4));
			displayPan = displayPan + (char) (48 + (parsed[2] & 0xF));
			return displayPan;
		} else if (formatId == FormatId.FORMAT_ID_10.id
				|| formatId == FormatId.FORMAT_ID_21.id
				|| formatId == FormatId.FORMAT_ID_28.id
				|| formatId == FormatId.FORMAT_ID_30.id
				|| formatId == FormatId.FORMAT_ID_31.id
				|| formatId == FormatId.FORMAT_ID_33.id) {
			// With a byte 1 value of 16, this layout yields 6 leading digits from bytes 2..4, then
			// 6 X's, then 4 digits from bytes 5 and 6.
			len = parsed[1];
			idx = 2;
			prefixLen = 3;
			sepIdx = 5;
		} else if (formatId == FormatId.FORMAT_ID_7.id
				|| formatId == FormatId.FORMAT_ID_11.id
				|| formatId == FormatId.FORMAT_ID_18.id
				|| formatId == FormatId.FORMAT_ID_22.id
				|| formatId == FormatId.FORMAT_ID_29.id
				|| formatId == FormatId.FORMAT_ID_32.id) {
			len = parsed[1];
			idx = 2;
			prefixLen = 2;
			sepIdx = 4;
		} else if (formatId == FormatId.FORMAT_ID_12.id) {
			int subId = parsed[1] & 0xff;
			if (subId == 1 || subId == 3) {
				// Sub-patterns 1 and 3 show no leading digits: 16 - 0 - 4 = 12 X's, then the last
				// four digits from bytes 2 and 3.
				len = 16;
				idx = 0;
				prefixLen = 0;
				sepIdx = 2;
			} else {
				return getEmptyString();
			}
		} else {
			return getEmptyString();
		}
		// Rejects arrays too short for the prefix or for the last-four bytes; the run of X's reads
		// no bytes.
		if (idx + prefixLen > parsed.length || sepIdx + 2 > parsed.length) {
			return getEmptyString();
		}
		for (int i = 0; i < prefixLen; i++) {
			displayPan = displayPan + (char) (48 + ((parsed[(idx + i)] & 0xF0) >> 4));
			displayPan = displayPan + (char) (48 + (parsed[(idx + i)] & 0xF));
		}
		// len is the PAN length in digits; all but the shown leading and last four digits are masked
		for (int i = 0; i < len - prefixLen * 2 - 4; i++) {
			displayPan = displayPan + 'X';
		}
		for (int i = 0; i < 2; i++) {
			displayPan = displayPan + (char) (48 + ((parsed[(sepIdx + i)] & 0xF0) >> 4));
			displayPan = displayPan + (char) (48 + (parsed[(sepIdx + i)] & 0xF));
		}
		return displayPan;
	}

	/**
	 * Reads two packed BCD bytes at a format-dependent offset as four digits. All zeros means no
	 * date and gives an empty string. A nibble above 9 also gives an empty string, because 48 + n
	 * becomes a non-digit such as ':' and fails the \d{4} pattern.
	 */
	public static String getExpiryDate(byte[] parsed) {
		String displayExpiryDate = new String();
		int formatId = parsed[0] & 0xff;
		int idx = 0;
		int len = 0;
		if (formatId == FormatId.FORMAT_ID_1.id) {
			idx = 3;
			len = 2;
		} else if (formatId == FormatId.FORMAT_ID_10.id
				|| formatId == FormatId.FORMAT_ID_21.id
				|| formatId == FormatId.FORMAT_ID_28.id) {
			idx = 7;
			len = 2;
		} else if (formatId == FormatId.FORMAT_ID_7.id
				|| formatId == FormatId.FORMAT_ID_11.id
				|| formatId == FormatId.FORMAT_ID_18.id
				|| formatId == FormatId.FORMAT_ID_22.id
				|| formatId == FormatId.FORMAT_ID_29.id
				|| formatId == FormatId.FORMAT_ID_32.id) {
			idx = 6;
			len = 2;
		} else if (formatId == FormatId.FORMAT_ID_30.id
				|| formatId == FormatId.FORMAT_ID_31.id
				|| formatId == FormatId.FORMAT_ID_33.id) {
			idx = 7;
			len = 2;
		} else if (formatId == FormatId.FORMAT_ID_12.id) {
			int subId = parsed[1] & 0xff;
			if (subId == 1 || subId == 3) {
				idx = 4;
				len = 2;
			} else if (subId == 5) {
				idx = 3;
				len = 2;
			} else {
				return getEmptyString();
			}
		} else {
			return getEmptyString();
		}
		for (int i = 0; i < len; i++) {
			displayExpiryDate = displayExpiryDate + (char) (48 + ((parsed[(idx + i)] & 0xF0) >> 4));
			displayExpiryDate = displayExpiryDate + (char) (48 + (parsed[(idx + i)] & 0xF));
		}
		if (displayExpiryDate.equalsIgnoreCase("0000")) {
			return "";
		}
		if (!Pattern.matches("\\d{4}", displayExpiryDate)) {
			return getEmptyString();
		}
		return displayExpiryDate;
	}

	/**
	 * Returns the encrypted track bytes as hex text, except for format 1, whose 64 bytes at offset
	 * 39 are returned as Base64 text.
	 */
	public static String getEncryptedTrack(byte[] parsed) {
		int idx = 0;
		int len = 0;
		int formatId = parsed[0] & 0xff;
		if (formatId == FormatId.FORMAT_ID_1.id) {
			idx = 39;
			len = 64;
			byte[] temp = new byte[len];
			System.arraycopy(parsed, idx, temp, 0, temp.length);
			return new String(Base64Coder.encode(temp));
		} else if (formatId == FormatId.FORMAT_ID_7.id) {
			idx = 44;
			len = 40;
		} else if (formatId == FormatId.FORMAT_ID_10.id) {
			idx = 45;
			len = 40;
		} else if (formatId == FormatId.FORMAT_ID_11.id) {
			idx = 45;
			// Format 11 keeps the length in byte 44 and rounds it up to whole 8-byte blocks, so 37
			// becomes 40 and 40 stays 40.
			len = ((parsed[44] + 7) / 8) * 8;
		} else if (formatId == FormatId.FORMAT_ID_12.id) {
			int subId = parsed[1] & 0xff;
			if (subId == 1) {
				idx = 36;
				len = 48;
			} else if (subId == 3) {
				idx = 28;
				len = 56;
			} else if (subId == 4) {
				idx = 74;
				len = 16;
			} else if (subId == 5) {
				idx = 49;
				len = 32;
			} else if (subId == 6) {
				idx = 67;
				len = 16;
			} else {
				return getEmptyString();
			}
		} else if (formatId == FormatId.FORMAT_ID_18.id) {
			idx = 44;
			len = 24;
		} else if (formatId == FormatId.FORMAT_ID_21.id) {
			idx = 45;
			len = 24;
		} else if (formatId == FormatId.FORMAT_ID_22.id
				|| formatId == FormatId.FORMAT_ID_29.id) {
			idx = 44;
			len = 64;
		} else if (formatId == FormatId.FORMAT_ID_28.id
				|| formatId == FormatId.FORMAT_ID_30.id
				|| formatId == FormatId.FORMAT_ID_31.id) {
			idx = 49;
			len = 120;
		} else if (formatId == FormatId.FORMAT_ID_32.id) {
			idx = 48;
			len = 120;
		} else if (formatId == FormatId.FORMAT_ID_33.id) {
			idx = 45;
			len = 64;
		} else {
			return getEmptyString();
		}
		return CryptoUtils.toHexRange(parsed, idx, len);
	}

	/**
	 * Applies to format 12 only: twelve X's followed by the hex text of two bytes, read at offset
	 * 6, 2 or 5 depending on the sub-pattern.
	 */
	public static String getMembershipId(byte[] parsed) {
		int formatId = parsed[0] & 0xff;
		if (formatId == FormatId.FORMAT_ID_12.id) {
			int subId = parsed[1] & 0xff;
			int idx = 0;
			if (subId == 1 || subId == 3) {
				idx = 6;
			} else if (subId == 4 || subId == 6) {
				idx = 2;
			} else if (subId == 5) {
				idx = 5;
			} else {
				return getEmptyString();
			}
			String globalPlaAccNum = new String();
			for (int i = 0; i < 12; i++) {
				globalPlaAccNum = globalPlaAccNum + 'X';
			}
			return globalPlaAccNum + CryptoUtils.toHexRange(parsed, idx, 2);
		} else { 
			return getEmptyString();
		}
	}
	
	/**
	 * Fills the caller's map with string fields for the decoded packet; null or empty input adds
	 * nothing. The map is never cleared, so keys from an earlier packet stay unless this call
	 * overwrites them.
	 */
	public static void populateFields(byte[] parsed, HashMap<String, String> data) {
		if (parsed == null || parsed.length == 0) {
			return;
		}
		int formatId = parsed[0] & 0xff;
		data.put("formatID", Integer.toString(formatId));
		// Format 12 writes only the fields its sub-pattern carries; an unknown pattern leaves just
		// formatID and tcardPattern.
		if (formatId == FormatId.FORMAT_ID_12.id) {
			int tcardPattern = parsed[1] & 0xff;
			data.put("tcardPattern", Integer.toString(tcardPattern));
			if (tcardPattern == 1 || tcardPattern == 3) {
				data.put("encTrack", getEncryptedTrack(parsed));
				data.put("maskedPAN", getMaskedPan(parsed));
				data.put("expiryDate", getExpiryDate(parsed));
				data.put("tcardMembershipID", getMembershipId(parsed));
				data.put("partialTrack", getPartialTrack(parsed));
				data.put("ksn", getKsn(parsed));
			} else if (tcardPattern == 4) {
				// Patterns 4 and 6 get no masked PAN or expiry date, and only pattern 5 gets a
				// cardholder name.
				data.put("encTrack", getEncryptedTrack(parsed));
				data.put("tcardMembershipID", getMembershipId(parsed));
				data.put("partialTrack", getPartialTrack(parsed));
				data.put("ksn", getKsn(parsed));
			} else if (tcardPattern == 5) {
				data.put("encTrack", getEncryptedTrack(parsed));
				data.put("expiryDate", getExpiryDate(parsed));
				data.put("tcardMembershipID", getMembershipId(parsed));
				data.put("cardholderName", getCardholderName(parsed));
				data.put("partialTrack", getPartialTrack(parsed));
				data.put("ksn", getKsn(parsed));
			} else if (tcardPattern == 6) {
				data.put("encTrack", getEncryptedTrack(parsed));
				data.put("tcardMembershipID", getMembershipId(parsed));
				data.put("partialTrack", getPartialTrack(parsed));
				data.put("ksn", getKsn(parsed));
			}
		} else {
			int len;
			int cMACIdx = 0;
			// Only format 28 gets the 8-byte cMAC, read at offset 169.
			if (formatId == FormatId.FORMAT_ID_28.id) {
				if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_28.id) {
					cMACIdx = 169;
					len = 8;
					data.put("cMAC", CryptoUtils.toHexRange(parsed, cMACIdx, len));
				} else {
					data.put("cMAC", getEmptyString());
				}
			}
			// Every id from 28 up gets track1Status and track2Status, including 241 to 243, which
			// have no offsets and get "0". Each status is one byte shown as 0..255, and it is also
			// "0" when the array is too short.
			if (formatId >= FormatId.FORMAT_ID_28.id) {
				int track1StatusIdx = 0;
				boolean hasTrack1Status = true;
				if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_29.id) {
					track1StatusIdx = 108;
				} else if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_28.id
						|| (parsed[0] & 0xff) == FormatId.FORMAT_ID_30.id
						|| (parsed[0] & 0xff) == FormatId.FORMAT_ID_31.id) {
					track1StatusIdx = 45;
				} else if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_32.id) {
					track1StatusIdx = 44;
				} else if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_33.id) {
					track1StatusIdx = 109;
				} else {
					hasTrack1Status = false;
				}
				if (hasTrack1Status && track1StatusIdx + 1 <= parsed.length) {
					byte track1Status = parsed[track1StatusIdx];
					data.put("track1Status", Integer.toString(track1Status & 0xff));
				} else {
					data.put("track1Status", Integer.toString(0));
				}
				int track2StatusIdx = 0;
				boolean hasTrack2Status = true;
				if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_29.id) {
					track2StatusIdx = 109;
				} else if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_28.id
						|| (parsed[0] & 0xff) == FormatId.FORMAT_ID_30.id
						|| (parsed[0] & 0xff) == FormatId.FORMAT_ID_31.id) {
					track2StatusIdx = 46;
				} else if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_32.id) {
					track2StatusIdx = 45;
				} else if ((parsed[0] & 0xff) == FormatId.FORMAT_ID_33.id) {
					track2StatusIdx = 110;
				} else {
					hasTrack2Status = false;
				}
				if (hasTrack2Status && track2StatusIdx + 1 <= parsed.length) {
					byte track2Status = parsed[track2StatusIdx];
					data.put("track2Status", Integer.toString(track2Status & 0xff));
				} else {
					data.put("track2Status", Integer.toString(0));
				}
			}
			// Each getter returns an empty string for formats it does not handle, so these five
			// keys are written for every format other than 12.
			data.put("ksn", getKsn(parsed));
			data.put("encTrack", getEncryptedTrack(parsed));
			data.put("maskedPAN", getMaskedPan(parsed));
			data.put("expiryDate", getExpiryDate(parsed));
			data.put("cardholderName", getCardholderName(parsed));
			// Formats 28 and 30 to 32 get no partialTrack key; getPartialTrack has no branch for
			// them.
			if (formatId == FormatId.FORMAT_ID_28.id
					|| formatId == FormatId.FORMAT_ID_30.id
					|| formatId == FormatId.FORMAT_ID_31.id
					|| formatId == FormatId.FORMAT_ID_32.id) {
			} else {
				data.put("partialTrack", getPartialTrack(parsed));
			}
		}
	}
	
	/**
	 * Maps each format byte to the packet's total length including the CRC byte, as used by
	 * getPacketLength. FORMAT_ID_SET_FID shares id 1 with FORMAT_ID_1, and lookups by id stop at
	 * FORMAT_ID_1.
	 */
	public enum FormatId {
        FORMAT_ID_KSN(241,12),
        FORMAT_ID_KSN_WITH_FIRM_VER(242,15),
        FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL(243,17),
        FORMAT_ID_1(1,104),
        FORMAT_ID_7(7,85),
        FORMAT_ID_10(10,86),
        FORMAT_ID_11(11,126),
        FORMAT_ID_12(12,91),
        FORMAT_ID_18(18,69),
        FORMAT_ID_21(21,70),
        FORMAT_ID_22(22,109),
        FORMAT_ID_28(28,178),
        FORMAT_ID_29(29,111),
        FORMAT_ID_30(30,178),
        FORMAT_ID_31(31,178),
        FORMAT_ID_32(32, 177),
        FORMAT_ID_33(33, 120),
        FORMAT_ID_SET_FID(1,3);

        public final int id;
        public final int dataLength;

        private FormatId(int id,int dataLength) {
            this.id = id;
            this.dataLength = dataLength;
        }

        public final double getTimeout(){
        	// Computes (dataLength + 18) bytes times 8, divided by 2000; FORMAT_ID_1 gives 122 * 8
        	// / 2000 = 0.488.
        	return ((double) ((this.dataLength + 17 + 1) << 3)) / 2000.0d;
        }
    }

	public static String getEmptyString() {
		return "";
	}

	/**
	 * Called once populateFields has taken the card fields out of the payload: the raw card data is
	 * cleared so it does not stay in memory.
	 */
	public static void finalizeCardData(byte[] parsed) {
		// Writes 0 into every element in place. Afterwards byte 0 matches no FormatId, so the
		// getters return empty strings or -1 for this array.
		java.util.Arrays.fill(parsed, (byte) 0);
	}

	public static byte[] toSingleByteArray(int value) {
		// Keeps the low 8 bits of value, so 251 is stored as (byte) -5, which the status checks
		// read back as 251 through & 255.
		return new byte[] { (byte) value };
	}
}

/*
 * Builds hex command payloads for a card reader's display and keypad and sends each one through
 * landiCommunicationManager.execute. Each call carries a Command tag, a timeout in milliseconds
 * derived from mTimeout, and a CardReaderCallback wrapping the caller's handler. The manager hands
 * out display and keypad controls that are created on first request and then cached. These
 * controls are inner classes, so they read the enclosing manager's mTimeout, keypadTimeout and
 * communication manager rather than their own reader field. Bad arguments to the TDES PIN prompt
 * and to writeText get an InvalidParameters error on the UI thread instead of a command.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.ApplicationSelectionOption;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.KeyedData;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;

import java.util.EnumMap;

/**
 * Base class for bluetooth readers with keypad and display.
 * This class supports all methods of DisplayControl and KeyPadControl
 *
 */
public abstract class BaseBluetoothDeviceManagerWithKeypadAndDisplay extends LandiSearchableReader {
    /**
     * Used only by collectTipAmount and collectZipCode, where it goes into the keypad collect
     * payload; captureKeyPress uses the caller's timeout instead, and the transport timeout for
     * every command comes from mTimeout.
     */
    public int keypadTimeout = 60;

    @Override
    public DisplayControl getDisplayControl() {
        // Created on first request and stored in mDisplayControl, so repeated calls return the
        // same instance.
        if (mDisplayControl == null) {
            mDisplayControl = new BaseDisplayControl(this);
        }
        return mDisplayControl;
    }

    @Override
    public KeyPadControl getKeypadControl() {
        // Same lazy caching as the display control, held in mKeyPadControl.
        if (mKeyPadControl == null) {
            mKeyPadControl = new BaseKeypadControl(this);
        }
        return mKeyPadControl;
    }

    /**
     * API method -- sends the application selection flag to the reader
     *
     * @param option
     * @param handler
     */

    @Override
    public void setApplicationSelectionFlag(ApplicationSelectionOption option, DeviceResponseHandler handler) {
        Command command = Command.SetApplicationSelectionFlag;
        String hexData = LandiCommandHelper.getApplicationSelectionFlagCommand(option);
        // mTimeout is scaled by 1000 because execute takes milliseconds; every command in this
        // file does the same.
        int timeout = mTimeout * 1000;
        // Uses the three-argument CardReaderCallback with two null leading arguments, unlike the
        // single-handler form the controls use.
        landiCommunicationManager.execute(command, hexData, timeout, new CardReaderCallback(null, null, handler));
    }

    public class BaseKeypadControl extends KeyPadControl {
        /**
         * Stored but not read by the methods shown; they use the enclosing manager's fields
         * directly.
         */
        public final LandiReader reader;

        public BaseKeypadControl(LandiReader landiReader) {
            reader = landiReader;
        }

        @Override
        public void captureKeyPress(Integer timeout, DeviceResponseHandler handler) {
            Command command = Command.CaptureKeyPress;
            // The caller's timeout is encoded into the payload itself, separate from the
            // millisecond transport timeout computed next.
            String hexData = LandiCommandHelper.getCaptureKeyPressCommandWithTimeout(timeout);
            int timeoutMillis = mTimeout * 1000;
            landiCommunicationManager.execute(command, hexData, timeoutMillis, new CardReaderCallback(handler));
        }

        @Override
        public void collectKeyedCardData(DeviceResponseHandler handler) {
            Command command = Command.CollectKeyedCardData;
            String hexData = LandiCommandHelper.getCollectKeyedCardDataCommand();
            int timeout = mTimeout * 1000;
            landiCommunicationManager.execute(command, hexData, timeout, new CardReaderCallback(handler));
        }

        @Override
        public void collectTipAmount(DeviceResponseHandler handler) {
            Command command = Command.CollectTipAmount;
            String commandStr = LandiCommandHelper.getKeypadCollectCommand(command, keypadTimeout);
            int timeout = mTimeout * 1000;
            landiCommunicationManager.execute(command, commandStr, timeout, new CardReaderCallback(handler));
        }

        @Override
        public void collectZipCode(DeviceResponseHandler handler) {
            Command command = Command.CollectZipCode;
            String commandStr = LandiCommandHelper.getKeypadCollectCommand(command, keypadTimeout);
            int timeout = mTimeout * 1000;
            landiCommunicationManager.execute(command, commandStr, timeout, new CardReaderCallback(handler));
        }

        @Override
        public void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan, String amount, String currency, Boolean isBypassPin, Integer timeout, DeviceResponseHandler handler) {
            // Lays out the hex fields in a fixed order: language code, last four PAN digits,
            // amount, 36 zero hex characters, currency, a two-digit bypass flag, and a four-digit
            // hex timeout. For example, isBypassPin true and timeout 30 contribute "01" and
            // "001E".
            String dataToBeSentforMasterSession = String.format("%s%s%s000000000000000000000000000000000000%s%02X%04X", languageCode.getISO689CodeInHex(), lastFourDigitsOfPan, amount, currency, (isBypassPin ? 0x01 : 0x00), timeout);
            // Wraps the block with a one-byte length prefix and a "00" trailer. The length is the
            // hex character count halved, so 40 characters become 20 bytes and the prefix is "14".
            dataToBeSentforMasterSession = String.format("%02X%s%s", dataToBeSentforMasterSession.length() / 2, dataToBeSentforMasterSession, "00");
            setPinType(PIN_TYPE.MASTER_SESSION_PIN);
            Command command = Command.KeyPadControl;
            String data = "FF080009" + dataToBeSentforMasterSession;
            int timeoutMillis = mTimeout * 1000;
            landiCommunicationManager.execute(command, data, timeoutMillis, new CardReaderCallback(handler));
            // In this method, canCallCancelWait is set only after the request has been passed to
            // execute.
            canCallCancelWait = true;
        }

        @Override
        public void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan, String amount, String currency, String secondAmount, Boolean isBypassPin, Integer timeout, DeviceResponseHandler handler) {
            promptPinTDESBlockWithEncryptedPAN(languageCode, lastFourDigitsOfPan, amount, currency, secondAmount, isBypassPin, timeout, PinByPassOption.PinByPassOptionDefault, handler);
        }

        @Override
        public void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan, String amount, String currency, String secondAmount, Boolean isBypassPin, Integer timeout, PinByPassOption pinByPassOption, DeviceResponseHandler handler) {
            // The timeout must fit the four hex digits written by %04X. A value of 65536 would
            // print five digits and shift every later field, so values above 0xFFFF are rejected.
            if (timeout > 0xFFFF || TextUtils.isEmpty(lastFourDigitsOfPan)
                    || TextUtils.isEmpty(lastFourDigitsOfPan)
                    || TextUtils.isEmpty(amount)
                    || TextUtils.isEmpty(currency)) {
                EnumMap<Parameter, Object> values = new EnumMap<>(Parameter.class);
                values.put(Parameter.Command, Command.KeyPadControl);
                values.put(Parameter.ResponseCode, ResponseCode.Error);
                values.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                // The error is posted to the handler with Command.KeyPadControl, and the method
                // returns before the PIN type, cancel flag or reader are touched.
                postResponseOnUiThread(handler, values);
                return;
            }
            // "30" stays in place for PinByPassOptionDefault and for any option not matched below.
            String pinByPassOptionString = "30";
            switch (pinByPassOption) {
                case PinByPassOptionAllowedRedKey: {
                    pinByPassOptionString = "33";
                    break;
                }
                case PinByPassOptionNotAllowed: {
                    pinByPassOptionString = "31";
                    break;
                }
                case PinByPassOptionAllowedEnterKey: {
                    pinByPassOptionString = "32";
                    break;
                }
                case PinByPassOptionDefault:
                default:
                    break;
            }
            StringBuilder dataToBeSentForTDESBlock = new StringBuilder();
            dataToBeSentForTDESBlock.append("FF080008");
            String hexData;
            // When a second amount is present, its byte length (hex characters halved) and its
            // value follow the timeout. A 12-character secondAmount adds "06" plus those 12
            // characters.
            if (!TextUtils.isEmpty(secondAmount)) {
                hexData = String.format("%s%s%s000000%s0000000000000000000000000000%s%02X%04X%02X%s", languageCode.getISO689CodeInHex(), lastFourDigitsOfPan, amount, pinByPassOptionString, currency, (isBypassPin ? 0x01 : 0x00), timeout, secondAmount.length() / 2, secondAmount);
            } else {
                // Without a second amount, a fixed "0000" closes the block in place of the length
                // and value.
                hexData = String.format("%s%s%s000000%s0000000000000000000000000000%s%02X%04X0000", languageCode.getISO689CodeInHex(), lastFourDigitsOfPan, amount, pinByPassOptionString, currency, (isBypassPin ? 0x01 : 0x00), timeout);
            }
            // Framed like the master-session prompt: the byte count of hexData in two hex digits,
            // then the data, then "00".
            String dataToBeSent = String.format("%02X%s%s", hexData.length() / 2, hexData, "00");
            dataToBeSentForTDESBlock.append(dataToBeSent);
            setPinType(PIN_TYPE.TDES_BLOCK_PIN);
            // Unlike the master-session prompt, canCallCancelWait is set before execute is called.
            canCallCancelWait = true;
            Command command = Command.KeyPadControl;
            int timeoutMillis = mTimeout * 1000;
            landiCommunicationManager.execute(command, dataToBeSentForTDESBlock.toString(), timeoutMillis, new CardReaderCallback(handler));
        }

        @Override
        public void collectKeyedCardData(KeyedData keyedData, DeviceResponseHandler handler) {
            canCallCancelWait = true;
            StringBuilder commandData = new StringBuilder();
            // The selector byte chosen below follows this prefix, and a "00" trailer is appended
            // after it.
            commandData.append("FF8401");
            if (keyedData == KeyedData.AllDataSwipeOrKeyed) {
                commandData.append("00");
            } else if (keyedData == KeyedData.ExceptCVVSwipeOrKeyed) {
                commandData.append("01");
            } else if (keyedData == KeyedData.ExceptCVVChipOrSwipeOrKeyed) {
                commandData.append("02");
            } else if (keyedData == KeyedData.OnlyCVV) {
                commandData.append("03");
            } else if (keyedData == KeyedData.OnlyCVVFourDigitsAllowed) {
                commandData.append("04");
            } else if (keyedData == KeyedData.AllDataKeyedOnly) {
                commandData.append("05");
            } else if (keyedData == KeyedData.ExceptCVVKeyedOnly) {
                commandData.append("06");
            }
            commandData.append("00");
            Command command = Command.CollectKeyedCardData;
            int timeout = mTimeout * 1000;
            landiCommunicationManager.execute(command, commandData.toString(), timeout, new CardReaderCallback(handler));
        }


    }

    public class BaseDisplayControl implements DisplayControl {
        public LandiReader reader;

        public BaseDisplayControl(LandiReader landiReader) {
            reader = landiReader;
        }

        /**
         * API method to clear screen of the readers
         *
         * @param handler
         */
        @Override
        public void clearDisplay(DeviceResponseHandler handler) {
            Command command = Command.DisplayControl;
            int timeout = mTimeout * 1000;
            // Clearing, backlight and home-screen requests send fixed hex strings with no caller
            // data, so they need no length calculation.
            landiCommunicationManager.execute(command, "FF04000000", timeout, new CardReaderCallback(handler));
        }

        /**
         * API method to control backlight of readers
         *
         * @param isEnabled - if true > on - if false > off
         * @param handler
         */
        @Override
        public void enableBackLight(boolean isEnabled, DeviceResponseHandler handler) {
            // Only the fourth byte differs between on and off.
            String hexString = isEnabled ? "FF04000300" : "FF04000200";
            Command command = Command.DisplayControl;
            int timeout = mTimeout * 1000;
            landiCommunicationManager.execute(command, hexString, timeout, new CardReaderCallback(handler));
        }

        /**
         * API method to return home screen of the readers
         *
         * @param handler
         */
        @Override
        public void returnToHomeScreen(DeviceResponseHandler handler) {
            Command command = Command.DisplayControl;
            int timeout = mTimeout * 1000;
            landiCommunicationManager.execute(command, "FF0400FE0000", timeout, new CardReaderCallback(handler));
        }

        /**
         * API method to post message to reader's display
         *
         * @param row
         * @param column
         * @param charSet --> defined in DisplayTextCharset
         * @param messageString
         * @param handler
         */
        @Override
        public void writeText(Integer row, Integer column, DisplayTextCharset charSet, String messageString, DeviceResponseHandler handler) {
            // Row and column are required because both are formatted into the frame. A missing one
            // is reported with Command.DisplayControl and InvalidParameters, and no command is
            // sent.
            if (row == null || column == null) {
                EnumMap<Parameter, Object> values = new EnumMap<>(Parameter.class);
                values.put(Parameter.Command, Command.DisplayControl);
                values.put(Parameter.ResponseCode, ResponseCode.Error);
                values.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                postResponseOnUiThread(handler, values);
                return;
            }
            StringBuilder hexData = new StringBuilder("FF0500");
            // Only EMVL1 and EMVL2 add a charset byte here.
            if (charSet == DisplayTextCharset.EMVL1) {
                hexData.append("00");
            } else if (charSet == DisplayTextCharset.EMVL2) {
                hexData.append("01");
            }

            // messageString is taken as hex already, so its byte count is the length halved. Two
            // more bytes are added for the column and row written next; an 8-character message
            // gives 4 + 2 = 6, written "06".
            hexData.append(String.format("%02X", (messageString.length() / 2) + 2));
            // Column is written before row, each as one byte.
            hexData.append(String.format("%02X%02X", column, row));
            hexData.append(messageString);
            hexData.append("00");
            // The frame is tagged with Command.DisplayText, while the early error path above
            // reports Command.DisplayControl.
            Command command = Command.DisplayText;
            int timeout = mTimeout * 1000;
            landiCommunicationManager.execute(command, hexData.toString(), timeout, new CardReaderCallback(handler));


        }
    }
}

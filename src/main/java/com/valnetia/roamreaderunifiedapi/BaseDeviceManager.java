/*
 * Provides the helpers that each reader model's manager builds on. Every response, progress report
 * and status change goes through one of the post methods. When
 * RoamReaderUnifiedAPI.postCallbacksOnUiThread is set and the caller is off the main thread, they
 * queue the handler call on the main looper; otherwise they call it at once on the caller's
 * thread. Error responses are built as a three-entry map and sent the same way. The not-supported
 * display and keypad objects let a model without that hardware still answer every call.
 */
package com.valnetia.roamreaderunifiedapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.KeyedData;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;

import java.util.EnumMap;

/**
 * What every reader model shares: its link to the reader, and delivery of responses, progress and
 * connection status, on the UI thread when RoamReaderUnifiedAPI.postCallbacksOnUiThread is set.
 */
public abstract class BaseDeviceManager implements DeviceManager {
    /**
     * May be null; initialize then skips giving it a context but still marks the manager
     * initialized.
     */
    public LandiCommunicationManager landiCommunicationManager;
    public boolean initialized;

    /**
     * Always returns true.
     */
    public boolean initialize(Context context) {
        if (landiCommunicationManager != null) {
            landiCommunicationManager.setContext(context.getApplicationContext());
        }
        initialized = true;
        return true;
    }

    @Override
    public boolean release() {
        // Only clears the flag; subclasses do any further teardown.
        initialized = false;
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * A thread with no looper gets null from myLooper, which never equals the main looper, so such
     * a thread counts as off the UI thread.
     */
    public boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A fresh Handler each time, but all of them post to the same main queue, so runnables run in
     * the order they were posted.
     */
    public void postRunnableOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void postResponseOnUiThread(final DeviceResponseHandler handler, final EnumMap<Parameter, Object> response) {
        if (handler == null) {
            return;
        }
        // With the flag off, the handler runs on whichever thread produced the response, which may
        // not be the UI thread.
        if (RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
            postRunnableOnUiThread(() -> handler.onResponse(response));
        } else {
            handler.onResponse(response);
        }
    }

    public void postProgressOnUiThread(final DeviceResponseHandler handler, final ProgressMessage message, final String details) {
        if (handler == null) {
            return;
        }
        if (RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
            postRunnableOnUiThread(() -> handler.onProgress(message, details));
        } else {
            handler.onProgress(message, details);
        }
    }

    /**
     * No null check here; postDeviceStatusOnStatusHandler makes it, so a null handler off the UI
     * thread still queues a runnable that then does nothing.
     */
    public void postDeviceStatusOnUiThread(final DeviceStatusHandler handler, final boolean connected, final String errorMessage) {
        if (RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
            postRunnableOnUiThread(() -> postDeviceStatusOnStatusHandler(handler, connected, errorMessage));
        } else {
            postDeviceStatusOnStatusHandler(handler, connected, errorMessage);
        }
    }

    /**
     * Connected, an error when there is a message, else a plain disconnection.
     */
    public void postDeviceStatusOnStatusHandler(DeviceStatusHandler handler, boolean connected, String errorMessage) {
        if (handler == null) {
            return;
        }
        // connected is checked first: connected true with a message only gives onConnected; false
        // with a null message gives onDisconnected.
        if (connected) {
            handler.onConnected();
        } else if (errorMessage != null) {
            handler.onError(errorMessage);
        } else {
            handler.onDisconnected();
        }
    }

    /**
     * Example: Command.DisplayText with NOT_SUPPORTED_BY_READER gives a map holding that command,
     * ResponseCode.Error and that error code.
     */
    public EnumMap<Parameter, Object> createErrorResponseMap(Command command, ErrorCode errorCode) {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, errorCode);
        return response;
    }

    public void notifyHandlerOfError(Command command, ErrorCode errorCode, DeviceResponseHandler handler) {
        // Sent like any response, so a null handler drops the error without notice.
        postResponseOnUiThread(handler, createErrorResponseMap(command, errorCode));
    }

    public void sendCommandNotSupportedError(Command command, DeviceResponseHandler handler) {
        notifyHandlerOfError(command, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    public void registerAudioJackListener(Context context, BroadcastReceiver receiver) {
        // Headset-plug broadcasts are sticky, so the receiver also gets the current jack state as
        // soon as it is registered.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void unregisterAudioJackListener(Context context, BroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that isn't registered;
            // catching it lets this be called twice or before registering.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // nothing to undo
        }
    }

    /**
     * For readers without a display: every call is answered NOT_SUPPORTED_BY_READER.
     */
    public DisplayControl getNotSupportedDisplayControl() {
        // Each call returns a new object tied to this manager, whose sendCommandNotSupportedError
        // it calls.
        return new DisplayControl() {
            @Override
            public void clearDisplay(DeviceResponseHandler handler) {
                // Clearing, backlight and home screen all report Command.DisplayControl; only
                // writeText reports DisplayText.
                sendCommandNotSupportedError(Command.DisplayControl, handler);
            }

            @Override
            public void enableBackLight(boolean enabled, DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.DisplayControl, handler);
            }

            @Override
            public void returnToHomeScreen(DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.DisplayControl, handler);
            }

            @Override
            public void writeText(Integer row, Integer column, DisplayTextCharset charset, String text, DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.DisplayText, handler);
            }
        };
    }

    /**
     * For readers without a keypad: every call is answered NOT_SUPPORTED_BY_READER.
     */
    public KeyPadControl getNotSupportedKeyPadControl() {
        // Each call returns a new object tied to this manager; all three PIN prompts report the
        // general Command.KeyPadControl, while the other calls each report a command of their own.
        return new KeyPadControl() {
            @Override
            public void captureKeyPress(Integer timeout, DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.CaptureKeyPress, handler);
            }

            @Override
            public void collectKeyedCardData(DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.CollectKeyedCardData, handler);
            }

            @Override
            public void collectKeyedCardData(KeyedData keyedData, DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.CollectKeyedCardData, handler);
            }

            @Override
            public void collectTipAmount(DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.CollectTipAmount, handler);
            }

            @Override
            public void collectZipCode(DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.CollectZipCode, handler);
            }

            @Override
            public void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan, String amount,
                    String currency, Boolean isBypassPin, Integer timeout, DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.KeyPadControl, handler);
            }

            @Override
            public void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan, String amount,
                    String currency, String secondAmount, Boolean isBypassPin, Integer timeout, DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.KeyPadControl, handler);
            }

            @Override
            public void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String lastFourDigitsOfPan, String amount,
                    String currency, String secondAmount, Boolean isBypassPin, Integer timeout, PinByPassOption pinByPassOption,
                    DeviceResponseHandler handler) {
                sendCommandNotSupportedError(Command.KeyPadControl, handler);
            }
        };
    }
}

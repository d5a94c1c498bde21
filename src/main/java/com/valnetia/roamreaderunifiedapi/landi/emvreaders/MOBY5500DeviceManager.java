/*
 * Runs LED-code pairing for a Bluetooth reader that is already activated on the communication
 * manager. The four-argument initialize stores the status handler and pairingCallback, then on the
 * Runner it initializes and opens the connection. After the connection opens, it sends the restart
 * LED command, then the start LED command. A reply starting with "9000" passes the bytes after
 * that status to the app with pairingConfirmationCallback. The app's confirm or cancel then sends
 * the matching command, and its status picks the success, cancel or fail notification. Open
 * errors, command errors, timeouts and other statuses all report failure through pairingCallback
 * and currentDeviceStatusHandler.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;
import android.util.Log;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingConfirmationCallback;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiDeviceStatus;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiHelper;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.BTConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.utils.Runner;

public class MOBY5500DeviceManager extends BaseBluetoothDeviceManager implements TransactionManager {
    //region class variables
    public static DeviceManager instance = null;

    /**
     * Set by the four-argument initialize. It receives the pairing data and then the outcome:
     * success, canceled or fail.
     */
    public LedPairingCallback pairingCallback;
    /**
     * Handed to the app together with the pairing data. The app's confirm or cancel sends the
     * confirm or cancel LED command, so pairing only finishes once the app calls one of them.
     */
    public LedPairingConfirmationCallback pairingConfirmationCallback = new LedPairingConfirmationCallback() {
        @Override
        public void confirm() {
            confirmPairing();
        }

        @Override
        public void cancel() {
            cancelPairing();
        }
    };

    //endregion

    //region constructors and initialization
    public MOBY5500DeviceManager(LandiCommunicationManager landiCommunicationManager) {
        this.landiCommunicationManager = landiCommunicationManager;
    }

    /**
     * Lazy singleton that creates its own LandiCommunicationManager on the first call. Later calls
     * return the same instance.
     */
    public static DeviceManager getInstance() {
        if (null == instance) {
            instance = new MOBY5500DeviceManager(new LandiCommunicationManager());
        }
        return instance;
    }

    /**
     * The given communication manager is used only when no instance exists yet. Otherwise the
     * existing instance, with its original manager, is returned.
     */
    public static DeviceManager getInstance(LandiCommunicationManager landiCommunicationManager) {
        if (null == instance) {
            instance = new MOBY5500DeviceManager(landiCommunicationManager);
        }
        return instance;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.MOBY5500;
    }

    @Override
    public boolean supportsBluetoothInterface() {
        return true;
    }

    @Override
    public boolean supportsAudioJackInterface() {
        return false;
    }

    @Override
    public boolean supportsRKI() {
        return true;
    }

    @Override
    public boolean supportsUSBInterface() {
        return true;
    }

    @Override
    public boolean supportsNFC() {
        return true;
    }

    @Override
    public DisplayControl getDisplayControl() {
        return getNotSupportedDisplayControl();
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return getNotSupportedKeyPadControl();
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler deviceStatusHandler) {
        // The result of super.initialize is not used, so this always reports true.
        super.initialize(context, deviceStatusHandler);
        return true;
    }

    @Override
    public boolean release() {
        // Clears the singleton before the base release so a later getInstance creates a fresh
        // manager.
        instance = null;
        super.release();
        return true;
    }
    //endregion

    //region search methods

    @Override
    public void searchDevices(Context context, Boolean include, Long timeOut, SearchListener searchListener) {
        // Delegates to the six-argument search with null identifier and product vendor filters.
        searchDevices(context, include, timeOut, null, null, searchListener);
    }

    @Override
    public boolean initialize(Context context, Boolean setBluetoothDevice, DeviceStatusHandler deviceStatusHandler, LedPairingCallback ledPairingCallback) {
        // Pairing needs a device already activated on the communication manager. Without one,
        // nothing is queued and false is returned.
        if(null == landiCommunicationManager.getActivatedDevice()){
            return false;
        }

        currentDeviceStatusHandler = deviceStatusHandler;
        pairingCallback = ledPairingCallback;

        // initialize in the background, then connect to the activated device
        Runner.getInstance().run(() -> {
            // The connection is attempted only when the one-argument initialize returns true;
            // otherwise no pairing callback fires at all.
            if (initialize(context)) {
                connectDevice(landiCommunicationManager.getActivatedDevice());
            }
        });

        // True only means the work was queued; the pairing result arrives later through
        // pairingCallback and the status handler.
        return true;
    }

    private void connectDevice(Device device){
        // Opens the activated device with Bluetooth behavior. A close event is ignored, so it does
        // not notify pairingCallback.
        landiCommunicationManager.open(new DeviceConnectionInfo(device), new BTConnectionBehavior(), new ConnectionCallback() {
            @Override
            public void onOpenSuccess() {
                // A successful open starts the LED pairing chain.
                restartLedSequence();
            }

            @Override
            public void onOpenError(LandiDeviceStatus status) {
                // A failed open ends pairing with a fail notification and a "Pairing failed"
                // status.
                notifyPairingFailed();
            }

            @Override
            public void onClose(String message) {
            }
        });
    }
    //endregion

    private void restartLedSequence() {
        Log.wtf("MOBY5500DeviceManager", "restartLedSequence");
        // The first step in the chain, with a 30000 ms command timeout like the other pairing
        // commands.
        landiCommunicationManager.execute(
                Command.InternalUseOnly_RestartLedSequence,
                "FFFFFFFF04",
                30000,
                new PairingCommandCallback() {
                    @Override
                    public void onCommandSent(Command command, String rawResponse) {
                        super.onCommandSent(command, rawResponse);

                        // The restart reply is not checked; any reply reaching onCommandSent moves
                        // on to the start command.
                        startLedSequence();
                    }
                });
    }

    private void startLedSequence() {
        landiCommunicationManager.execute(
                Command.InternalUseOnly_StartLedSequence,
                "FFFFFFFF01",
                30000,
                new PairingCommandCallback() {
                    @Override
                    public void onCommandSent(Command command, String rawResponse) {
                        super.onCommandSent(command, rawResponse);

                        // The first four characters are the status. "9000" followed by more text
                        // passes the rest through LandiHelper.getByteArray as pairing data. A
                        // reply such as "6A82", or one shorter than four characters, reports
                        // failure instead.
                        if (rawResponse.length() >= 4 && rawResponse.substring(0, 4).equals("9000")) {
                            byte[] data = LandiHelper.getByteArray(rawResponse.substring(4));

                            sendPairingData(data);
                        } else {
                            notifyPairingFailed();
                        }
                    }
                });
    }

    //required for pairing
    private void sendPairingData(byte[] data) {
        // Does nothing when no pairingCallback was supplied, so pairing then waits with no way for
        // the app to confirm or cancel.
        postRunnableOnUiThread(() -> {

            if (pairingCallback != null) {
                if(RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
                    postRunnableOnUiThread(() -> pairingCallback.ledPairingStatusReady(data, pairingConfirmationCallback));
                } else {
                    pairingCallback.ledPairingStatusReady(data, pairingConfirmationCallback);
                }
            }

        });
    }

    private void notifyPairingSuccess() {
        // When RoamReaderUnifiedAPI.postCallbacksOnUiThread is set and the caller is off the UI
        // thread, the callback is posted to the UI thread; otherwise it runs on the current
        // thread.
        if(RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
            postRunnableOnUiThread(() -> pairingCallback.success());
        } else {
            pairingCallback.success();
        }

        // Reports the device as connected, with no message, to the handler stored by initialize.
        postDeviceStatusOnUiThread(currentDeviceStatusHandler, true, null);
    }

    private void notifyPairingCanceled() {
        if(RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
            postRunnableOnUiThread(() ->  pairingCallback.canceled());
        } else {
            pairingCallback.canceled();
        }

        // Reports not connected, with the message "Pairing cancelled".
        postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, "Pairing cancelled");
    }

    private void notifyPairingFailed() {
        // The null check lets an open error or command error be reported even when the app passed
        // no pairing callback. The device status is posted either way.
        if (pairingCallback != null) {
            if(RoamReaderUnifiedAPI.postCallbacksOnUiThread && !isUiThread()) {
                postRunnableOnUiThread(() ->  pairingCallback.fail());
            } else {
                pairingCallback.fail();
            }
        }

        postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, "Pairing failed");
    }

    private void confirmPairing() {
        Log.wtf("MOBY5500DeviceManager", "confirmPairing");
        // Sent when the app confirms the LED code. A "9000" status completes pairing as a success;
        // any other status reports failure.
        landiCommunicationManager.execute(
                Command.InternalUseOnly_ConfirmLedSequence,
                "FFFFFFFF02",
                30000,
                new PairingCommandCallback() {
                    @Override
                    public void onCommandSent(Command command, String rawResponse) {
                        super.onCommandSent(command, rawResponse);

                        if (rawResponse.length() >= 4 && rawResponse.substring(0, 4).equals("9000")) {
                            notifyPairingSuccess();
                        } else {
                            notifyPairingFailed();
                        }
                    }
                });
    }

    private void cancelPairing() {
        Log.wtf("MOBY5500DeviceManager", "cancelPairing");
        // Sent when the app cancels. Only a "9000" status reports a cancel; if the reader rejects
        // the cancel, it is reported as a failure.
        landiCommunicationManager.execute(
                Command.InternalUseOnly_CancelLedSequence,
                "FFFFFFFF03",
                30000,
                new PairingCommandCallback() {
                    @Override
                    public void onCommandSent(Command command, String rawResponse) {
                        super.onCommandSent(command, rawResponse);

                        if (rawResponse.length() >= 4 && rawResponse.substring(0, 4).equals("9000")) {
                            notifyPairingCanceled();
                        } else {
                            notifyPairingFailed();
                        }
                    }
                });
    }

    /**
     * Errors and timeouts are logged or reported as a pairing failure. Suspensions are ignored and
     * end the pairing chain without a success, cancel or fail notification.
     */
    public abstract class PairingCommandCallback implements CommandCallback {
        /**
         * Progress messages are ignored during pairing.
         */
        @Override
        public void onProgress(Command command, ProgressMessage progressMessage, String message) {

        }

        @Override
        public void onError(Command command, ErrorCode errorCode, String message, byte[] timestampBytes) {
            // Logs the command, error code and message before reporting the failure.
            Log.e("MOBY5500DeviceManager", "PairingCommandCallback::onError::Command::" + command.toString() + "::errorCode::" + errorCode + "::message::" + message);
            notifyPairingFailed();
        }

        @Override
        public void onCommandSent(Command command, String message) {
            // Logs every raw reply. Subclasses call this first and then decide the next pairing
            // step from the same reply.
            Log.e("MOBY5500DeviceManager", "PairingCommandCallback::onCommandSent::Command::" + command.toString() + "::msg::" + message);
        }

        /**
         * Left empty because each pairing step reads its raw reply in onCommandSent instead.
         */
        @Override
        public void onSuccess(Command command, byte[] response) {
        }

        @Override
        public void onCommandTimeout(Command command, String errorMessage) {
            // A command that passes its 30000 ms timeout is reported as a pairing failure.
            notifyPairingFailed();
        }

        @Override
        public void onSuspended(Command command) {
        }
    }
}

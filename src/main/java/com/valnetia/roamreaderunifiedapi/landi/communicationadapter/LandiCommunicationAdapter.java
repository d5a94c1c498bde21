/*
 * Bridges library calls and the vendor transport. open, execute, close, downloadFirmware and
 * injectRki each queue a task on one single-thread executor and return at once, so the tasks run
 * in call order and never overlap. The tasks reach the adapter's shared state, chiefly
 * communicationManager and channel, through the static accessors. The inner listeners turn
 * transport callbacks into CommandCallback and ConnectionCallback calls: ConnectionListener drops
 * the manager when the link errors, and FirmwareDownloadListener queues a close once a download
 * completes.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import android.content.Context;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DownloadCallback;
import com.landicorp.rkmssrc.RKMSInjection;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the transport to one reader. Opening, sending, closing, firmware download and key injection
 * run one at a time on the adapter's own thread; replies come back through the listeners below.
 */
public class LandiCommunicationAdapter {
    /**
     * Names both the executor thread and the log entries.
     */
    public static final String TAG = "LandiCommunicationAdapter";

    public Context context;
    /**
     * Set through setCommunicationManager and cleared by ConnectionListener on a link error; while
     * it is null, cancel returns false.
     */
    public CommunicationManagerBase communicationManager;
    /**
     * open chooses this on the calling thread before it queues the open task.
     */
    public CommunicationManagerBase.DeviceCommunicationChannel channel;
    /**
     * One instance shared by every key injection task this adapter queues.
     */
    public final RKMSInjection injection = new RKMSInjection();
    /**
     * A daemon thread, so it does not by itself keep the JVM running; having one thread gives
     * strict first-in, first-out order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    public void open(DeviceConnectionInfo info, ConnectionCallback callback) {
        // The channel number comes from DeviceConnectionInfo; a later open replaces channel at
        // once, even while an earlier open task is still waiting in the queue.
        channel = LandiHelper.getDeviceCommunicationChannel(info.getCommunicationChannel());
        executor.execute(new OpenDeviceTask(this, info, callback));
    }

    public void execute(Command command, String data, int timeout, CommandCallback callback) {
        // The outcome arrives later through callback; timeout is passed on unchanged.
        executor.execute(new SendCommandTask(this, callback, command, data, timeout));
    }

    public void close(String message, ConnectionCallback callback) {
        // Queued behind any pending commands, so those run before the link closes.
        executor.execute(new CloseDeviceTask(this, callback, message));
    }

    /**
     * Asks the transport to drop the exchange in progress; true when it did.
     */
    public boolean cancel() {
        // Reads the field once so that the null check and the call use the same reference even if
        // ConnectionListener clears it meanwhile; returns false when there is no manager or the
        // result is nonzero.
        CommunicationManagerBase manager = communicationManager;
        return manager != null && manager.cancelExchange() == 0;
    }

    public static CommunicationManagerBase getCommunicationManager(LandiCommunicationAdapter adapter) {
        return adapter.communicationManager;
    }

    public static void setCommunicationManager(LandiCommunicationAdapter adapter, CommunicationManagerBase manager) {
        adapter.communicationManager = manager;
    }

    public static Context getContext(LandiCommunicationAdapter adapter) {
        return adapter.context;
    }

    public static CommunicationManagerBase.DeviceCommunicationChannel getChannel(LandiCommunicationAdapter adapter) {
        return adapter.channel;
    }

    /**
     * Uses the channel argument rather than the field, and waits behind queued commands.
     */
    public static void downloadFirmware(LandiCommunicationAdapter adapter, CommunicationManagerBase.DeviceCommunicationChannel channel,
                                        String filePath, FirmwareDownloadListener listener) {
        adapter.executor.execute(new FirmwareDownloadTask(adapter, channel, filePath, listener));
    }

    public static void injectRki(LandiCommunicationAdapter adapter, String keyName, CommunicationManagerBase.DeviceCommunicationChannel channel,
                                 DeviceConnectionInfo info, CommandCallback callback) {
        // Hands the adapter's shared injection object to the task.
        adapter.executor.execute(new RkiInjectionTask(adapter, adapter.injection, keyName, channel, info, callback));
    }

    /**
     * Link events while the reader is open: a transport error means the link is gone.
     */
    public class ConnectionListener implements CommunicationCallBack {
        public final ConnectionCallback callback;

        public ConnectionListener(ConnectionCallback callback) {
            this.callback = callback;
        }

        /**
         * Received data, send confirmations, progress and timeouts are ignored here; only onError
         * changes state.
         */
        @Override
        public void onReceive(byte[] data) {
        }

        @Override
        public void onSendOK() {
        }

        @Override
        public void onError(int code, String description) {
            LogUtils.write(TAG, "link error " + code + "::" + description);
            // After this, cancel returns false and getCommunicationManager returns null until a
            // manager is set again.
            communicationManager = null;
            // The callback may be null; in that case the drop is only logged.
            if (callback != null) {
                callback.onClose(description);
            }
        }

        @Override
        public void onProgress(byte[] data) {
        }

        @Override
        public void onTimeout() {
        }
    }

    /**
     * The stages of one exchange. A reply ends with its status word (LandiResponse); progress
     * frames are two-byte codes C001 to C006.
     */
    public class ExchangeDataListener implements CommunicationCallBack {
        public final Command command;
        public final String data;
        public final CommandCallback callback;

        public ExchangeDataListener(Command command, String data, CommandCallback callback) {
            this.command = command;
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void onSendOK() {
            // Echoes the command and data the listener was built with.
            callback.onCommandSent(command, data);
        }

        @Override
        public void onReceive(byte[] reply) {
            LandiResponse response;
            try {
                response = new LandiResponse(reply);
            } catch (InvalidResponseException e) {
                // A reply that cannot be parsed goes back raw as UnknownError, and the return
                // keeps it from also reaching the outcome branches.
                callback.onError(command, ErrorCode.UnknownError, e.getMessage(), reply);
                return;
            }
            // A reply without data yields an empty array, so success and error never receive null
            // from a parsed reply.
            byte[] responseData = response.getDataBytes() != null ? response.getDataBytes() : new byte[0];
            ResponseCode responseCode = response.responseCode();
            if (responseCode == ResponseCode.Success) {
                callback.onSuccess(command, responseData);
            } else if (responseCode == ResponseCode.Suspended) {
                callback.onSuspended(command);
            } else {
                // The reply's error code and response code become the error and its message.
                callback.onError(command, response.getErrorCode(), response.getResponseCode(), responseData);
            }
        }

        @Override
        public void onProgress(byte[] frame) {
            // Only two-byte frames are read, formatted as unsigned hex: {0xC0, 0x03} gives "C003",
            // which is CardInserted; any other length gives an empty code that the default branch
            // drops.
            String code = frame.length == 2 ? String.format("%02X%02X", frame[0], frame[1]) : "";
            ProgressMessage message;
            switch (code) {
                case "C001":
                    message = ProgressMessage.ApplicationSelectionStarted;
                    break;
                case "C002":
                    message = ProgressMessage.ApplicationSelectionCompleted;
                    break;
                case "C003":
                    message = ProgressMessage.CardInserted;
                    break;
                case "C004":
                    message = ProgressMessage.PleaseRemoveCard;
                    break;
                case "C005":
                    message = ProgressMessage.TapDetected;
                    break;
                case "C006":
                    message = ProgressMessage.SwipeDetected;
                    break;
                default:
                    // Unknown codes are dropped without any callback.
                    return;
            }
            // The hex code is passed as the details text.
            callback.onProgress(command, message, code);
        }

        @Override
        public void onTimeout() {
            callback.onCommandTimeout(command, "No reply within the timeout");
        }

        @Override
        public void onError(int code, String description) {
            // A transport error during an exchange is reported as CardReaderNotConnected with no
            // response bytes.
            callback.onError(command, ErrorCode.CardReaderNotConnected, description, null);
        }
    }

    /**
     * Reports a firmware download; when it ends the reader restarts, which closes the link.
     */
    public class FirmwareDownloadListener implements DownloadCallback {
        public final CommandCallback callback;
        public final ConnectionCallback connectionCallback;

        public FirmwareDownloadListener(CommandCallback callback, ConnectionCallback connectionCallback) {
            this.callback = callback;
            this.connectionCallback = connectionCallback;
        }

        @Override
        public void onDownloadProgress(int done, int total) {
            // Progress reads as done over total: 512 of 2048 gives "512/2048".
            callback.onProgress(Command.UpdateFirmware, ProgressMessage.CommandSent, done + "/" + total);
        }

        @Override
        public void onDownloadComplete() {
            callback.onSuccess(Command.UpdateFirmware, new byte[0]);
            // Success is reported first; the close then goes on the queue behind any pending work.
            close("Firmware updated", connectionCallback);
        }

        @Override
        public void onDownloadError(int code) {
            // A download error is only reported; the link is not closed here.
            callback.onError(Command.UpdateFirmware, ErrorCode.UnknownError, "Firmware download error " + code, null);
        }
    }
}

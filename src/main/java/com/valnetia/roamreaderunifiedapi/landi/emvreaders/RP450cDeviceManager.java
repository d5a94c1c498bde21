/*
 * Manages one shared RP450c reader instance and pairs it over Bluetooth, using the audio jack as a
 * side channel to read the reader's Bluetooth MAC, name and passkey. requestPairing stores the
 * listener and startPairing runs a PairTask off the main thread. That task reads the MAC and name
 * over audio and opens a Bluetooth connection. If the Bluetooth stack reports a passkey, the
 * reader's own passkey is fetched over audio and both are posted to the main thread. The task then
 * waits for confirmPairing to answer before telling the reader to accept or reject. The task and
 * the API thread share passkeyConfirmCondition, passkeysMatch and notifyPairFailedCondition, and
 * every outcome is posted to the main looper after 100 ms.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class RP450cDeviceManager extends LandiSearchableReader {
    // region Properties
    public static final String logTag = "RP450cDeviceManager";
    /**
     * Shared instance created lazily by getInstance and cleared by release, so the next
     * getInstance call builds a fresh manager.
     */
    public static DeviceManager instance;

    /**
     * Listener of the current pairing request; while it is non-null, further requestPairing calls
     * are dropped.
     */
    public Object pendingListener;
    /**
     * Created by startPairing before the task starts, opened by confirmPairing, and waited on by
     * pairFromAudio for up to 30 s. It is set to null after the passkey exchange and in
     * notifyPairFailed, so a late confirmPairing only stores false.
     */
    public ConditionVariable passkeyConfirmCondition;
    /**
     * The API user's answer from confirmPairing; pairFromAudio reads it after its wait and resets
     * it to false when done.
     */
    public boolean passkeysMatch;
    /**
     * Created at the start of each doInBackground run and opened at the end of pairFromAudio. The
     * failure path waits on it so that the reject command is not sent while a passkey exchange is
     * still using the audio channel.
     */
    public ConditionVariable notifyPairFailedCondition;
    // endregion

    // region Constructor
    public static DeviceManager getInstance(LandiCommunicationManager landiCommunicationManager) {
        // The argument is used only when no instance exists yet; otherwise the existing instance
        // keeps the manager it was built with.
        if (instance == null)
            instance = new RP450cDeviceManager(landiCommunicationManager);

        return instance;
    }

    /**
     * On first use this variant builds its own LandiCommunicationManager.
     */
    public static DeviceManager getInstance() {
        if (instance == null)
            instance = new RP450cDeviceManager(new LandiCommunicationManager());

        return instance;
    }

    public RP450cDeviceManager(LandiCommunicationManager landiCommunicationManager) {
        super();

        // The communication manager field belongs to the parent reader class.
        this.landiCommunicationManager = landiCommunicationManager;
    }

    // endregion

    // region Searching methods
    @Override
    public void searchDevices(Context context, Boolean hasBluetoothLES, Long searchDurationInMs, SearchListener searchListener) {
        // Forwards to the parent's six-argument search with the two extra arguments left null.
        super.searchDevices(context, hasBluetoothLES, searchDurationInMs, null, null, searchListener);
    }

    // endregion

    // region Lifecycle methods
    @Override
    public boolean initialize(Context applicationContext, DeviceStatusHandler deviceStatusHandler) {
        // The parent's result is ignored and initialization always reports true.
        super.initialize(applicationContext, deviceStatusHandler);
        return true;
    }

    /**
     * The singleton is cleared before the parent releases its resources, and release always
     * returns true.
     */
    @Override
    public boolean release() {
        // Shutdown the instance
        instance = null;

        super.release();
        return true;
    }

    // endregion

    // region Discovery methods

    @Override
    public void requestPairing(AudioJackPairingListenerWithDevice listener) {
        // Only one pairing may be pending: a second request is ignored without any callback.
        if (pendingListener == null) {
            pendingListener = listener;
            startPairing();
        }
    }

    /**
     * Same single-request rule as the overload that takes a listener with device.
     */
    @Override
    public void requestPairing(AudioJackPairingListener listener) {
        if (pendingListener == null) {
            pendingListener = listener;
            startPairing();
        }
    }

    /**
     * Called by the API user after comparing the passkeys. Opening the condition releases
     * pairFromAudio's wait. With no pairing waiting, the answer is discarded and passkeysMatch is
     * forced to false.
     */
    @Override
    public void confirmPairing(Boolean passKeysMatch) {
        if (passkeyConfirmCondition != null) {
            passkeysMatch = passKeysMatch;
            passkeyConfirmCondition.open();
        } else {
            passkeysMatch = false;
        }
    }

    // endregion

    // region DeviceManager interface
    @Override
    public DeviceType getType() {
        return DeviceType.RP450c;
    }

    @Override
    public boolean supportsBluetoothInterface() {
        return true;
    }

    @Override
    public boolean supportsAudioJackInterface() {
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
    public boolean supportsRKI() {
        // Remote key injection is reported as unsupported only while the active link is the audio
        // jack.
        return getActivatedDeviceCommunicationType() != CommunicationType.AudioJack;
    }

    @Override
    public DisplayControl getDisplayControl() {
        // The reader has no display here, so the parent's not-supported placeholder is returned.
        return getNotSupportedDisplayControl();
    }

    @Override
    public KeyPadControl getKeypadControl() {
        // Likewise, the keypad comes from the parent's not-supported placeholder.
        return getNotSupportedKeyPadControl();
    }

    // endregion

    // region Discovery Task
    public class PairTask extends AsyncTask<Void, Void, Void> implements BluetoothManager.PasskeyCallBack {
        /**
         * Audio link for the passkey exchange and for the reject command in notifyPairFailed. It
         * is separate from the short-lived instance used in turnConnectedDeviceBluetoothOn.
         */
        public AudioExchange audioExchange;
        public CommunicationManagerBase commManager;
        /**
         * Set by onPasskey; it stays 0 when no passkey was requested, which
         * setupBluetoothConnection treats as pairing without a passkey.
         */
        public int passkey;
        public String receivedPasskey;
        /**
         * The Bluetooth passkey zero-padded to the length of the passkey string the reader
         * returned over audio.
         */
        public String formattedPasskey;
        /**
         * Filled, together with btMacAddress, from the reader's audio reply in
         * turnConnectedDeviceBluetoothOn; the MAC is then used to open the Bluetooth link.
         */
        public String btName;
        public String btMacAddress;
        /**
         * Set either by setupBluetoothConnection or by pairFromAudio during the open, then set or
         * confirmed in doInBackground; it decides which notification is sent.
         */
        public boolean pairingSuccessful;

        public PairTask() {
            super();

            // Building the AudioExchange fetches the audio jack manager using the outer manager's
            // context.
            audioExchange = new AudioExchange();
            commManager = null;
            passkey = 0;
            receivedPasskey = "";
            formattedPasskey = "";
        }

        @Override
        public Void doInBackground(Void... params) {
            LogUtils.write(logTag, "PairTask.doInBackground entered");
            // Created before anything else so that pairFromAudio, which may run during the
            // Bluetooth open, has a condition to open.
            notifyPairFailedCondition = new ConditionVariable();
            // Without the MAC and name from the reader, no Bluetooth connection is attempted and
            // pairingSuccessful stays false, so the failure path runs.
            boolean isBluetoothOn = turnConnectedDeviceBluetoothOn();

            LogUtils.write(logTag, "isBluetoothOn::" + isBluetoothOn);

            if (isBluetoothOn) {
                // Discovery is started around the connection attempt and always cancelled
                // afterwards.
                startDiscovery();

                // A result of 0 means a passkey was requested, 1 means openDevice succeeded
                // without one, and 2 means no manager or a failed open. For 0 the outcome of the
                // passkey exchange decides success; 1 counts as success here.
                int result = setupBluetoothConnection();
                LogUtils.write(logTag, "setupConnectionViaBluetooth::" + result);

                if (result == 0) {
                    LogUtils.write(logTag, "setupConnectionViaBluetooth::Passkey exchange, success=" + pairingSuccessful);
                } else if (1 == result) {
                    LogUtils.write(logTag, "setupConnectionViaBluetooth::Already Paired");
                    pairingSuccessful = true;
                } else {
                    LogUtils.write(logTag, "setupConnectionViaBluetooth::Pairing Failed");
                    pairingSuccessful = false;
                }

                // Teardown runs whatever the result: discovery is cancelled, the Bluetooth
                // resource is released and the device is closed.
                cancelDiscovery();
                closeBluetooth();
                if (commManager != null)
                    commManager.closeDevice();
            }

            // Success is posted to the main thread with the name and MAC read over audio.
            if (pairingSuccessful)
                notifyPairSuccess(btName, btMacAddress);
            else {
                LogUtils.write(logTag, "PairTask.doInBackground block on notifyPairFailedCondition");
                // Waits up to 30 s for pairFromAudio to finish. If onPasskey never ran,
                // pairFromAudio does not open this condition, so the wait can last the full 30 s.
                notifyPairFailedCondition.block(30000);
                notifyPairFailed(audioExchange);
                // If the headset was unplugged while the device still reports ready, closing it
                // here makes the disconnect get reported.
                if (!isHeadsetPluggedIn() && isReady()) {
                    LogUtils.write(logTag, "Call to startCloseDeviceTask to make ensure that" + "onDisconnected is invoked when headset is not plugged in");
                    closeDevice(null);
                }
            }

            // Cleared so that a later pairFromAudio from a finished task finds null and does not
            // open a stale condition.
            notifyPairFailedCondition = null;
            LogUtils.write(logTag, "PairTask.doInBackground exited");

            return null;
        }

        /**
         * getDefaultAdapter returns null on devices without Bluetooth, and the resulting exception
         * is swallowed here and in startDiscovery.
         */
        private void cancelDiscovery() {
            try {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            } catch (Exception e) {
            }
        }

        /**
         * Returns 1 when no manager was obtained and 0 after releasing it; doInBackground ignores
         * the value.
         */
        private int closeBluetooth() {
            if (commManager == null)
                return 1;
            commManager.closeResource();

            return 0;
        }

        private int setupBluetoothConnection() {
            LogUtils.write(logTag, "setupConnectionViaBluetooth::setPasskeyCallback to " + this);
            // The passkey callback is registered only around openDevice and cleared afterwards, so
            // passkey requests reach this task only during its own open.
            BluetoothManager.setPasskeyCallback(this);

            // Starts at 1 so that a successful open without a passkey reports 1. For example, open
            // returns 0 with passkey 0 and the result is 1 with success set. Open returns 0 with
            // passkey 123456 and the result is 0, with success left to pairFromAudio. A failed
            // open returns 2.
            int result = 1;
            commManager = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, context);

            if (commManager != null) {
                long startTime = System.currentTimeMillis();

                // The passkey check below reads the value onPasskey stored while this open was in
                // progress.
                if (commManager.openDevice(btMacAddress) == 0) {
                    long endTime = System.currentTimeMillis();
                    LogUtils.write(logTag, "openTime=" + (endTime-startTime));

                    // A passkey of zero means no passkey was requested
                    if (passkey == 0) 			pairingSuccessful = true;
                    else 						result = 0;
                } else
                    result = 2;
            } else
                result = 2;

            LogUtils.write(logTag, "setupConnectionViaBluetooth::setPasskeyCallback to NULL");
            BluetoothManager.setPasskeyCallback(null);

            return result;
        }

        private void startDiscovery() {
            try {
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            } catch (Exception e) {
            }
        }

        /**
         * Sends command 0x23 0x31 over audio and parses the reply as a length-prefixed MAC
         * followed by a length-prefixed name. For example, the reply 3,'A','B','C',2,'X','Y' gives
         * macLen 3 and MAC "ABC". The name length is read at index 4 as 2. The check compares 2+1
         * with 7-3-1 = 3, which passes, so the name is "XY". Returns true only when both fields
         * are parsed.
         */
        private boolean turnConnectedDeviceBluetoothOn() {
            boolean isBluetoothOpen = false;

            // This local instance shadows the task's field, so the audio opened here is closed
            // before the passkey exchange uses the field's instance.
            AudioExchange audioExchange = new AudioExchange();
            int ret = audioExchange.openAudio();
            if (ret == 0) {
                LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--audio open successful!");
                byte[] data = {0x23, 0x31};
                audioExchange.clearReceived();
                // Waits up to 10 s for the reader's reply.
                ret = audioExchange.exchangeData(data, 10000);
                if (ret == 0) {
                    LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--audio exchangeData successful!");
                    int receiveCount = audioExchange.getReceivedLength();
                    if (receiveCount != 0) {
                        byte[] rcvData = audioExchange.readReceivedBytes(receiveCount);
                        LogUtils.write(logTag, "rcvData=" + ByteUtils.byteArray2HexString(rcvData) + " = " + ByteUtils.byteArray2ASCIIString(rcvData));
                        // The mask turns the first byte into an unsigned length from 0 to 255.
                        int macLen = rcvData[0] & 0x000000FF;
                        LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--macLen=" + macLen);
                        // Rejects a reply too short to hold the MAC bytes after the length byte.
                        if (macLen + 1 > rcvData.length) {
                            LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--macLen+1>rcvData.length");
                            audioExchange.closeAudio();
                            return false;
                        }
                        byte[] btMacArr = new byte[macLen];
                        for (int i = 0, j = 1; i < macLen; )
                            btMacArr[i++] = rcvData[j++];

                        int nameLen = rcvData[macLen + 1] & 0x000000FF;
                        LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--macLen=" + macLen);

                        // Rejects a reply whose remaining bytes after the MAC cannot hold the name
                        // length byte plus the name.
                        if (nameLen + 1 > rcvData.length - macLen - 1) {
                            LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--nameLen+1>rcvData.length-macLen-1");
                            audioExchange.closeAudio();
                            return false;
                        }
                        byte[] btNameArr = new byte[nameLen];
                        // The copy starts right after the name length byte, which follows the MAC.
                        for (int i = 0, j = 1 + rcvData[0] + 1; i < nameLen; ) {
                            btNameArr[i++] = rcvData[j++];
                        }

                        // Both strings are decoded with the platform default charset.
                        btMacAddress = new String(btMacArr, 0, macLen);
                        btName = new String(btNameArr, 0, nameLen);
                        LogUtils.write(logTag, "turnConnectedDeviceBluetoothON ok");
                        LogUtils.write(logTag, "btNameStr=" + btName + ",btMacStr=" + btMacAddress);
                        isBluetoothOpen = true;
                    } else {
                        LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--no data receive");
                    }
                } else {
                    LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--audio exchangeData failed,ret=" + ret);
                }

                // Reached after every path that opened audio except the early returns, which close
                // it themselves.
                audioExchange.closeAudio();
            } else {
                LogUtils.write(logTag, "turnConnectedDeviceBluetoothON--audio open failed,ret=" + ret);
            }
            return isBluetoothOpen;
        }

        /**
         * Runs on the thread pool executor, so the task does not wait behind other AsyncTasks on
         * the default serial executor.
         */
        public void startPairTask() {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        /**
         * Stores the Bluetooth passkey, sleeps 3 s, then runs the whole audio passkey exchange,
         * including the wait for the user, on the calling thread.
         */
        @Override
        public void onPasskey(int passKey) {
            this.passkey = passKey;
            LogUtils.write(logTag, "onPassKey:: " + passKey + ", now sleep for 3000ms");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pairFromAudio(audioExchange);
        }

        /**
         * Sends command 0x23 0x32 to read the reader's passkey as text and posts it for the user
         * to compare. After waiting for confirmPairing, it sends 0x23 0x33 0x01 only if the user
         * confirmed. At the end it opens notifyPairFailedCondition so that doInBackground can
         * continue.
         */
        private void pairFromAudio(AudioExchange audioExchange) {
            LogUtils.write(logTag, "pairFromAudio::started");
            int ret = audioExchange.openAudio();
            if (ret == 0) {
                LogUtils.write(logTag, "pairFromAudio::audio open successful!");
                byte[] data = {0x23, 0x32};
                audioExchange.clearReceived();
                ret = audioExchange.exchangeData(data, 10000);
                if (ret == 0) {
                    LogUtils.write(logTag, "pairFromAudio::audio exchangeData successful!");
                    int receiveCount = audioExchange.getReceivedLength();
                    if (receiveCount != 0) {
                        byte[] rcvData = audioExchange.readReceivedBytes(receiveCount);
                        LogUtils.write(logTag, "pairFromAudio::rcvData: " + ByteUtils.byteArray2HexString(rcvData) + " = "
                                + ByteUtils.byteArray2ASCIIString(rcvData));
                        receivedPasskey = new String(rcvData, 0, rcvData.length);
                        // Pads the Bluetooth passkey to the reader's string length. For example,
                        // the reader sends "012345" (length 6) and the passkey is 12345, so the
                        // format "%06d" gives "012345".
                        formattedPasskey = String.format("%0" + receivedPasskey.length() + "d", passkey);

                        // Both passkeys, the name and the MAC go to the main thread so the API
                        // user can compare them and call confirmPairing.
                        postPairWithPasskey(receivedPasskey, formattedPasskey, btName, btMacAddress);

                        // Wait for the callback from the user of the API
                        if (passkeyConfirmCondition != null && !passkeyConfirmCondition.block(30000)) {
                            passkeysMatch = false;
                            LogUtils.write(logTag, "pairFromAudio::passkeyConfirmCondition.block timeout");
                        } else if (passkeysMatch)
                            LogUtils.write(logTag, "pairFromAudio::passkeys match");
                        else
                            LogUtils.write(logTag, "pairFromAudio::passkeys DON'T match");

                        if (passkeyConfirmCondition != null) {
                            // Closing resets the condition so that a later block waits again.
                            passkeyConfirmCondition.close();
                        }

                        audioExchange.clearReceived();
                        // Once the accept command's exchange returns 0, pairing counts as
                        // successful whether or not the reader sends data back.
                        if (passkeysMatch) {
                            byte[] data1 = {0x23, 0x33, 0x01};
                            ret = audioExchange.exchangeData(data1, 5000);
                            if (ret == 0) {
                                LogUtils.write(logTag, "pairFromAudio::audio exchangeData successful!");
                                receiveCount = audioExchange.getReceivedLength();
                                if (receiveCount == 0) {
                                    LogUtils.write(logTag, "pairFromAudio::no data receive::pairingSuccessful");
                                    pairingSuccessful = true;
                                } else {
                                    rcvData = audioExchange.readReceivedBytes(receiveCount);
                                    LogUtils.write(logTag, "pairFromAudio::rcvData=" + ByteUtils.byteArray2HexString(rcvData) + " = "
                                            + ByteUtils.byteArray2ASCIIString(rcvData));
                                    LogUtils.write(logTag, "pairFromAudio::audio help bt pair finish");
                                    if (passkeysMatch) {
                                        LogUtils.write(logTag, "pairFromAudio::passkeyMatch::pairingSuccessful");
                                        pairingSuccessful = true;
                                    }
                                }
                            } else {
                                LogUtils.write(logTag, "pairFromAudio::audio exchangeData failed, ret: " + ret);
                                LogUtils.write(logTag, "pairFromAudio::cannot exchange data over audio channel");
                            }
                        } else { //passkeyDoNotMatch
                            LogUtils.write(logTag, "pairFromAudio::passkeys do not match");
                        }
                    } else { //no_data
                        LogUtils.write(logTag, "pairFromAudio::no data received");
                    }
                } else { //exchangeData_failed
                    LogUtils.write(logTag, "pairFromAudio::audio exchangeData failed, ret:" + ret);
                }
            } else { //audio_failed
                LogUtils.write(logTag, "pairFromAudio::cannot open audio channel, ret: " + ret);
            }

            // Audio is closed here only on success. On failure the channel is left to
            // notifyPairFailed, which sends the reject command and then closes it.
            if (pairingSuccessful)
                audioExchange.closeAudio();

            // Clearing the condition means a confirmPairing arriving after this only resets
            // passkeysMatch.
            passkeyConfirmCondition = null;
            passkeysMatch = false;
            // Notify that pairFailed method might ran
            LogUtils.write(logTag, "pairFromAudio:: call notifyPairFailedCondition.open()");
            if (notifyPairFailedCondition != null)
                notifyPairFailedCondition.open();
            LogUtils.write(logTag, "pairFromAudio:: ended");
        }
    }

    // Exchanges data with the reader over the audio jack.
    public class AudioExchange {
        /**
         * The outer manager, reachable from the callback through this exchange object.
         */
        public final RP450cDeviceManager deviceManager = RP450cDeviceManager.this;
        public AudioJackManager audioJackManager;
        /**
         * The callback is built with this instance. exchangeData's wait completes early only if
         * exchangeCondition is opened from outside this class.
         */
        public final CommunicationCallBack callback;
        /**
         * Bytes received from the reader, guarded by lock and consumed from the front by
         * readReceivedBytes.
         */
        public final List<Byte> receivedBytes;
        public ConditionVariable exchangeCondition;
        /**
         * Reset to 0 before each open and exchange; a nonzero value present when exchangeData
         * returns replaces its return value.
         */
        public int resultCode;
        public Lock lock;

        public AudioExchange() {
            audioJackManager = null;
            callback = new AudioCommunicationCallback(this);
            receivedBytes = new ArrayList<>();
            exchangeCondition = null;
            resultCode = 0;
            lock = null;
            // May be null, in which case openAudio returns -999 without trying to open.
            audioJackManager = (AudioJackManager) CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, context);
            exchangeCondition = new ConditionVariable();
            resultCode = 0;
            lock = new ReentrantLock();
            receivedBytes.clear();
        }

        public int openAudio() {
            if (audioJackManager == null) return -999;
            resultCode = 0;
            lock.lock();
            receivedBytes.clear();
            lock.unlock();
            // The device is opened only when it is not already connected; an existing connection
            // counts as success (0).
            if (!audioJackManager.isConnected()) {
                // Audio jack devices are opened with an empty address in duplex mode.
                int r = audioJackManager.openDevice("", callback, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
                if (r == 0) LogUtils.write(logTag, "AudioJackManagerUtil::audio open successful!");
                else LogUtils.write(logTag, "AudioJackManagerUtil::audio open failed,ret=" + r);
                return r;
            } else
                return 0;
        }

        public void closeAudio() {
            if (audioJackManager != null) {
                audioJackManager.closeResource();
                LogUtils.write(logTag, "AudioJackManagerUtil::audio close successful!");
            }
        }

        public int getReceivedLength() {
            int i;

            lock.lock();
            i = receivedBytes.size();
            lock.unlock();

            return i;
        }

        public void clearReceived() {
            lock.lock();
            receivedBytes.clear();
            lock.unlock();
        }

        /**
         * Removes and returns up to count bytes from the front. For example, with 5 bytes
         * buffered, count 3 returns the first 3 and leaves 2, while count 8 returns all 5 and
         * empties the buffer.
         */
        public byte[] readReceivedBytes(int count) {
            lock.lock();
            byte[] bytes;

            if (count > receivedBytes.size()) {
                bytes = new byte[receivedBytes.size()];

                for (int i = 0; i < receivedBytes.size(); ++i)
                    bytes[i] = receivedBytes.get(i);

                receivedBytes.clear();
            } else {
                bytes = new byte[count];

                for (int i = 0; i < count; ++i) {
                    Byte b = receivedBytes.remove(0);
                    bytes[i] = b;
                }
            }

            lock.unlock();

            return bytes;
        }

        /**
         * Sends the bytes and then waits up to timeOutMS on exchangeCondition. For example, if the
         * send returns 0, the condition opens and resultCode stays 0, the result is 0. If no open
         * arrives in time, the result is -1. A nonzero resultCode such as 5 is returned instead of
         * either.
         */
        public int exchangeData(byte[] data, int timeOutMS) {
            List<Byte> sendDataList = new ArrayList<>();
            resultCode = 0;
            for (byte b : data) {
                sendDataList.add(b);
            }
            int ret = audioJackManager.exchangeData(sendDataList, timeOutMS, callback);
            if (exchangeCondition.block(timeOutMS) == false) {
                ret = -1;
            }
            // Closed so that the next exchange waits for a new open instead of passing straight
            // through.
            exchangeCondition.close();
            return resultCode == 0 ? ret : resultCode;
        }

        public int cancelExchange() {
            return audioJackManager.cancelExchange();
        }
    }

    // endregion

    // region Pairing methods
    private void notifyPairSuccess(String btName, String btMacAddress) {
        LogUtils.write(logTag, "notifyPairSuccess");
        // The success task receives this manager plus the name and MAC and runs on the main looper
        // after 100 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new NotifyPairSuccessTask(this, btName, btMacAddress), 100);
    }

    private void notifyPairFailed(AudioExchange audioExchange) {
        LogUtils.write(logTag, "notifyPairFailed");
        // Cleared first, so a confirmPairing arriving now no longer reaches a waiting thread.
        passkeyConfirmCondition = null;
        if (audioExchange != null) {
            // Any pending exchange is cancelled, then the reject command 0x23 0x33 0x00 is sent
            // with a 5 s wait before audio is closed. None of this happens when called with null.
            byte[] data = {0x23, 0x33, 0x00};
            int ret = audioExchange.cancelExchange();
            LogUtils.write(logTag, "notifyPairFailed::cancelExchange, ret: " + ret);
            ret = audioExchange.exchangeData(data, 5000);
            LogUtils.write(logTag, "notifyPairFailed::exchangeData, ret: " + ret);
            audioExchange.closeAudio();
            LogUtils.write(logTag, "notifyPairFailed::close ");
        }
        // The failure notifier runs on the main looper after 100 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new PairFailedNotifier(this), 100);
    }

    private void postPairWithPasskey(String receivedPassKey, String calculatedPassKey, String btNameStr, String btMacStr) {
        // Hands both passkey strings, the name and the MAC to the main thread after 100 ms so the
        // user can be asked to confirm.
        new Handler(Looper.getMainLooper()).postDelayed(new PairConfirmationNotifier(this, receivedPassKey, calculatedPassKey, btNameStr, btMacStr), 100);
    }

    // endregion

    // region Overload methods
    public Device createDevice(String btName, String address) {
        // Devices found this way are always recorded as RP450c readers on the Bluetooth link.
        return new Device(DeviceType.RP450c, CommunicationType.Bluetooth, btName, address);
    }

    private void startPairing() {
        // Without a context no task is started, and failure is reported with no audio link, so no
        // reject command is sent.
        if (context != null) {
            // Created before the task starts so that confirmPairing has a condition to open once
            // the passkeys are shown.
            passkeyConfirmCondition = new ConditionVariable();
            PairTask task = new PairTask();
            task.startPairTask();
        } else {
            LogUtils.write(logTag, "notifyPairFailed::request pairing failed");
            notifyPairFailed(null);
        }
    }
    // endregion
}

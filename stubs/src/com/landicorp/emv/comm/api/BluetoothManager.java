/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): the Bluetooth link. Pairing
 * asks the passkey callback, when one is set, to confirm the reader's passkey. The static
 * accessors with one-letter names are the library's, as its own receivers and threads (in the app
 * tree: app/bluetooth/receiver, unnamed Bluetooth* and Download*) call them: s and q give the
 * download callback, u whether a download was cancelled, w and y the blocks sent and in all.
 */
package com.landicorp.emv.comm.api;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * Keeps Bluetooth link, search and pairing state behind static accessors that take the manager as
 * an argument. downLoad records the callback for s and q, then runs the base class's download. The
 * cancel flag and block counts are never assigned here, so u gives false and w and y give 0.
 */
public class BluetoothManager extends CommunicationManagerBase {
    public interface PasskeyCallBack {
        void onPasskey(int passkey);
    }

    public enum SearchState {
        START,
        NOTSTART
    }

    public static PasskeyCallBack passkeyCb;
    public static int mPassKey;
    public static BluetoothDevice btDeviceCmp;
    public static Handler messageHandler;
    public static ConditionVariable closeDeviceCondition;
    public static boolean isClosingDevice;
    public static boolean isTestMode;

    private DownloadCallback downloadCallback;
    private boolean downloadCancelled;
    private int blocksSent;
    private int blocksInAll;
    private SearchState searchState = SearchState.NOTSTART;
    private short minRssi = Short.MIN_VALUE;
    private short maxRssi = Short.MAX_VALUE;
    private final Map<String, String> foundDevices = new HashMap<String, String>();
    private final Set<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>();
    private DeviceSearchListener discoveryListener;
    private Timer scanTimeoutTimer;
    private Context searchDeviceContext;
    private BroadcastReceiver searchReceiver;
    private boolean searchComplete;
    private String pin;
    private boolean needSetpin;
    private boolean defaultNeedSetpin;
    private boolean breakOpenProcess;
    private boolean pairing;
    private int createBondCount;
    private int bondState;
    private final ConditionVariable setupBondCondition = new ConditionVariable();
    private BluetoothDevice targetDevice;

    BluetoothManager() {
        super(DeviceCommunicationChannel.BLUETOOTH);
    }

    public static void setPasskeyCallback(PasskeyCallBack callback) {
        passkeyCb = callback;
    }

    @Override
    public void downLoad(String filePath, DownloadCallback callback) {
        downloadCallback = callback;
        super.downLoad(filePath, callback);
    }

    public static DownloadCallback s(BluetoothManager m) {
        return m.downloadCallback;
    }

    public static DownloadCallback q(BluetoothManager m) {
        return m.downloadCallback;
    }

    public static boolean u(BluetoothManager m) {
        return m.downloadCancelled;
    }

    public static int w(BluetoothManager m) {
        return m.blocksSent;
    }

    public static int y(BluetoothManager m) {
        return m.blocksInAll;
    }

    public static SearchState getSearchState(BluetoothManager m) {
        return m.searchState;
    }

    public static void setSearchState(BluetoothManager m, SearchState state) {
        m.searchState = state;
    }

    public static short getMinRssi(BluetoothManager m) {
        return m.minRssi;
    }

    public static short getMaxRssi(BluetoothManager m) {
        return m.maxRssi;
    }

    public static Map<String, String> getFoundDevices(BluetoothManager m) {
        return m.foundDevices;
    }

    public static Set<BluetoothDevice> getBondedDevices(BluetoothManager m) {
        return m.bondedDevices;
    }

    public static DeviceSearchListener getDiscoveryListener(BluetoothManager m) {
        return m.discoveryListener;
    }

    public static Timer getScanTimeoutTimer(BluetoothManager m) {
        return m.scanTimeoutTimer;
    }

    public static void setScanTimeoutTimer(BluetoothManager m, Timer timer) {
        m.scanTimeoutTimer = timer;
    }

    public static Context getSearchDeviceContext(BluetoothManager m) {
        return m.searchDeviceContext;
    }

    public static BroadcastReceiver getSearchReceiver(BluetoothManager m) {
        return m.searchReceiver;
    }

    public static boolean isSearchComplete(BluetoothManager m) {
        return m.searchComplete;
    }

    public static void setSearchComplete(BluetoothManager m, boolean complete) {
        m.searchComplete = complete;
    }

    public static String getPin(BluetoothManager m) {
        return m.pin;
    }

    public static boolean isNeedSetpin(BluetoothManager m) {
        return m.needSetpin;
    }

    public static boolean isDefaultNeedSetpin(BluetoothManager m) {
        return m.defaultNeedSetpin;
    }

    public static boolean isBreakOpenProcess(BluetoothManager m) {
        return m.breakOpenProcess;
    }

    public static boolean isPairing(BluetoothManager m) {
        return m.pairing;
    }

    public static void setPairing(BluetoothManager m, boolean pairing) {
        m.pairing = pairing;
    }

    public static int getCreateBondCount(BluetoothManager m) {
        return m.createBondCount;
    }

    public static void setCreateBondCount(BluetoothManager m, int count) {
        m.createBondCount = count;
    }

    public static void setBondState(BluetoothManager m, int state) {
        m.bondState = state;
    }

    public static ConditionVariable getSetupBondCondition(BluetoothManager m) {
        return m.setupBondCondition;
    }

    public static BluetoothDevice getTargetDevice(BluetoothManager m) {
        return m.targetDevice;
    }
}

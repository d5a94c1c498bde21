/*
 * Collects discovered Bluetooth devices for the search run by BluetoothManager and reports each
 * new one once to the manager's discovery listener. DISCOVERY_STARTED sets the search state to
 * START, and found-device and discovery-finished broadcasts are acted on only in that state. Each
 * device is filtered by RSSI range and, from API 18, by device type, then deduplicated by address
 * through the manager's found-devices map. The finish broadcast cancels the scan timer,
 * unregisters the search receiver and resets the state to NOTSTART. It then calls
 * discoverComplete, guarded by the isSearchComplete flag.
 */
package app.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.landicorp.liu.comm.api.BluetoothLog;

import unnamed.StringUtil;

public class ScanReceiver extends BroadcastReceiver {
    /**
     * Manager whose search state, RSSI limits, found-devices map, listener, timer and search
     * context are read and changed here.
     */
    public final BluetoothManager manager;

    public ScanReceiver(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A found device that arrives before DISCOVERY_STARTED, or after the finish has reset the
        // state to NOTSTART, is dropped.
        if (BluetoothManager.getSearchState(this.manager) == BluetoothManager.SearchState.START && BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Bundle.getShort returns 0 when the RSSI extra is missing, so such a device is judged
            // as having RSSI 0.
            short deviceRssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothLog.w("BluetoothCommManager", "find Device:" + remoteDevice.getName() + ",address:" + remoteDevice.getAddress() + ",rssi:" + deviceRssi);
            // Both limits are inclusive. With min -90 and max -40, RSSI -95 and -30 are rejected,
            // while -90 and -40 pass.
            if (deviceRssi < BluetoothManager.getMinRssi(this.manager) || deviceRssi > BluetoothManager.getMaxRssi(this.manager)) {
                BluetoothLog.e("BluetoothCommManager", "rssi not between:" + BluetoothManager.getMinRssi(this.manager) + " and " + BluetoothManager.getMaxRssi(this.manager));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothLog.w("BluetoothCommManager", " api level>=18,level=:" + Build.VERSION.SDK_INT);
                // getType needs API 18, which is why the type filter runs only at that level and
                // above.
                int deviceType = remoteDevice.getType();
                BluetoothLog.w("BluetoothCommManager", " device type:" + deviceType);
                // Classic, dual-mode and unknown-type devices are reported under their own name.
                // The one remaining type, LE-only, goes to the test-mode branch.
                if (deviceType == BluetoothDevice.DEVICE_TYPE_UNKNOWN || deviceType == BluetoothDevice.DEVICE_TYPE_CLASSIC || deviceType == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    // The map stores each address as both key and value, so containsValue finds
                    // any address already put in it.
                    if (BluetoothManager.getFoundDevices(this.manager).containsValue(remoteDevice.getAddress())) {
                        BluetoothLog.e("BluetoothCommManager", "Repeat find Device:" + remoteDevice.getName());
                    } else if (BluetoothManager.getDiscoveryListener(this.manager) != null) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
                        deviceInfo.setName(remoteDevice.getName());
                        deviceInfo.setIdentifier(remoteDevice.getAddress());
                        deviceInfo.setRSSI(deviceRssi);
                        // When the bonded set is null, the paired status is not set here and
                        // DeviceInfo keeps whatever value it starts with.
                        if (BluetoothManager.getBondedDevices(this.manager) != null) {
                            if (BluetoothManager.getBondedDevices(this.manager).contains(remoteDevice)) {
                                deviceInfo.setBtPairedStatus(true);
                                BluetoothLog.d("BluetoothCommManager", "this device paired");
                            } else {
                                deviceInfo.setBtPairedStatus(false);
                                BluetoothLog.d("BluetoothCommManager", "this device not paired");
                            }
                        } else {
                            BluetoothLog.d("BluetoothCommManager", "bondedDevices=null");
                        }
                        BluetoothManager.getDiscoveryListener(this.manager).discoverOneDevice(deviceInfo);
                        // The address is recorded only after the listener call, so each address is
                        // reported once for as long as it stays in the map.
                        BluetoothManager.getFoundDevices(this.manager).put(remoteDevice.getAddress(), remoteDevice.getAddress());
                    }
                } else {
                    BluetoothLog.w("BluetoothCommManager", "isTestMode=" + BluetoothManager.isTestMode);
                    // Outside test mode, LE-only devices are logged and dropped.
                    if (BluetoothManager.isTestMode) {
                        // other device types are only reported in test mode, with a "-LE-4.0" suffix
                        String repairName = new StringBuilder().append(remoteDevice.getName()).append("-LE-4.0").toString();
                        // A name such as Reader becomes Reader-LE-4.0, and a null name becomes
                        // null-LE-4.0, because StringBuilder appends null as text.
                        BluetoothLog.w("BluetoothCommManager", "find Device:" + repairName + ",address:" + remoteDevice.getAddress());
                        if (BluetoothManager.getFoundDevices(this.manager).containsValue(remoteDevice.getAddress())) {
                            BluetoothLog.e("BluetoothCommManager", "Repeat find Device:" + repairName);
                        } else if (BluetoothManager.getDiscoveryListener(this.manager) != null) {
                            DeviceInfo leDeviceInfo = new DeviceInfo();
                            leDeviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
                            leDeviceInfo.setName(repairName);
                            leDeviceInfo.setIdentifier(remoteDevice.getAddress());
                            leDeviceInfo.setRSSI(deviceRssi);
                            if (BluetoothManager.getBondedDevices(this.manager) != null) {
                                if (BluetoothManager.getBondedDevices(this.manager).contains(remoteDevice)) {
                                    leDeviceInfo.setBtPairedStatus(true);
                                    BluetoothLog.d("BluetoothCommManager", "this device paired");
                                } else {
                                    leDeviceInfo.setBtPairedStatus(false);
                                    BluetoothLog.d("BluetoothCommManager", "this device not paired");
                                }
                            } else {
                                BluetoothLog.d("BluetoothCommManager", "bondedDevices=null");
                            }
                            BluetoothManager.getDiscoveryListener(this.manager).discoverOneDevice(leDeviceInfo);
                            BluetoothManager.getFoundDevices(this.manager).put(remoteDevice.getAddress(), remoteDevice.getAddress());
                        }
                    }
                }
            } else {
                // Below API 18 there is no type filter, so every in-range device is reported under
                // its own name.
                StringUtil.appendAndLog(StringUtil.builder(" api level<18,level=:"), Build.VERSION.SDK_INT, "BluetoothCommManager");
                if (BluetoothManager.getFoundDevices(this.manager).containsValue(remoteDevice.getAddress())) {
                    BluetoothLog.e("BluetoothCommManager", "Repeat find Device:" + remoteDevice.getName());
                } else if (BluetoothManager.getDiscoveryListener(this.manager) != null) {
                    DeviceInfo legacyDeviceInfo = new DeviceInfo();
                    legacyDeviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
                    legacyDeviceInfo.setName(remoteDevice.getName());
                    legacyDeviceInfo.setIdentifier(remoteDevice.getAddress());
                    legacyDeviceInfo.setRSSI(deviceRssi);
                    if (BluetoothManager.getBondedDevices(this.manager) != null) {
                        if (BluetoothManager.getBondedDevices(this.manager).contains(remoteDevice)) {
                            legacyDeviceInfo.setBtPairedStatus(true);
                            BluetoothLog.d("BluetoothCommManager", "this device paired");
                        } else {
                            legacyDeviceInfo.setBtPairedStatus(false);
                            BluetoothLog.d("BluetoothCommManager", "this device not paired");
                        }
                    } else {
                        BluetoothLog.d("BluetoothCommManager", "bondedDevices=null");
                    }
                    BluetoothManager.getDiscoveryListener(this.manager).discoverOneDevice(legacyDeviceInfo);
                    BluetoothManager.getFoundDevices(this.manager).put(remoteDevice.getAddress(), remoteDevice.getAddress());
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            BluetoothLog.e("BluetoothCommManager", "start search!");
            BluetoothManager.setSearchState(this.manager, BluetoothManager.SearchState.START);
        } else if (BluetoothManager.getSearchState(this.manager) == BluetoothManager.SearchState.START && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // The scan timer is cancelled and its reference cleared before anything else, so a
            // later check sees no timer.
            if (BluetoothManager.getScanTimeoutTimer(this.manager) != null) {
                BluetoothLog.w("BluetoothCommManager", "cancel mScanTimeoutTimer--11");
                BluetoothManager.getScanTimeoutTimer(this.manager).cancel();
                BluetoothManager.setScanTimeoutTimer(this.manager, null);
            }
            if (BluetoothManager.getSearchDeviceContext(this.manager) == null) {
                BluetoothLog.e("BluetoothCommManager", "BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
            } else {
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered. That and any other exception are only logged, and the finish
                    // steps still run.
                    BluetoothManager.getSearchDeviceContext(this.manager).unregisterReceiver(BluetoothManager.getSearchReceiver(this.manager));
                } catch (IllegalArgumentException e) {
                    BluetoothLog.w("BluetoothCommManager", "Receiver not registered--6--");
                } catch (Exception e) {
                    BluetoothLog.w("BluetoothCommManager", "--unknown Exception catched--8--");
                }
            }
            BluetoothManager.setSearchState(this.manager, BluetoothManager.SearchState.NOTSTART);
            BluetoothLog.w("BluetoothCommManager", "BluetoothAdapter.ACTION_DISCOVERY_FINISHED! isSearchComplete:" + BluetoothManager.isSearchComplete(this.manager));
            // isSearchComplete guards discoverComplete, so the listener hears completion once
            // until the flag is cleared. With no listener the flag stays false.
            if (BluetoothManager.getDiscoveryListener(this.manager) != null && !BluetoothManager.isSearchComplete(this.manager)) {
                BluetoothLog.w("BluetoothCommManager", "complete search!");
                BluetoothManager.setSearchComplete(this.manager, true);
                BluetoothManager.getDiscoveryListener(this.manager).discoverComplete();
            }
        }
    }
}

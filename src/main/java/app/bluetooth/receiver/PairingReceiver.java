/*
 * Drives pairing and bonding with the device held in BluetoothManager.btDeviceCmp, reading and
 * writing the manager's state through its static accessors. A pairing request marks the manager as
 * pairing and hands any passkey to passkeyCb on a new thread. It then answers the request with the
 * user pin, a default pin taken from the device name, or a confirmation, depending on the variant.
 * A bond-state change records the new state. A failed bond either retries createBond on the target
 * device, up to a count limit, or opens the setup-bond condition, and a finished bond opens that
 * condition too.
 */
package app.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.ClsUtils;

import unnamed.StringUtil;

public class PairingReceiver extends BroadcastReceiver {
    /**
     * Manager whose per-instance state this receiver reads and updates through BluetoothManager's
     * static accessors: pairing flag, pin settings, bond state, retry count and setup condition.
     */
    public final BluetoothManager manager;

    public PairingReceiver(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothLog.e("BluetoothCommManager", StringUtil.builder("receive PairingRequest Broadcast:").append(intent.getAction()).toString());
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            BluetoothLog.w("BluetoothCommManager", "device is null");
            return;
        }

        BluetoothLog.e("BluetoothCommManager", "BluetoothDevice=" + device);
        BluetoothLog.e("BluetoothCommManager", "btDeviceCmp=" + BluetoothManager.btDeviceCmp);
        // Same filter as the disconnect receiver: nothing happens unless btDeviceCmp is set and
        // equal to the broadcast's device, so pairing and bond events for other devices never
        // touch the manager.
        if (BluetoothManager.btDeviceCmp == null) {
            BluetoothLog.e("BluetoothCommManager", "btDeviceCmp==null,user close, so exit");
            return;
        } else {
            if (!BluetoothManager.btDeviceCmp.equals(device)) {
                BluetoothLog.e("BluetoothCommManager", "BluetoothDevice is not equal last,exit");
                return;
            } else {
                BluetoothLog.w("BluetoothCommManager", "BluetoothDevice equal last,coutinue...");
            }
        }
        if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            BluetoothLog.w("BluetoothCommManager", "PairingRequest");
            // The flag is set before the variant is read. A later BOND_NONE then sees isPairing as
            // true and opens the setup condition instead of calling createBond again.
            BluetoothManager.setPairing(this.manager, true);
            // A missing variant becomes Integer.MIN_VALUE. That skips the passkey block below and,
            // if a pin is to be set, ends in the incorrect-pairing-type log.
            int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
            BluetoothLog.w("BluetoothCommManager", "Pair type=" + type);
            // Only variants 2 and 4 forward a passkey. The PASSKEY extra is read first,
            // EXTRA_PAIRING_KEY is tried if it is absent, and the callback gets whichever one is
            // found.
            if (type == 2 || type == 4) {
                int passkey = intent.getIntExtra("android.bluetooth.device.extra.PASSKEY", Integer.MIN_VALUE);
                if (passkey == Integer.MIN_VALUE) {
                    BluetoothLog.w("BluetoothCommManager", "android.bluetooth.device.extra.PASSKEY--Invalid ConfirmationPasskey received");
                    final int pairingKey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);
                    if (pairingKey == Integer.MIN_VALUE) {
                        BluetoothLog.w("BluetoothCommManager", "android.bluetooth.device.extra.PAIRING_KEY--Invalid ConfirmationPasskey received");
                    } else {
                        // The key is zero-padded to six digits for the log, so 1234 is logged as
                        // 001234.
                        BluetoothLog.w("BluetoothCommManager", "strPasskey=" + String.format("%06d", Integer.valueOf(pairingKey)));
                        if (BluetoothManager.passkeyCb != null) {
                            // The key is stored in the static mPassKey. The callback runs on a new
                            // thread that reads mPassKey when it starts, so onPasskey is never
                            // called on the broadcast thread.
                            BluetoothManager.mPassKey = pairingKey;
                            new Thread() {
                                @Override
                                public void run() {
                                    BluetoothManager.passkeyCb.onPasskey(BluetoothManager.mPassKey);
                                }
                            }.start();
                        } else {
                            BluetoothLog.w("BluetoothCommManager", "passkeyCb=null");
                        }
                    }
                } else {
                    BluetoothLog.w("BluetoothCommManager", "strPasskey=" + String.format("%06d", Integer.valueOf(passkey)));
                    if (BluetoothManager.passkeyCb != null) {
                        BluetoothManager.mPassKey = passkey;
                        new Thread() {
                            @Override
                            public void run() {
                                BluetoothManager.passkeyCb.onPasskey(BluetoothManager.mPassKey);
                            }
                        }.start();
                    } else {
                        BluetoothLog.w("BluetoothCommManager", "passkeyCb=null");
                    }
                }
            }
            try {
                // The user pin wins over the default pin. If neither flag is set, nothing is sent
                // back for this request.
                if (BluetoothManager.isNeedSetpin(this.manager)) {
                    String pin = BluetoothManager.getPin(this.manager);
                    BluetoothLog.w("BluetoothCommManager", "needSetpin=true--user ready setpin");
                    // Variants 0 and 1 send the pin, and 2 and 3 confirm the pairing. Variant 5
                    // passes the pin to setRemoteOutOfBandData, and 4 does nothing beyond the
                    // passkey callback above. Any other value is logged as incorrect.
                    if (type == 0) {
                        ClsUtils.setPin(device.getClass(), device, pin);
                    } else if (type == 1) {
                        ClsUtils.setPasskey(device.getClass(), device, pin);
                    } else if (type == 2) {
                        ClsUtils.setPairingConfirmation(device.getClass(), device, true);
                    } else if (type == 3) {
                        ClsUtils.setPairingConfirmation(device.getClass(), device, true);
                    } else if (type != 4) {
                        if (type == 5) {
                            ClsUtils.setRemoteOutOfBandData(device.getClass(), device, pin);
                        } else {
                            BluetoothLog.e("BluetoothCommManager", "Incorrect pairing type received");
                        }
                    }
                } else if (BluetoothManager.isDefaultNeedSetpin(this.manager)) {
                    // the default pin is the last four characters of the device name
                    String defaultPin = device.getName().substring(device.getName().length() - 4);
                    // A name such as ABCD5678 gives the default pin 5678. A null name, or one
                    // shorter than four characters, throws, and the catch below logs it as a
                    // pairing failure.
                    BluetoothLog.w("BluetoothCommManager", "defaultNeedSetpin=true--ready setpin");
                    // Same variant mapping as the user-pin branch, with the default pin in place
                    // of the user pin.
                    if (type == 0) {
                        ClsUtils.setPin(device.getClass(), device, defaultPin);
                    } else if (type == 1) {
                        ClsUtils.setPasskey(device.getClass(), device, defaultPin);
                    } else if (type == 2) {
                        ClsUtils.setPairingConfirmation(device.getClass(), device, true);
                    } else if (type == 3) {
                        ClsUtils.setPairingConfirmation(device.getClass(), device, true);
                    } else if (type != 4) {
                        if (type == 5) {
                            ClsUtils.setRemoteOutOfBandData(device.getClass(), device, defaultPin);
                        } else {
                            BluetoothLog.e("BluetoothCommManager", "Incorrect pairing type received");
                        }
                    }
                } else {
                    BluetoothLog.w("BluetoothCommManager", "defaultNeedSetpin=false--not setpin");
                }
            } catch (Exception e) {
                // Any exception from the ClsUtils calls or from deriving the pin ends up here. It
                // is logged, and no further step is taken for this broadcast.
                BluetoothLog.w("BluetoothCommManager", "PAIRING failed");
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothLog.w("BluetoothCommManager", StringUtil.builder("ACTION_BOND_STATE_CHANGED--device.getBondState()=").append(device.getBondState()).toString());
            // The state is read from the device object, not from the broadcast's bond-state extra.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_NONE:
                    BluetoothLog.w("BluetoothCommManager", "BOND_NONE--no bonded");
                    BluetoothManager.setBondState(this.manager, BluetoothDevice.BOND_NONE);
                    // When the open process has been broken off, the setup condition is opened at
                    // once and no retry is made.
                    if (BluetoothManager.isBreakOpenProcess(this.manager)) {
                        BluetoothLog.w("BluetoothCommManager", StringUtil.builder("BOND_NONE--no bonded--isBreakOpenProcess=").append(BluetoothManager.isBreakOpenProcess(this.manager)).toString());
                        if (BluetoothManager.getSetupBondCondition(this.manager) != null) {
                            BluetoothManager.getSetupBondCondition(this.manager).open();
                            BluetoothLog.w("BluetoothCommManager", "BOND_NONE--mSetupBondCondition.open");
                            return;
                        }
                        return;
                    }
                    BluetoothLog.w("BluetoothCommManager", StringUtil.builder("BOND_NONE--no bonded--isBreakOpenProcess=").append(BluetoothManager.isBreakOpenProcess(this.manager)).toString());
                    try {
                        // Pauses the receiving thread for one second before the pairing flag is
                        // read. An interrupt is only logged, and the check goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BluetoothLog.w("BluetoothCommManager", StringUtil.builder("BOND_NONE--no bonded--pairing=").append(BluetoothManager.isPairing(this.manager)).toString());
                    // While isPairing is false, the bond is retried on getTargetDevice, not on the
                    // broadcast's device.
                    if (!BluetoothManager.isPairing(this.manager)) {
                        BluetoothLog.w("BluetoothCommManager", StringUtil.builder("BOND_NONE--no bonded--creatBondCount=").append(BluetoothManager.getCreateBondCount(this.manager)).toString());
                        // The count is raised before each attempt. At a count of 5 it becomes 6
                        // and one more retry is made; the next BOND_NONE finds 6 and opens the
                        // setup condition instead, so a count starting at 0 allows six createBond
                        // calls.
                        if (BluetoothManager.getCreateBondCount(this.manager) < 6) {
                            try {
                                BluetoothLog.w("BluetoothCommManager", "BOND_NONE--no bonded--createBond again...");
                                BluetoothManager.setCreateBondCount(this.manager, 1 + BluetoothManager.getCreateBondCount(this.manager));
                                // A false result and an exception both end the broadcast without
                                // opening the setup condition, so nothing here releases its
                                // waiter.
                                if (!ClsUtils.createBond(BluetoothManager.getTargetDevice(this.manager).getClass(), BluetoothManager.getTargetDevice(this.manager))) {
                                    BluetoothLog.e("BluetoothCommManager", "ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
                                    return;
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                BluetoothLog.e("BluetoothCommManager", "BOND_NONE--no bonded--ClsUtils.createBond Exception e");
                                return;
                            }
                        } else if (BluetoothManager.getSetupBondCondition(this.manager) != null) {
                            BluetoothManager.getSetupBondCondition(this.manager).open();
                            BluetoothLog.w("BluetoothCommManager", "BOND_NONE--mSetupBondCondition.open");
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // Once a pairing request has been seen, a failed bond is treated as final
                        // and the setup condition is opened.
                        BluetoothLog.w("BluetoothCommManager", "BOND_NONE--no bonded--pairing, no createBond again");
                        if (BluetoothManager.getSetupBondCondition(this.manager) != null) {
                            BluetoothManager.getSetupBondCondition(this.manager).open();
                            BluetoothLog.w("BluetoothCommManager", "BOND_NONE--mSetupBondCondition.open");
                            return;
                        }
                        return;
                    }
                case BluetoothDevice.BOND_BONDING:
                    BluetoothLog.w("BluetoothCommManager", "BOND_BONDING--is bonding......");
                    // BOND_BONDING only records the state; the setup condition is not opened.
                    BluetoothManager.setBondState(this.manager, BluetoothDevice.BOND_BONDING);
                    return;
                case BluetoothDevice.BOND_BONDED:
                    BluetoothLog.w("BluetoothCommManager", "BOND_BONDED--finish bonding");
                    // A finished bond records the state and opens the setup condition if one
                    // exists, the same release the failure paths use.
                    BluetoothManager.setBondState(this.manager, BluetoothDevice.BOND_BONDED);
                    if (BluetoothManager.getSetupBondCondition(this.manager) != null) {
                        BluetoothManager.getSetupBondCondition(this.manager).open();
                        BluetoothLog.w("BluetoothCommManager", "BOND_BONDED--mSetupBondCondition.open");
                        return;
                    }
                    return;
                default:
                    // Any other bond state is ignored.
                    return;
            }
        }
    }
}

/*
 * Listens for connection-state and ACL-disconnect broadcasts and turns a disconnect of the current
 * device into a message to BluetoothManager.messageHandler. It drops every event unless the
 * broadcast carries a device equal to the static BluetoothManager.btDeviceCmp, so while
 * btDeviceCmp is null the receiver does nothing but log. An ACL disconnect also opens
 * closeDeviceCondition, but only while isClosingDevice is set.
 */
package app.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.liu.comm.api.BluetoothLog;

import unnamed.StringUtil;

public final class DisconnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothLog.e("BluetoothCommManager", StringUtil.builder("receive disconnect state change broadcast:").append(intent.getAction()).toString());
        // A broadcast with no device extra is dropped before any shared state is read.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            BluetoothLog.w("BluetoothCommManager", "device is null");
            return;
        }

        BluetoothLog.e("BluetoothCommManager", "BluetoothDevice=" + device);
        BluetoothLog.e("BluetoothCommManager", "btDeviceCmp=" + BluetoothManager.btDeviceCmp);
        if (BluetoothManager.btDeviceCmp == null) {
            BluetoothLog.e("BluetoothCommManager", "btDeviceCmp==null,user close, so exit");
            return;
        } else {
            // The check uses BluetoothDevice.equals, so a disconnect of any other device leaves
            // the shared handler and condition untouched.
            if (!BluetoothManager.btDeviceCmp.equals(device)) {
                BluetoothLog.e("BluetoothCommManager", "BluetoothDevice is not equal last,exit");
                return;
            } else {
                BluetoothLog.w("BluetoothCommManager", "BluetoothDevice equal last,coutinue...");
            }
        }

        if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing state extra gives Integer.MIN_VALUE, which matches no case, so nothing is
            // sent.
            final int deviceStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
            BluetoothLog.w("BluetoothCommManager", "ACTION_CONNECTION_STATE_CHANGED state =" + deviceStatus);
            switch (deviceStatus) {
                case BluetoothAdapter.STATE_DISCONNECTED:
                    BluetoothLog.e("BluetoothCommManager", "disconnect state change--STATE_DISCONNECTED");
                    // Only STATE_DISCONNECTED sends a message, and the other states just log. The
                    // message has arg1 of 20 and no object, the same message the ACL branch below
                    // sends, and it is skipped when no handler is set.
                    if (BluetoothManager.messageHandler != null) {
                        Message msg = BluetoothManager.messageHandler.obtainMessage();
                        msg.arg1 = 20;
                        msg.obj = null;
                        msg.sendToTarget();
                    }
                    break;
                case BluetoothAdapter.STATE_CONNECTING:
                    BluetoothLog.e("BluetoothCommManager", "STATE_CONNECTING");
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    BluetoothLog.e("BluetoothCommManager", "STATE_DISCONNECTING");
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    BluetoothLog.e("BluetoothCommManager", "STATE_CONNECTED");
                    break;
            }

        }

        // This check does not depend on the branch above. One action string can match only one of
        // the two branches, so each broadcast sends at most one message.
        if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            BluetoothLog.w("BluetoothCommManager", "receive disconnect state change broadcast:android.bluetooth.device.action.ACL_DISCONNECTED");
            if (BluetoothManager.messageHandler != null) {
                Message msg = BluetoothManager.messageHandler.obtainMessage();
                msg.arg1 = 20;
                msg.obj = null;
                msg.sendToTarget();
            }

            // The condition opens only when the flag is set and the condition is non-null. An ACL
            // disconnect outside a close still sends the message but opens nothing.
            if (BluetoothManager.isClosingDevice && BluetoothManager.closeDeviceCondition != null) {
                BluetoothLog.w("BluetoothCommManager", "ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
                BluetoothManager.closeDeviceCondition.open();
            }
        }
    }
}

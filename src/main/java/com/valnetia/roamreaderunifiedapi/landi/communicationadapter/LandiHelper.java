/*
 * Static conversions for the Landi adapter: a channel number to the library's
 * DeviceCommunicationChannel by enum ordinal, and hex text to bytes via HexUtils.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;

public class LandiHelper {

    /**
     * Channel numbers of DeviceConnectionInfo: 0 audio jack, 1 Bluetooth, 2 USB HID, 3 USB TLV.
     */
    public static CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel(int channel) {
        // A number outside the enum's range throws ArrayIndexOutOfBoundsException.
        return CommunicationManagerBase.DeviceCommunicationChannel.values()[channel];
    }

    public static byte[] getByteArray(String hex) {
        return HexUtils.convertHexToByteArray(hex);
    }
}

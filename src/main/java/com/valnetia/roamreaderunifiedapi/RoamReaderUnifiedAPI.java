package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.MOBY5500DeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.MOBY6500DeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.MOBY8500DeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.RP350XDeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.RP450cDeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.RP45BTDeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.RP45USBDeviceManager;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.RP750XDeviceManager;

/**
 * Entry point of the reader library: the device manager of a reader model, and whether callbacks
 * are delivered on the UI thread.
 */
public class RoamReaderUnifiedAPI {
    public static boolean postCallbacksOnUiThread = true;

    /**
     * The device manager of the given model, or null for a model this library has none for.
     */
    public static DeviceManager getDeviceManager(DeviceType type) {
        return getDeviceManager(type, new LandiCommunicationManager());
    }

    /**
     * As getDeviceManager(type); a manager made now reaches its reader over the given link.
     */
    public static DeviceManager getDeviceManager(DeviceType type, LandiCommunicationManager link) {
        switch (type) {
            case RP45USB:
                return RP45USBDeviceManager.getInstance(link);
            case RP45BT:
                return RP45BTDeviceManager.getInstance(link);
            case RP450c:
                return RP450cDeviceManager.getInstance(link);
            case RP350x:
                return RP350XDeviceManager.getInstance(link);
            case RP750x:
                return RP750XDeviceManager.getInstance(link);
            case MOBY5500:
                return MOBY5500DeviceManager.getInstance(link);
            case MOBY6500:
                return MOBY6500DeviceManager.getInstance(link);
            case MOBY8500:
                return MOBY8500DeviceManager.getInstance(link);
            default:
                return null;
        }
    }
}

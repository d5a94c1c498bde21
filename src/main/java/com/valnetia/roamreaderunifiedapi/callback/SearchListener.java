/*
 * Receives discovered devices one at a time, then the end of discovery.
 */
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.Device;

public interface SearchListener {
    void onDeviceDiscovered(Device device);

    void onDiscoveryComplete();
}

/*
 * Result of opening a reader link; onClose receives the transport's error description when the
 * link drops.
 */
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiDeviceStatus;

public interface ConnectionCallback {
    void onOpenSuccess();

    void onOpenError(LandiDeviceStatus status);

    void onClose(String message);
}

/*
 * Reader states; idle is the only one defined.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceStatus {
    STATE_IDLE
}

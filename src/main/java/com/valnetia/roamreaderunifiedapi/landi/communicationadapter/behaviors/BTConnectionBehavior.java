/*
 * Selects channel 1 for the reader connection, the Bluetooth channel in LandiHelper's numbering.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors;

import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionBehavior;

/**
 * Opens the reader over Bluetooth.
 */
public class BTConnectionBehavior implements ConnectionBehavior {
    @Override
    public int getCommunicationChannel() {
        return 1;
    }
}

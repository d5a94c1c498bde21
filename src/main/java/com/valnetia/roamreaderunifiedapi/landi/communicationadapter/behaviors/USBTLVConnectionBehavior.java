package com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors;

import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionBehavior;

/**
 * Opens the reader over USB in TLV mode.
 */
public class USBTLVConnectionBehavior implements ConnectionBehavior {
    @Override
    public int getCommunicationChannel() {
        return 3;
    }
}

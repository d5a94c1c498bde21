package com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors;

import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionBehavior;

/**
 * Opens the reader over USB in user (HID) mode.
 */
public class USBForcedUserModeConnectionBehavior implements ConnectionBehavior {
    @Override
    public int getCommunicationChannel() {
        return 2;
    }
}

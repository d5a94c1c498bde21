/*
 * Selects channel 0 for the reader connection, the audio-jack channel in LandiHelper's numbering.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors;

import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionBehavior;

/**
 * Opens the reader over audio jack.
 */
public class AJConnectionBehavior implements ConnectionBehavior {
    @Override
    public int getCommunicationChannel() {
        return 0;
    }
}

package com.valnetia.roamreaderunifiedapi.communicationadapter;

/**
 * How a reader is opened: the transport channel number (see LandiHelper) its link uses.
 */
public interface ConnectionBehavior {
    int getCommunicationChannel();
}

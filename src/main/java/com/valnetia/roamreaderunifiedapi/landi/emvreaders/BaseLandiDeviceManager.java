package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

/**
 * Base of the RP45 readers, which are found by search and opened over Bluetooth or USB.
 */
public abstract class BaseLandiDeviceManager extends LandiSearchableReader {
}

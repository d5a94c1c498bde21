package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

/**
 * Base of the readers reached over Bluetooth without a keypad or display of their own.
 */
public abstract class BaseBluetoothDeviceManager extends LandiSearchableReader {
}

package com.alnolix.mpos.sdk.constants;

/**
 * What the payment service says about the reader's firmware.
 */
public enum FirmwareUpdateAction {
    Required,
    Optional,
    None
}

package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Whether the card application is chosen outside the reader or on its pin pad.
 */
public enum ApplicationSelectionOption {
    External,
    PinPad
}

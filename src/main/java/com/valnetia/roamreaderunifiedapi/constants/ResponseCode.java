/*
 * Overall outcome of an operation of the reader library: succeeded, failed or suspended.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseCode {
    Success,
    Error,
    Suspended
}

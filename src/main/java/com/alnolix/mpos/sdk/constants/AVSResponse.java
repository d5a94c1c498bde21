package com.alnolix.mpos.sdk.constants;

/**
 * Address verification result.
 */
public enum AVSResponse {
    Match,
    NoMatch,
    Unknown
}

package com.alnolix.mpos.sdk.utils;

/**
 * The HTTP status and body of one payment service call; status 0 means no answer came.
 */
public class MCMResponse {
    public final int status;
    public final String body;
    public final Exception exception;

    public MCMResponse(int status, String body) {
        this.status = status;
        this.body = body;
        this.exception = null;
    }

    public MCMResponse(Exception exception) {
        this.status = 0;
        this.body = null;
        this.exception = exception;
    }
}

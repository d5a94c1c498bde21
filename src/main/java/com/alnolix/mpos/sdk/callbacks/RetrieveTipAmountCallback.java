/*
 * Receives a response code and the tip amount as an Integer.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface RetrieveTipAmountCallback {
    void done(Integer responseCode, Integer tipAmount);
}

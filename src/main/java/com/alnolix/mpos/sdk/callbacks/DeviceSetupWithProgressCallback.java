/*
 * Receives setup progress as current step of total steps, and a final response code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface DeviceSetupWithProgressCallback {
    void done(Integer responseCode);

    void setupProgress(int currentStep, int totalSteps);
}

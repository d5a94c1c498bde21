/*
 * Reports download progress in bytes, update progress in steps, and a final response code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface UpdateFirmwareCallback {
    void done(Integer responseCode);

    void downloadProgress(Long bytesDownloaded, Long totalBytes);

    void updateProgress(Integer currentStep, Integer totalSteps);
}

/*
 * Reports firmware download progress as bytes downloaded out of total bytes, both as int.
 */
package com.alnolix.mpos.sdk.jni;

public interface FirmwareDownloadCallback {
    void firmwareDownloadInProgress(int bytesDownloaded, int totalBytes);
}

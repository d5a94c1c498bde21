/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): progress of a firmware
 * download to the reader.
 */
package com.landicorp.emv.comm.api;

public interface DownloadCallback {
    void onDownloadProgress(int done, int total);

    void onDownloadComplete();

    void onDownloadError(int code);
}

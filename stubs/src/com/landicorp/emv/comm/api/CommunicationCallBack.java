/*
 * Stand-in for the Landi reader transport library (com.landicorp.*), which is not served: the
 * callback of an exchange with the reader.
 */
package com.landicorp.emv.comm.api;

public interface CommunicationCallBack {
    void onReceive(byte[] data);

    void onSendOK();

    void onError(int code, String description);

    void onProgress(byte[] data);

    void onTimeout();
}

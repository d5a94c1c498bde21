/*
 * Receives the response code for uploading a transaction's signature image.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface UploadSignatureCallback {
    void done(Integer responseCode);
}

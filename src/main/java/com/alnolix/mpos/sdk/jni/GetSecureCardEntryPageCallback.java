package com.alnolix.mpos.sdk.jni;

/**
 * The secure card entry page (HTML), or an error code other than 0.
 */
public interface GetSecureCardEntryPageCallback {
    void done(String page, Integer error);
}

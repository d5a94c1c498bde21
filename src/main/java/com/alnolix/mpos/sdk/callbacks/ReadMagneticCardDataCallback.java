/*
 * Receives a response code and the encrypted track data from a card swipe.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ReadMagneticCardDataCallback {
    void done(Integer responseCode, String encryptedTrack);
}

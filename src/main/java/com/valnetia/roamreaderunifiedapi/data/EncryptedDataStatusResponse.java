package com.valnetia.roamreaderunifiedapi.data;

/**
 * The key serial number of the reader's encryption and the encrypted track it returned. Only a track
 * returned with the status makes the data end-to-end encrypted.
 */
public class EncryptedDataStatusResponse {
    public final String ksn;
    public final String encryptedTrack;

    public EncryptedDataStatusResponse(String ksn, String encryptedTrack) {
        this.ksn = ksn;
        this.encryptedTrack = encryptedTrack;
    }

    public String getKSN() {
        return ksn;
    }

    public String getEncryptedTrack() {
        return encryptedTrack;
    }

    public boolean isRoamE2E() {
        return ksn != null && encryptedTrack != null;
    }
}

package com.valnetia.roamreaderunifiedapi.data;

/**
 * A certification authority public key for offline card authentication.
 */
public class PublicKey {
    public final String rid;
    public final String index;
    public final String modulus;
    public final String exponent;

    public PublicKey(String rid, String index, String modulus, String exponent) {
        this.rid = rid;
        this.index = index;
        this.modulus = modulus;
        this.exponent = exponent;
    }
}

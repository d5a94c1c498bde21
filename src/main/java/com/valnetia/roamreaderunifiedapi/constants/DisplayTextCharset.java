/*
 * Character sets that writeText on DisplayControl accepts.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum DisplayTextCharset {
    EMVL1,
    EMVL2
}

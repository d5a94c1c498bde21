/*
 * Stand-in for the Star StarIO SDK's port exception (the SDK is not served).
 */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return -1;
    }
}

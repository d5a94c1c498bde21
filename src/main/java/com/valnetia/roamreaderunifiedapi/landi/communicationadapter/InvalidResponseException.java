/*
 * Signals a reply that cannot be parsed; the adapter reports it as UnknownError.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}

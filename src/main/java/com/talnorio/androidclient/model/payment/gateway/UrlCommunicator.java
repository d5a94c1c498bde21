/*
 * Holds a connection timeout that the constructor sets to 300, and maps the two method constants
 * to their names.
 */
package com.talnorio.androidclient.model.payment.gateway;

public class UrlCommunicator {

    private double connectionTimeout;

    public static enum UrlMethod {
        GET,
        PUT
    }

    public static String convertToString(UrlMethod methodType) {
        switch (methodType) {
            case GET:
                return "GET";
            case PUT:
                return "PUT";
        }
        // Reached only by a constant missing from the switch; a null methodType throws instead.
        return "";
    }

    //region Getters & Setter
    public double getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(double connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
    //endregion

    public UrlCommunicator() {
        setConnectionTimeout(60 * 5);
    }

}

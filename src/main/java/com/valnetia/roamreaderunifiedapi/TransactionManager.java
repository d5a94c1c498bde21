/*
 * Card reading commands that report through a DeviceResponseHandler; stopping a swipe wait and
 * cancelling the last command take no handler and return nothing.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

/**
 * Card reading commands of a reader.
 */
public interface TransactionManager {
    void sendCommand(Map<Parameter, Object> params, DeviceResponseHandler handler);

    /**
     * Takes the command as one string, unlike the parameter map of sendCommand.
     */
    void sendRawcommand(String command, DeviceResponseHandler handler);

    void waitForMagneticCardSwipe(DeviceResponseHandler handler);

    void stopWaitingForMagneticCardSwipe();

    void waitForCardRemoval(Integer timeoutInSeconds, DeviceResponseHandler handler);

    void cancelLastCommand();
}

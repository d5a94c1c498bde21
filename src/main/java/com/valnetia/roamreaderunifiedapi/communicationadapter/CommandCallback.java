/*
 * The listeners of LandiCommunicationAdapter drive this: onCommandSent when the transport confirms
 * sending, then progress frames, then the reply outcome through onSuccess, onSuspended or onError,
 * or onCommandTimeout when no reply comes.
 */
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * The stages of one command sent to the reader.
 */
public interface CommandCallback {
    void onCommandSent(Command command, String data);

    void onProgress(Command command, ProgressMessage progressMessage, String message);

    void onCommandTimeout(Command command, String message);

    void onError(Command command, ErrorCode errorCode, String message, byte[] response);

    void onSuccess(Command command, byte[] response);

    void onSuspended(Command command);
}

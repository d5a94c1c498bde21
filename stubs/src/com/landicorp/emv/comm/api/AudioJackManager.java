/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): the audio jack link.
 */
package com.landicorp.emv.comm.api;

public class AudioJackManager extends CommunicationManagerBase {

    AudioJackManager() {
        super(DeviceCommunicationChannel.AUDIOJACK);
    }

    public void closeAudioResource() {
        closeResource();
    }
}

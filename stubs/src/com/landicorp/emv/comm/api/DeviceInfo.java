/*
 * Stand-in for the Landi reader transport library (com.landicorp.*): a reader found by a search.
 */
package com.landicorp.emv.comm.api;

public class DeviceInfo {
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
    private String name;
    private String identifier;
    private short rssi;
    private boolean btPaired;

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public short getRSSI() {
        return rssi;
    }

    public void setRSSI(short rssi) {
        this.rssi = rssi;
    }

    public void setBtPairedStatus(boolean paired) {
        this.btPaired = paired;
    }
}

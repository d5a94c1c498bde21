/*
 * Stand-in for the Epson ePOS2 SDK's printer status (the SDK is not served): what the stand-in printer reports.
 */
package com.epson.epos2.printer;

/**
 * Only connection and online change here. The SDK reports every field from the printer.
 */
public class PrinterStatusInfo {
    int connection = Printer.FALSE;
    int online = Printer.FALSE;
    int coverOpen = Printer.FALSE;
    int paper = Printer.PAPER_OK;
    int paperFeed = Printer.FALSE;
    int panelSwitch = Printer.SWITCH_OFF;
    int errorStatus = Printer.NO_ERR;
    int autoRecoverError = Printer.NO_ERR;
    int batteryLevel = Printer.BATTERY_LEVEL_6;

    public int getConnection() { return connection; }
    public int getOnline() { return online; }
    public int getCoverOpen() { return coverOpen; }
    public int getPaper() { return paper; }
    public int getPaperFeed() { return paperFeed; }
    public int getPanelSwitch() { return panelSwitch; }
    public int getErrorStatus() { return errorStatus; }
    public int getAutoRecoverError() { return autoRecoverError; }
    public int getBatteryLevel() { return batteryLevel; }
}

/*
 * Stand-in for the Star StarIO SDK's printer status (the SDK is not served): the stand-in printer is online,
 * closed and has paper.
 */
package com.starmicronics.stario;

public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}

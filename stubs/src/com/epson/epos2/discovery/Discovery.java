/*
 * Stand-in for the Epson ePOS2 SDK's printer discovery (the SDK is not served): it finds the Epson printers
 * configured on this machine (printerstub.PrinterOutput). A "BT:" target is a Bluetooth printer, which has no
 * IP address.
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import printerstub.PrinterOutput;

public class Discovery {
    private static boolean running;

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener)
            throws Epos2Exception {
        if (running) throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        running = true;
        for (PrinterOutput.Device d : PrinterOutput.devices()) {
            if (!d.isEpson()) continue;
            String ip = d.target.startsWith("BT:") ? "" : d.target.replaceFirst("^TCP:", "");
            listener.onDiscovery(new DeviceInfo(d.model, ip, d.mac));
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        if (!running) throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        running = false;
    }
}

/*
 * Holds one PaymentListener for the whole process, chosen on first access. It is the
 * PaymentGateway singleton when DeviceInfo.isCarbonRom() is true, and otherwise the terminal
 * feature's defaultResources. CFD() returns that same instance on every call.
 */
package com.talnorio.androidclient.model.cfd

import com.talnorio.androidclient.model.payment.gateway.PaymentGateway
import com.talnorio.androidclient.talnorio
import unnamed.DeviceInfo
import unnamed.PaymentListener

object CFDFactory {

    private val instance : PaymentListener by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        if (DeviceInfo.isCarbonRom()) {
            PaymentGateway.getInstance() as PaymentListener
        } else {
            talnorio.getInstance().terminalFeature.defaultResources
        }
    }

    @Synchronized fun CFD() : PaymentListener {
        return instance
    }

}

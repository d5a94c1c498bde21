/*
 * Task of type OpenMSR carrying no data; completion posts nothing.
 */
package com.talnorio.androidclient.model.payment.gateway.transaction;

public class OpenMSRTask extends TransactionTask {

    public OpenMSRTask() {
        super(TransactionTask.TransactionType.OpenMSR);
    }
}

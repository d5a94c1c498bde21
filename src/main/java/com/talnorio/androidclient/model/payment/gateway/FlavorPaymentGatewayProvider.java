/*
 * Each call builds and returns a new IMSPaymentGateway instance.
 */
package com.talnorio.androidclient.model.payment.gateway;

public class FlavorPaymentGatewayProvider
{
    public static PaymentGateway createPaymentGateway()
    {
        return new IMSPaymentGateway( );
    }
}

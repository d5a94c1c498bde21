/*
 * Reports EMV support, refuses on-device manual entry and magstripe reading, and defers every
 * other feature to the base gateway's answer.
 */
package com.talnorio.androidclient.model.payment.gateway;

public class EMVPaymentGateway extends PaymentGateway
{
    @Override
    public boolean supports(GatewayFeature feature)
    {
        switch( feature )
        {
            case EMV:
            {
                return true;
            }
            case OnDeviceManualEntry:
            case MagStripeReader:
            {
                return false;
            }
            default:
            {
                return super.supports( feature );
            }
        }
    }
}

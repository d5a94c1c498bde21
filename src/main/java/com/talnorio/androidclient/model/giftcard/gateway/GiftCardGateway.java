/*
 * Default gift card gateway whose operations all do nothing, plus event classes that carry the
 * outcome of gateway actions. An instance accepts every call without acting, reports that digital
 * gift cards cannot be sent, and reports that actions are recorded. The methods are public and
 * non-final, so a subclass can override them with real processor calls.
 */
package com.talnorio.androidclient.model.giftcard.gateway;

import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.math.BigDecimal;

import unnamed.PaymentResponse;
import unnamed.Payment;
import unnamed.PaymentResponse2;

public class GiftCardGateway {

    /**
     * Returns false here, so callers using this default treat digital gift cards as unsupported.
     */
    public boolean canSendDigitalGiftCard() {
        return false;
    }

    public boolean recordActions() {
        return true;
    }

    public void checkBalance(GiftCardData card) {
    }

    public void processGiftCardPayment(OrderDetails orderData, Payment payment) {
    }

    public void refundPayment(GiftCardData card, PaymentDetails payment) {
    }

    public void updateAccountWithCustomer(String cardNumber, Customer customer) {
    }

    public void refundedItemsCredit(GiftCardData card, BigDecimal amount) {
    }

    public void addAmountToCard(GiftCardData giftCardData, BigDecimal amount) {
    }

    public void activateCardWithAmount(GiftCardData giftCardData, BigDecimal amount) {
    }
    
    /**
     * Non-static inner classes: each event keeps a reference to its gateway and must be created
     * from a gateway instance, as in gateway.new GiftCardGatewayActionEvent(response, true).
     */
    public class GiftCardGatewayActionEvent {
        public PaymentResponse response;
        public boolean actionSuccessful;

        public GiftCardGatewayActionEvent(PaymentResponse response, boolean actionSuccessful) {
            this.response = response;
            this.actionSuccessful = actionSuccessful;
        }
    }

    public class GiftCardGatewayPaymentEvent {
        public PaymentResponse2 response;
        public boolean actionSuccessful;
        public String errorTitle;
        public String errorMessage;

        /**
         * Success constructor: actionSuccessful is true and both error fields stay null.
         */
        public GiftCardGatewayPaymentEvent(PaymentResponse2 response) {
            this.response = response;
            this.actionSuccessful = true;
        }

        /**
         * Failure constructor: actionSuccessful is false and the title and message describe the
         * error, while a response can still be attached.
         */
        public GiftCardGatewayPaymentEvent(PaymentResponse2 response, String errorTitle, String errorMessage) {
            this.response = response;
            this.actionSuccessful = false;
            this.errorTitle = errorTitle;
            this.errorMessage = errorMessage;
        }

    }

    public class GiftCardGatewayConnectionErrorEvent {
        public String errorTitle;
        public String errorMessage;

        public GiftCardGatewayConnectionErrorEvent(String title, String message) {
            this.errorTitle = title;
            this.errorMessage = message;
        }
    }
}

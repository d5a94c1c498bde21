/*
 * Callback through which the gift card view model returns the gateway's response after an
 * operation finishes.
 */
package unnamed;

public interface GiftCardResultListener {
    void onResult(PaymentResponse result);
}

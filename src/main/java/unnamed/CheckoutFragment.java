/*
 * Abstract base fragment for checkout screens that defines the callbacks a host must implement and
 * finds that host when the fragment attaches. The listener is held through the inherited delegate
 * as a weak reference, and getListener checks the referent's type on each call. getCheckoutData
 * simply forwards to that listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.storecredit.StoreCredit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class CheckoutFragment extends DelegateFragment {
    /**
     * Callbacks a hosting context implements to receive checkout results and to open the payment,
     * tip, discount, receipt and customer screens.
     */
    public interface CheckoutListener extends Delegate {
        void onGiftCardApplied(@Nullable GiftCardData giftCardData, boolean addSuccessful);

        void onStoreCreditApplied(@Nullable StoreCredit storeCredit);

        void onStoreCreditsLoaded(ArrayList<StoreCredit> storeCredits);

        void onCustomerSelected(Customer customer, ArrayList<StoreCredit> storeCredits);

        void onSignatureCaptured(Bitmap signature);

        void showPaymentError(String message);

        void showInfoMessage(String message);

        void showWarning(String message);

        void showLoading();

        void closeDialogs();

        void setSignatureRequired(boolean isRequired);

        void setTipEnabled(boolean isEnabled);

        void setReceiptPrintEnabled(boolean isEnabled);

        void ecrPrintingFailed();

        void refreshCheckout();

        void openDiscountEntry();

        void openTipEntry();

        void openCheckPayment();

        void openCashPayment();

        void openCardPayment();

        void processCardPayment();

        void openSplitPayment();

        void openPaymentMethods();

        void openReceiptOptions();

        void openGiftCardEntry();

        void openOrderNotes();

        void openStoreCreditEntry();

        void openCustomerSearch();

        OrderPaymentState getCheckoutData();
    }

    @Nullable
    public CheckoutListener getListener() {
        // Returns null when no delegate was set, when the referent has been garbage-collected, or
        // when the referent is not a CheckoutListener.
        return delegate != null && delegate.get() instanceof CheckoutListener
                ? (CheckoutListener) delegate.get()
                : null;
    }

    public void setListener(@Nullable CheckoutListener listener) {
        // A null listener clears the delegate entirely; otherwise only a weak reference is kept,
        // so the fragment does not keep its host alive.
        this.delegate = listener != null ? new WeakReference<>(listener) : null;
    }

    public OrderPaymentState getCheckoutData() {
        // Requires a listener to be set, because the result of getListener is dereferenced
        // directly.
        return getListener().getCheckoutData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach replaces any listener set earlier, and clears it when the host context does
        // not implement CheckoutListener.
        setListener(context instanceof CheckoutListener ? (CheckoutListener) context : null);
    }
}

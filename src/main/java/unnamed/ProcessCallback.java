/*
 * Contract for handling response-coded events, reporting error text and busy state, and checking
 * request/payment type compatibility.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface ProcessCallback {
    boolean onEvent(int responseCode, @Nullable Object obj);

    String getErrorMessage(int responseCode);

    void setBusy(boolean busy);

    boolean isCompatible(int reqType, int paymentTpe);

    @Nullable
    SwipeActionCallback.ButtonClickListener getListener();
}

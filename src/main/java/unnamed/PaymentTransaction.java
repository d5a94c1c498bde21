/*
 * Adds an amount, products, a transaction group id and a completion flag to BaseTransaction's
 * fields and carries them through a Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: superclass first, then amount, products, group id and flag.
 * Changing one without the other misreads every later field.
 */
package unnamed;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.ArrayList;
import java.util.List;

public abstract class PaymentTransaction extends BaseTransaction {
    public final List<Product> products;
    public final String transactionGroupId;
    public final Amount amount;
    public final Boolean completed;

    public PaymentTransaction(TransactionType transactionType, Amount amount, List<Product> products, String crntTerminalReference, String timestamp, String clerkId,
                              String transactionGroupId, String clientTransactionId, String invoiceId, Boolean isTax, String customReference,
                              Boolean completed, String token) {
        super(transactionType, crntTerminalReference, timestamp, clerkId, clientTransactionId, invoiceId, isTax, customReference, token);
        this.amount = amount;
        this.products = products;
        this.transactionGroupId = transactionGroupId;
        this.completed = completed;
    }

    public List<Product> getProducts() {
        return products;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getTransactionGroupID() {
        return transactionGroupId;
    }

    public Boolean isCompleted() {
        return completed;
    }


    /**
     * Left to each subclass.
     */
    @Override
    public abstract int describeContents();

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(amount, flags);
        // A null list is written as an empty one, so the reading side gets an empty list, never
        // null.
        if (products == null) {
            out.writeTypedList(new ArrayList<>());
        } else {
            out.writeTypedList(products);
        }
        out.writeString(transactionGroupId);
        // writeValue keeps a null flag null after it is read back.
        out.writeValue(this.completed);
    }

    public PaymentTransaction(Parcel in) {
        super(in);
        amount = in.readParcelable(Amount.class.getClassLoader());
        products = in.createTypedArrayList(Product.CREATOR);
        transactionGroupId = in.readString();
        completed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}

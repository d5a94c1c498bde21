/*
 * Value holder pairing a code and a store credit with an amount and a cash back amount; every
 * field is public, final and set once by the constructor, and the class is Serializable.
 */
package unnamed;

import com.talnorio.androidclient.model.storecredit.StoreCredit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Store credit selection and its amounts
 */
public class StoreCreditSelection implements Serializable {
    public final String code;
    public final StoreCredit storeCredit;
    public final BigDecimal amount;
    public final BigDecimal cashBackAmount;

    public StoreCreditSelection(String code, StoreCredit storeCredit, BigDecimal amount, BigDecimal cashBackAmount) {
        this.code = code;
        this.storeCredit = storeCredit;
        this.amount = amount;
        this.cashBackAmount = cashBackAmount;
    }
}

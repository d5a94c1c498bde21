package unnamed;

import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;

/** Posted after a drop, pay-in or pay-out was saved, with the saved transaction. */
public class CashDrawerTransactionEvent {
    public final CashDrawerTransactionInfo transactionInfo;

    public CashDrawerTransactionEvent(CashDrawerTransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }
}

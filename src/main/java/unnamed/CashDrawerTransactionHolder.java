/*
 * Holds one cash drawer transaction info in a public field that any caller can reassign.
 */
package unnamed;

import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;

public class CashDrawerTransactionHolder {
    public CashDrawerTransactionInfo transactionInfo;
}

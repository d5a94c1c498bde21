/*
 * Wraps one cash drawer transaction under the key cashDrawerTransactionInfo; addTransaction and
 * saveTransaction each build a new one per call.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;

public class TransactionRequest extends BaseRequest {
        @Expose
        @SerializedName("cashDrawerTransactionInfo")
        private CashDrawerTransactionInfo cashDrawerTransactionInfo;

        public TransactionRequest(CashDrawerTransactionInfo info) {
            cashDrawerTransactionInfo = info;
        }
    }

/*
 * Search filter for payments reports that adds store, transaction type, payment type and
 * settlement status lists to the base date range. The constructor always seeds storeIds with the
 * current store's id; the other lists start null or empty and are left for callers to set.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.List;

public class PaymentsSearchCriteria extends BaseSearchCriteria{

    @SerializedName("storeIds")
    @Expose
    private List<Long> storeIds = null;
 
    @SerializedName("transactionTypes")
    @Expose
    private List<String> transactionTypes = new ArrayList<>();
 
    @SerializedName("paymentTypes")
    @Expose
    private List<String> paymentTypes = null;
 
    @SerializedName("settlementStatus")
    @Expose
    private List<String> settlementStatus = null;


    public PaymentsSearchCriteria(String dateFrom, String dateTo)
    {
        super(dateFrom, dateTo);
        this.setStoreIds(new ArrayList<>());
        // The store id is read from the app component's merchant data at construction time, so the
        // criteria keeps the store that was current when it was built.
        this.getStoreIds().add(talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getStoreId());
    }

    public List<Long> getStoreIds() {
        return storeIds;
    }

    public void setStoreIds(List<Long> storeIds) {
        this.storeIds = storeIds;
    }

    public List<String> getTransactionTypes() {
        return transactionTypes;
    }

    public void setTransactionTypes(List<String> transactionTypes) {
        this.transactionTypes = transactionTypes;
    }

    public void setPaymentTypes(List<String> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public void setSettlementStatus(List<String> settlementStatus) {
        this.settlementStatus = settlementStatus;
    }
}

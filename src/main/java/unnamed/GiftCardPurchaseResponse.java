/*
 * Response for the gift card purchase report, whose searchResult key holds a transactions response
 * object rather than a list.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.giftcard.GetGiftCardTransactionsResponse;

public class GiftCardPurchaseResponse extends BaseResponse {
    @Expose
    @SerializedName("searchResult")
    private GetGiftCardTransactionsResponse searchResult;

    public GetGiftCardTransactionsResponse getSearchResult() {
        return searchResult;
    }
}

/*
 * Response body that adds the store credit account, read from the accountDetails key, to the
 * BaseResponse fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountDetailsResponse extends BaseResponse {

    @Expose
    @SerializedName("accountDetails")
    private StoreCreditAccount accountDetails;

    public StoreCreditAccount getAccountDetails() {
        return accountDetails;
    }

}

/*
 * Request body for a customer's account statement: the customer id held by CustomerIdQuery plus
 * start and end dates. The dates are strings sent as given, with no parsing or checking here.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerCreditRequest extends CustomerIdQuery {

    @Expose
    @SerializedName("startDate")
    private final String startDate;

    @Expose
    @SerializedName("endDate")
    private final String endDate;

    public CustomerCreditRequest(Long customerId,
                                 String startDate,
                                 String endDate) {
        super(customerId);
        this.startDate = startDate;
        this.endDate = endDate;
    }

}

/*
 * Looks up store credits three ways, by code, by barcode or by customer id, and fetches a
 * customer's account statement. Each method wraps its argument in a request body and creates the
 * service from the primary client. It then enqueues the call with the caller's callback passed
 * straight to Retrofit. The three lookups post to the same path and differ only in the body they
 * send.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class StoreCreditApi {

    private static StoreCreditService service() {
        return ApiClient.getPrimaryClient().create(StoreCreditService.class);
    }

    // Store Credit by code
    public static void getCreditsByCode(final String certificateCode,
                                        final Callback<StoreCreditResponse> callback) {
        // The code is sent in a SearchRequest, the generic search body, rather than in a request
        // type of its own.
        final Call<StoreCreditResponse> call = service().fetchCreditsByCode(new SearchRequest(certificateCode));
        // Unlike GratuityApi, the callback is not wrapped in a WeakCallback here.
        call.enqueue(callback);
    }

    // Store Credit by Barcode
    public static void getCreditsByBarCode(final String barcode,
                                           final Callback<StoreCreditResponse> callback) {
        final Call<StoreCreditResponse> call = service().fetchCreditsByBarCode(new BarcodeCreditRequest(barcode));
        call.enqueue(callback);
    }

    // Get all Store Credits by customerId
    public static void getCreditsByCustomerId(final Long customerId,
                                              final Callback<StoreCreditResponse> callback) {
        // The plain CustomerIdQuery is used here; the statement call below sends a subclass that
        // adds a date range.
        final Call<StoreCreditResponse> call = service().fetchCreditsByCustomerId(new CustomerIdQuery(customerId));
        call.enqueue(callback);
    }


    // Get Customer's Account Statement
    public static void getAccountDetails(
            final Long customerId,
            final String startDate,
            final String endDate,
            final Callback<AccountDetailsResponse> callback) {
        // The dates are passed through as strings, in whatever format the caller supplies.
        final Call<AccountDetailsResponse> call = service().fetchAccountDetails(new CustomerCreditRequest(customerId, startDate, endDate));
        call.enqueue(callback);
    }

    interface StoreCreditService {
        // Get Store Credits by barcode
        @POST("/store/credits")
        Call<StoreCreditResponse> fetchCreditsByBarCode(@Body final BarcodeCreditRequest barcodeCreditRequest);

        // Get Customer's Account Details
        @POST("/managecustomer/credits")
        Call<AccountDetailsResponse> fetchAccountDetails(@Body final CustomerCreditRequest request);

        // Get Store Credits by code
        @POST("/store/credits")
        Call<StoreCreditResponse> fetchCreditsByCode(@Body final SearchRequest request);

        // Get Customer's Store Credits
        @POST("/store/credits")
        Call<StoreCreditResponse> fetchCreditsByCustomerId(@Body final CustomerIdQuery request);
    }
}

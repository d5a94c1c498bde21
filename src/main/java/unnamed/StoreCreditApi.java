package unnamed;

public class StoreCreditApi {

    private static StoreCreditService service() {
        return ApiClients.getPrimaryClient().create(StoreCreditService.class);
    }

    // Store Credit by code
    public static void getCreditsByCode(final String certificateCode,
                                        final ApiCallback<StoreCreditResponse> callback) {
        // The code is sent wrapped in a SearchRequest.
        final ApiCall<StoreCreditResponse> call = service().fetchCreditsByCode(new SearchRequest(certificateCode));
        call.enqueue(new CallbackAdapter<>(callback));
    }

    // Store Credit by Barcode
    public static void getCreditsByBarCode(final String barcode,
                                           final ApiCallback<StoreCreditResponse> callback) {
        // Uses the same endpoint as the code lookup and is told apart by the "barCode" field.
        final ApiCall<StoreCreditResponse> call = service().fetchCreditsByBarCode(new BarcodeCreditRequest(barcode));
        call.enqueue(new CallbackAdapter<>(callback));
    }

    // Get all Store Credits by customerId
    public static void getCreditsByCustomerId(final Long customerId,
                                              final ApiCallback<StoreCreditResponse> callback) {
        final ApiCall<StoreCreditResponse> call = service().fetchCreditsByCustomerId(new CustomerIdQuery(customerId));
        call.enqueue(new CallbackAdapter<>(callback));
    }


    // Get Customer's Account Statement
    public static void getAccountDetails(
            final Long customerId,
            final String startDate,
            final String endDate,
            final ApiCallback<AccountDetailsResponse> callback) {
        // The dates are passed through as given, so their format is up to the caller.
        final ApiCall<AccountDetailsResponse> call = service().fetchAccountDetails(new CustomerCreditRequest(customerId, startDate, endDate));
        call.enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Three lookups share GET /store/credits and differ only in the request object and its fields.
     * The account statement uses a separate path.
     */
    interface StoreCreditService {
        // Get Store Credits by barcode
        @GetEndpoint("/store/credits")
        ApiCall<StoreCreditResponse> fetchCreditsByBarCode(@ParamMarker final BarcodeCreditRequest barcodeCreditRequest);

        // Get Customer's Account Details
        @GetEndpoint("/managecustomer/credits")
        ApiCall<AccountDetailsResponse> fetchAccountDetails(@ParamMarker final CustomerCreditRequest request);

        // Get Store Credits by code
        @GetEndpoint("/store/credits")
        ApiCall<StoreCreditResponse> fetchCreditsByCode(@ParamMarker final SearchRequest request);

        // Get Customer's Store Credits
        @GetEndpoint("/store/credits")
        ApiCall<StoreCreditResponse> fetchCreditsByCustomerId(@ParamMarker final CustomerIdQuery request);
    }
}

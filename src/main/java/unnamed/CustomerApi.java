package unnamed;

import com.talnorio.androidclient.model.customer.CustomerRequest;

/**
 * APIs for customer
 */
public class CustomerApi {
    /**
     * Builds a new service proxy on every call; unlike GiftCardApi, nothing is cached.
     */
    private static CustomerApiService getApi() {
        return ApiClients.getPrimaryClient().create(CustomerApiService.class);
    }

    /**
     * Add, edit and delete use UpdateEndpoint, the others Endpoint; each takes one ParamMarker
     * request object.
     */
    interface CustomerApiService {
        @Endpoint("/managecustomer/getallcustomers")
        ApiCall<CustomerListResponse> getAllCustomers(@ParamMarker CustomerListRequest request);

        @UpdateEndpoint("/managecustomer/addcustomer")
        ApiCall<CustomerAddResponse> addCustomer(@ParamMarker CustomerAddRequest request);

        /**
         * Edit reuses CustomerAddRequest, so add and edit send the same body shape.
         */
        @UpdateEndpoint("/managecustomer/editcustomer")
        ApiCall<BaseResponse> editCustomer(@ParamMarker CustomerAddRequest request);

        @Endpoint("/managecustomer/getcustomerdetails")
        ApiCall<CustomerResponse> getCustomerDetails(@ParamMarker CustomerIdRequest request);

        /**
         * Lives under /order, not /managecustomer, and keys on customerId rather than id.
         */
        @Endpoint("/order/getorderbycustomer")
        ApiCall<OrderListResponse> getCustomerOrders(@ParamMarker CustomerIdQuery query);

        @Endpoint("/managecustomer/searchcustomer")
        ApiCall<CustomerSearchResponse> searchCustomers(@ParamMarker CustomerSearchRequest request);

        @Endpoint("/managecustomer/getCustomerByIdentity")
        ApiCall<CustomerResponse> getCustomerByIdentity(@ParamMarker CustomerIdentityRequest request);

        @UpdateEndpoint("/managecustomer/deletecustomer")
        ApiCall<BaseResponse> deleteCustomer(@ParamMarker CustomerIdQuery request);
    }

    /**
     * Null limit or offset are not checked here and go to the request as given.
     */
    public static void getAllCustomers(Integer limit, Integer offset, ApiCallback<CustomerListResponse> callback) {
        CustomerListRequest request = new CustomerListRequest(limit, offset);
        // Every method here wraps its callback in WeakCallback and does no local work on the
        // result.
        getApi().getAllCustomers(request).enqueue(new WeakCallback<>(callback));
    }

    public static void getCustomerDetails(Long customerId, final ApiCallback<CustomerResponse> callback) {
        CustomerIdRequest request = new CustomerIdRequest(customerId);
        getApi().getCustomerDetails(request).enqueue(new WeakCallback<>(callback));
    }

    public static void searchCustomers(String searchKey, ApiCallback<CustomerSearchResponse> callback) {
        CustomerSearchRequest request = new CustomerSearchRequest(searchKey);
        getApi().searchCustomers(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * identityType is sent as given; nothing checks that it fits the identity value.
     */
    public static void getCustomerByIdentity(
            String identity,
            String identityType,
            ApiCallback<CustomerResponse> callback) {
        CustomerIdentityRequest request = new CustomerIdentityRequest(identity, identityType);
        getApi().getCustomerByIdentity(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * The CustomerRequest is nested under "customer"; add and edit build identical bodies.
     */
    public static void addCustomer(CustomerRequest customerRequest, final ApiCallback<CustomerAddResponse> callback) {
        CustomerAddRequest addCustomerRequest = new CustomerAddRequest(customerRequest);
        getApi().addCustomer(addCustomerRequest).enqueue(new WeakCallback<>(callback));
    }

    public static void editCustomer(CustomerRequest customerRequest, final ApiCallback<BaseResponse> callback) {
        CustomerAddRequest addCustomerRequest = new CustomerAddRequest(customerRequest);
        getApi().editCustomer(addCustomerRequest).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Delete sends customerId (CustomerIdQuery) while getCustomerDetails sends id
     * (CustomerIdRequest); keep each request type matched to its endpoint.
     */
    public static void deleteCustomer(Long customerId, ApiCallback<BaseResponse> callback) {
        CustomerIdQuery request = new CustomerIdQuery(customerId);
        getApi().deleteCustomer(request).enqueue(new WeakCallback<>(callback));
    }

    public static void getCustomerOrders(Long customerId, ApiCallback<OrderListResponse> callback) {
        CustomerIdQuery query = new CustomerIdQuery(customerId);
        getApi().getCustomerOrders(query).enqueue(new WeakCallback<>(callback));
    }
}

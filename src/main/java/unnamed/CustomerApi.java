/*
 * Static entry points for the customer endpoints. Each public method builds a small request body,
 * gets a fresh Retrofit proxy from getApi and enqueues the call asynchronously, wrapping the
 * caller's callback in a WeakCallback. No state is kept between calls, and results reach the
 * caller only through the callback. The body classes decide what JSON each endpoint receives, so
 * several endpoints share CustomerIdQuery or CustomerAddRequest.
 */
package unnamed;

import com.talnorio.androidclient.model.customer.CustomerRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * APIs for customer
 */
public class CustomerApi {
    /**
     * Builds a new proxy from whatever ApiClient.getPrimaryClient returns at call time, so a
     * changed primary client takes effect on the next request. Unlike GiftCardApi, nothing is
     * cached here.
     */
    private static CustomerApiService getApi() {
        return ApiClient.getPrimaryClient().create(CustomerApiService.class);
    }

    /**
     * Every path starts with "/", so Retrofit resolves it from the host root of the client's base
     * URL and drops any path segment the base URL has.
     */
    interface CustomerApiService {
        @POST("/managecustomer/getallcustomers")
        Call<CustomerListResponse> getAllCustomers(@Body CustomerListRequest request);

        @PUT("/managecustomer/addcustomer")
        Call<CustomerAddResponse> addCustomer(@Body CustomerAddRequest request);

        @PUT("/managecustomer/editcustomer")
        Call<BaseResponse> editCustomer(@Body CustomerAddRequest request);

        @POST("/managecustomer/getcustomerdetails")
        Call<CustomerResponse> getCustomerDetails(@Body CustomerIdRequest request);

        @POST("/order/getorderbycustomer")
        Call<OrderListResponse> getCustomerOrders(@Body CustomerIdQuery query);

        @POST("/managecustomer/searchcustomer")
        Call<CustomerSearchResponse> searchCustomers(@Body CustomerSearchRequest request);

        @POST("/managecustomer/getCustomerByIdentity")
        Call<CustomerResponse> getCustomerByIdentity(@Body CustomerIdentityRequest request);

        @PUT("/managecustomer/deletecustomer")
        Call<BaseResponse> deleteCustomer(@Body CustomerIdQuery request);
    }

    /**
     * limit and offset are passed through unchanged, nulls included, as the paging window of the
     * list.
     */
    public static void getAllCustomers(Integer limit, Integer offset, Callback<CustomerListResponse> callback) {
        CustomerListRequest request = new CustomerListRequest(limit, offset);
        getApi().getAllCustomers(request).enqueue(new WeakCallback<>(callback));
    }

    public static void getCustomerDetails(Long customerId, final Callback<CustomerResponse> callback) {
        CustomerIdRequest request = new CustomerIdRequest(customerId);
        getApi().getCustomerDetails(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * The search key goes out as searchingCharacter, and searchingMode is always false because the
     * request class fixes it.
     */
    public static void searchCustomers(String searchKey, Callback<CustomerSearchResponse> callback) {
        CustomerSearchRequest request = new CustomerSearchRequest(searchKey);
        getApi().searchCustomers(request).enqueue(new WeakCallback<>(callback));
    }

    public static void getCustomerByIdentity(
            String identity,
            String identityType,
            Callback<CustomerResponse> callback) {
        CustomerIdentityRequest request = new CustomerIdentityRequest(identity, identityType);
        getApi().getCustomerByIdentity(request).enqueue(new WeakCallback<>(callback));
    }

    public static void addCustomer(CustomerRequest customerRequest, final Callback<CustomerAddResponse> callback) {
        CustomerAddRequest addCustomerRequest = new CustomerAddRequest(customerRequest);
        getApi().addCustomer(addCustomerRequest).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Edit reuses the add body, so the two calls differ only by endpoint. The reply is read as a
     * plain BaseResponse with no id.
     */
    public static void editCustomer(CustomerRequest customerRequest, final Callback<BaseResponse> callback) {
        CustomerAddRequest addCustomerRequest = new CustomerAddRequest(customerRequest);
        getApi().editCustomer(addCustomerRequest).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Delete and getCustomerOrders send the id under "customerId", while getCustomerDetails sends
     * it under "id" through CustomerIdRequest.
     */
    public static void deleteCustomer(Long customerId, Callback<BaseResponse> callback) {
        CustomerIdQuery request = new CustomerIdQuery(customerId);
        getApi().deleteCustomer(request).enqueue(new WeakCallback<>(callback));
    }

    public static void getCustomerOrders(Long customerId, Callback<OrderListResponse> callback) {
        CustomerIdQuery query = new CustomerIdQuery(customerId);
        getApi().getCustomerOrders(query).enqueue(new WeakCallback<>(callback));
    }
}

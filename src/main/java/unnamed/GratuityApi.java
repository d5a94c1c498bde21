package unnamed;

import com.talnorio.androidclient.model.servicecharge.ServiceCharge;

public class GratuityApi {

    /**
     * Creates a service from the primary client on every call.
     */
    private static GratuityService service() {
        return ApiClients.getPrimaryClient().create(GratuityService.class);
    }

    public static void getAllGratuities(final ApiCallback<ServiceChargeList> callback) {
        // Listing sends a plain BaseRequest with no filters.
        final ApiCall<ServiceChargeList> call = service().getAllGratuities(new BaseRequest());
        call.enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Add and edit wrap the charge the same way and differ only in their endpoint.
     */
    public static void addGratuity(final ServiceCharge serviceCharge,
                                   final ApiCallback<CustomerDetailsResponse> callback) {
        final GratuityRequest gratuityRequest = new GratuityRequest(serviceCharge);
        final ApiCall<CustomerDetailsResponse> call = service().addGratuity(gratuityRequest);
        call.enqueue(new CallbackAdapter<>(callback));
    }

    public static void editGratuity(final ServiceCharge serviceCharge,
                                    final ApiCallback<CustomerDetailsResponse> callback) {
        final GratuityRequest gratuityRequest = new GratuityRequest(serviceCharge);
        final ApiCall<CustomerDetailsResponse> call = service().editGratuity(gratuityRequest);
        call.enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Add and edit both reply with CustomerDetailsResponse, not the charge list.
     */
    interface GratuityService {
        @GetEndpoint("/gratuity/all")
        ApiCall<ServiceChargeList> getAllGratuities(@ParamMarker final BaseRequest baseRequest);

        @PostEndpoint("/gratuity/add")
        ApiCall<CustomerDetailsResponse> addGratuity(@ParamMarker final GratuityRequest baseRequest);

        @PostEndpoint("/gratuity/edit")
        ApiCall<CustomerDetailsResponse> editGratuity(@ParamMarker final GratuityRequest baseRequest);
    }
}

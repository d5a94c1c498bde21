/*
 * Calls the server's gratuity endpoints to list all gratuities, add one or edit one. Each method
 * builds a request body and creates the Retrofit service from the primary client. It then enqueues
 * the call wrapped in a WeakCallback, so the caller's callback receives the result asynchronously.
 */
package unnamed;

import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class GratuityApi {

    private static GratuityService service() {
        return ApiClient.getPrimaryClient().create(GratuityService.class);
    }

    public static void getAllGratuities(final Callback<ServiceChargeList> callback) {
        // Listing sends an empty BaseRequest as the POST body; the charges come back in a
        // ServiceChargeList.
        final Call<ServiceChargeList> call = service().getAllGratuities(new BaseRequest());
        call.enqueue(new WeakCallback<>(callback));
    }

    public static void addGratuity(final ServiceCharge serviceCharge,
                                   final Callback<AddCategoryResponse> callback) {
        final GratuityRequest gratuityRequest = new GratuityRequest(serviceCharge);
        final Call<AddCategoryResponse> call = service().addGratuity(gratuityRequest);
        call.enqueue(new WeakCallback<>(callback));
    }

    public static void editGratuity(final ServiceCharge serviceCharge,
                                    final Callback<AddCategoryResponse> callback) {
        // Edit sends the same body shape as add; only the endpoint path differs.
        final GratuityRequest gratuityRequest = new GratuityRequest(serviceCharge);
        final Call<AddCategoryResponse> call = service().editGratuity(gratuityRequest);
        call.enqueue(new WeakCallback<>(callback));
    }

    /**
     * Add and edit both reply with AddCategoryResponse, not the charge list.
     */
    interface GratuityService {
        @POST("/gratuity/all")
        Call<ServiceChargeList> getAllGratuities(@Body final BaseRequest baseRequest);

        @PUT("/gratuity/add")
        Call<AddCategoryResponse> addGratuity(@Body final GratuityRequest baseRequest);

        @PUT("/gratuity/edit")
        Call<AddCategoryResponse> editGratuity(@Body final GratuityRequest baseRequest);
    }
}

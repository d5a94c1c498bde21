/*
 * Posts a sign-up request asynchronously through the primary Retrofit client and hands the
 * employee response or the failure to the caller's callback.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class AccountApi {

    public static void signup(SignupRequest request, Callback<EmployeeResponse> callback) {
        getSignupService().signup(request).enqueue(callback);
    }

    private static AccountService getSignupService() {
        // A new proxy on every call, so a rotated or cleared base URL takes effect.
        return ApiClient.getPrimaryClient().create(AccountService.class);
    }

    interface AccountService {
        @POST("/account/signup")
        Call<EmployeeResponse> signup(
                @Body SignupRequest signupRequest
        );
    }
}

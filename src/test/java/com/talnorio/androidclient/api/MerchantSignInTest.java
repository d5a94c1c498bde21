package com.talnorio.androidclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnorio.androidclient.talnorio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import unnamed.ApiClient;
import unnamed.ApiInterceptor;
import unnamed.AppState;
import unnamed.AuthenticationApi;
import unnamed.BaseResponse;
import unnamed.LoginResponse;

/**
 * Merchant sign-in as the login screen starts it: AuthenticationApi through ApiClient's Retrofit
 * client and ApiInterceptor to the backend stand-in on 127.0.0.1, which the custom server setting
 * points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantSignInTest {
    @Rule
    public final TestBackend server = new TestBackend();

    @Test
    public void signInReachesTheServerAndItsAnswerTheCaller() throws Exception {
        assertTrue(((OkHttpClient) ApiClient.getPrimaryClient().callFactory()).interceptors().get(0) instanceof ApiInterceptor);

        Response<LoginResponse> response = TestBackend.call(LoginResponse.class,
                cb -> AuthenticationApi.signInMerchant("owner@example.com", "Password1", cb));

        assertEquals("127.0.0.1", response.raw().request().url().host());
        assertNotNull(response.raw().request().header("DeviceId"));
        assertTrue(response.body().isResponseOK());
        assertEquals(7001L, (long) response.body().getUser().getId());
        assertFalse(AppState.instance.getSecurityToken().isEmpty());
        assertEquals(response.body().getUser().getId(), talnorio.getInstance().getAppComponent().getCurrentEmployee().getId());
    }

    /** A reply that the token has expired (6002) makes ApiInterceptor renew the token and send the call again. */
    @Test
    public void anExpiredTokenIsRenewedAndTheCallSentAgain() throws Exception {
        TestBackend.signInAndSyncStore();
        String expired = AppState.instance.getSecurityToken();
        server.backend.expireTokens();

        assertTrue(TestBackend.call(BaseResponse.class, cb -> AuthenticationApi.setPin("246810", cb)).body().isResponseOK());
        assertNotEquals(expired, AppState.instance.getSecurityToken());
    }
}

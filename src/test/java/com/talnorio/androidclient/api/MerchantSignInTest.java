package com.talnorio.androidclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.talnorio.androidclient.talnorio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;
import unnamed.ApiInterceptor;
import unnamed.AppState;
import unnamed.AuthenticationApi;
import unnamed.LoginResponse;
import unnamed.ServerEnvironment;

/**
 * Merchant sign-in as the login screen starts it: AuthenticationApi through ApiClient's Retrofit
 * client and ApiInterceptor to the backend stand-in on 127.0.0.1, which the custom server setting
 * points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantSignInTest {
    private Backend backend;

    @Before
    public void pointTheAppAtTheBackend() throws Exception {
        backend = new Backend();
        int port = backend.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        ServerEnvironment.saveCustomServerUrl(app, "http://127.0.0.1:" + port);
        ServerEnvironment.saveEnvironment(app, ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.Custom));
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    @Test
    public void signInReachesTheServerAndItsAnswerTheCaller() throws Exception {
        assertTrue(((OkHttpClient) ApiClient.getPrimaryClient().callFactory()).interceptors().get(0) instanceof ApiInterceptor);

        CompletableFuture<Response<LoginResponse>> reply = new CompletableFuture<>();
        AuthenticationApi.signInMerchant("owner@example.com", "Password1", new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                reply.complete(response);
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                reply.completeExceptionally(t);
            }
        });
        Response<LoginResponse> response = reply.get(30, TimeUnit.SECONDS);

        assertEquals("127.0.0.1", response.raw().request().url().host());
        assertNotNull(response.raw().request().header("DeviceId"));
        assertTrue(response.body().isResponseOK());
        assertEquals(7001L, (long) response.body().getUser().getId());
        assertFalse(AppState.instance.getSecurityToken().isEmpty());
        assertEquals(response.body().getUser().getId(), talnorio.getInstance().getAppComponent().getCurrentEmployee().getId());
    }
}

package com.talnorio.androidclient.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.rules.ExternalResource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import backend.Backend;
import keystore.AndroidKeyStoreStandIn;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.AuthenticationApi;
import unnamed.LoginResponse;
import unnamed.OrderManager;
import unnamed.ServerEnvironment;

/**
 * Shared setup of the API tests: the backend stand-in on 127.0.0.1 with the app pointed at it
 * through its own server setting (environment Custom and its URL), and waits for the app's calls.
 */
public final class TestBackend extends ExternalResource {
    /** A failure on one of the app's background threads, which fails the wait at once. */
    private static volatile Throwable failure;
    private Thread.UncaughtExceptionHandler appHandler;
    Backend backend;

    @Override
    protected void before() throws Exception {
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        AndroidKeyStoreStandIn.install();
        failure = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
        backend = new Backend();
        int port = backend.start(0);
        Application app = ApplicationProvider.getApplicationContext();
        ServerEnvironment.saveCustomServerUrl(app, "http://127.0.0.1:" + port);
        ServerEnvironment.saveEnvironment(app, ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.Custom));
    }

    @Override
    protected void after() {
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        backend.stop();
    }

    /** Starts an API call of the app with a callback and waits for the reply that reaches it. */
    public static <T> Response<T> call(Class<T> reply, Consumer<Callback<T>> api) throws Exception {
        CompletableFuture<Response<T>> done = new CompletableFuture<>();
        Callback<T> callback = new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                done.complete(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                done.completeExceptionally(t);
            }
        };
        api.accept(callback);
        until(done::isDone);
        return done.get();
    }

    /** Idles the main looper until the condition holds, for at most 30 seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (failure != null) throw new AssertionError(failure);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A new order of one product of the menu that the sign-in loaded, saved as the register saves it (OrderManager, then
     * OrderService through the offline queue), once the server has it.
     */
    OrderDetails saveNewOrder(long productId) throws Exception {
        OrderManager orders = talnorio.getInstance().getOrderManager();
        orders.createNewOrder();
        OrderDetails order = orders.getActiveOrder();
        order.addProductOrderItem(OrderItem.orderItemWithMenuItem(talnorio.getInstance().getMenuRegistry().findProductById(productId)));
        order.calculateOrder();
        orders.saveOrder(ApplicationProvider.getApplicationContext(), order, false, null);
        until(() -> backend.store().get("orders", order.getId(), 5001) != null);
        return order;
    }

    /** The owner signs in and the store is synced, as the sign-in screens do before anything else. */
    public static void signInAndSyncStore() throws Exception {
        assertTrue(call(LoginResponse.class, cb -> AuthenticationApi.signInMerchant("owner@example.com", "Password1", cb)).body().isResponseOK());
        CompletableFuture<Void> synced = new CompletableFuture<>();
        AuthenticationApi.syncMerchantStore(true, new AuthenticationApi.SessionListener() {
            @Override
            public void onComplete() {
                synced.complete(null);
            }

            @Override
            public void onStatusError(int code, String status, String message) {
                synced.completeExceptionally(new AssertionError(code + " " + message));
            }

            @Override
            public void onFailure(Throwable t) {
                synced.completeExceptionally(t);
            }
        });
        until(synced::isDone);
        synced.get();
    }
}

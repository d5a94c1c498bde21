package com.talnorio.androidclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.ui.authentication.AdminLoginActivity;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity;
import com.talnorio.androidclient.ui.selfsignup.FlavorSelfSignupActivity;
import com.talnorio.androidclient.utilities.AppLifecycleObserver;

import backend.Backend;
import backend.Store;
import keystore.AndroidKeyStoreStandIn;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import unnamed.ApiClient;
import unnamed.ServerEnvironment;
import unnamed.ThreadUtil;

/**
 * Drives the app as a user does, for the screen tests: the backend stand-in on 127.0.0.1 with the
 * app's server setting pointed at it, the app started from its launcher, and each screen the app
 * starts opened in turn.
 */
public final class AppFlow implements AutoCloseable {
    public final Backend backend;
    public final Application app = ApplicationProvider.getApplicationContext();

    /** A failure on one of the app's background threads, which fails the wait at once. */
    private static volatile Throwable failure;

    public AppFlow() throws Exception {
        AndroidKeyStoreStandIn.install();
        failure = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
        // the app is in the foreground, as the process lifecycle tells it at start on a device
        AppLifecycleObserver.INSTANCE.onEnterForeground();
        backend = new Backend();
        int port = backend.start(0);
        ServerEnvironment.saveCustomServerUrl(app, "http://127.0.0.1:" + port);
        ServerEnvironment.saveEnvironment(app, ServerEnvironment.getEnvironment(ServerEnvironment.EnvironmentType.Custom));
        // the user has granted what the app asks for (the card reader asks for two more at sign-in)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** Puts an employee of the seed's Cashier role, PIN 222222, among the store's employees on the server. */
    public static void addCashier(Backend backend, String firstName, String lastName) {
        JsonObject employee = com.google.gson.JsonParser.parseString("{id: 7002, _pin: '222222', isActive: 1,"
                + " merchantStoreAccess: [{id: 7102, roleId: 1002, isDefault: 1}]}").getAsJsonObject();
        employee.addProperty("userFirstName", firstName);
        employee.addProperty("userLastName", lastName);
        employee.getAsJsonArray("merchantStoreAccess").get(0).getAsJsonObject().add("role", backend.store().get("roles", 1002, 5001));
        backend.store().put("employees", employee, 5001);
    }

    /** Lets the app's calls under way end, so that none reaches the next test's app, then stops the backend. */
    @Override
    public void close() {
        callsEnded();
        // the card reader's gateway, a process-wide one, goes with this test's app
        PaymentGateway.clearGateway();
        backend.stop();
    }

    /** Waits until the app has no call to the server under way or answered and not yet handled. */
    public static void callsEnded() {
        int[] quiet = {0};
        waitFor("the app's calls to end", () -> (quiet[0] = idle(ApiClient.getPrimaryClient()) && idle(ApiClient.getReportsClient()) ? quiet[0] + 1 : 0) > 5);
    }

    private static boolean idle(Retrofit client) {
        Dispatcher calls = ((OkHttpClient) client.callFactory()).dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && ((ThreadPoolExecutor) client.callbackExecutor()).getActiveCount() == 0;
    }

    /** Starts the app as the launcher does and returns the first screen. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // the screen settles (AdminLoginActivity clears the old session on the app's single thread)
            CountDownLatch settled = new CountDownLatch(1);
            ThreadUtil.runOnSingleThread(settled::countDown);
            assertTrue(settled.await(10, TimeUnit.SECONDS));
            idle();
            return activity;
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child + " did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The next screen the app starts, once it does, opened; it must be of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        return (T) open(intent);
    }

    /**
     * Signs the store's owner in as a user does from the app's start: the welcome screen's Sign in,
     * then email and password on the sign-in screen; returns the sign-in screen.
     */
    public Activity signIn(String email, String password) {
        Activity login = signInScreen();
        type(login, R.id.admin_login_email_edit_text, email);
        type(login, R.id.admin_login_password_edit_text, password);
        click(login, R.id.admin_login_signin_button);
        return login;
    }

    /**
     * Makes the owner the owner of a second store on the server too (merchant 5002, store 6002):
     * a copy of the first store's roles, menu and owner (with the same PIN) under ids 10000 up;
     * returns that merchant's details.
     */
    public JsonObject secondStore(String name) {
        Store db = backend.store();
        JsonObject merchant = db.get("merchants", 5001, 0).deepCopy();
        merchant.addProperty("id", 5002);
        JsonObject details = merchant.getAsJsonObject("details");
        details.addProperty("merchantIdentification", 5002);
        JsonObject store = details.getAsJsonArray("stores").get(0).getAsJsonObject();
        store.addProperty("storeId", 6002);
        store.addProperty("businessName", name);
        db.put("merchants", merchant, 5002);
        for (String table : new String[] {"roles", "employees", "categories", "products", "taxes", "ordertypes"}) {
            for (JsonObject record : db.list(table, 5001, o -> true)) {
                JsonObject copy = record.deepCopy();
                for (String key : new String[] {"id", "taxId", "categoryId", "productCategoryId"}) {
                    if (copy.has(key)) copy.addProperty(key, copy.get(key).getAsLong() + 10000);
                }
                for (com.google.gson.JsonElement access : copy.has("merchantStoreAccess") ? copy.getAsJsonArray("merchantStoreAccess") : new com.google.gson.JsonArray()) {
                    access.getAsJsonObject().addProperty("roleId", access.getAsJsonObject().get("roleId").getAsLong() + 10000);
                    access.getAsJsonObject().getAsJsonObject("role").addProperty("id", access.getAsJsonObject().get("roleId").getAsLong());
                }
                db.put(table, copy, 5002);
            }
        }
        return details;
    }

    /** Draws a stroke across the view as a finger does. */
    public static void sign(View pad) {
        long t = android.os.SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[][] points = {{w * .1f, h * .5f}, {w * .4f, h * .2f}, {w * .7f, h * .8f}, {w * .9f, h * .4f}};
        for (int i = 0; i < actions.length; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], points[i][0], points[i][1], 0));
        }
        idle();
    }

    /** Taps the row of a list that shows the given text, as a finger does. */
    public static void clickRow(Activity activity, int listId, String text) {
        clickRow(activity.getWindow().getDecorView(), listId, text);
    }

    public static void clickRow(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                row.performClick();
                idle();
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** Taps the view, under root, that shows the given text. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        idle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the PIN pad's keys for each digit of the PIN. */
    public static void enterPin(Activity activity, String pin) {
        int[] keys = {R.id.calc_number_zero, R.id.calc_number_one, R.id.calc_number_two, R.id.calc_number_three,
                R.id.calc_number_four, R.id.calc_number_five, R.id.calc_number_six, R.id.calc_number_seven,
                R.id.calc_number_eight, R.id.calc_number_nine};
        click(activity, R.id.calc_number_clear);
        for (char digit : pin.toCharArray()) click(activity, keys[digit - '0']);
    }

    /** The sign-in screen, reached from the app's start through the welcome screen's Sign in. */
    public Activity signInScreen() {
        launch();
        Activity welcome = next(FlavorSelfSignupActivity.class);
        click(welcome, R.id.self_signup_signin_button);
        return next(AdminLoginActivity.class);
    }

    /** Runs the main thread's queue until the condition holds, letting network answers arrive. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // a queued call that found the server busy is sent again by the app's queue a minute later
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            if (failure != null) throw new AssertionError("failed on a background thread while waiting for " + what, failure);
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Whether the screen the app started last is of the given class. */
    public boolean started(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /** Signs the owner in and skips the first-run tutorial, as a first sign-in goes; returns Home. */
    public Activity signInToHome() {
        Activity login = signIn("owner@example.com", "Password1");
        Activity tutorial = next(FirstTimeUserActivity.class);
        click(tutorial, R.id.first_time_skip_button);
        returnResult(login, tutorial);
        return nextAmong(HomeActivity.class);
    }

    /** Of the screens the app starts together (Home and the default view on top), the given one, opened. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T nextAmong(Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) return (T) open(intent);
        }
        throw new AssertionError(expected.getSimpleName() + " was not started");
    }

    /** Signs the owner in, then locks the terminal from Home as PinLogout does: the PIN screen comes up. */
    public Activity pinScreen() {
        Activity home = signInToHome();
        click(home, R.id.home_logout);
        Activity pin = next(PinLoginActivity.class);
        callsEnded();
        return pin;
    }

    /** Taps a button of the dialog shown last. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Title and message of the dialog shown last, one line each; empty while none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog == null || !dialog.isShowing()) return "";
        for (int id : new int[] {androidx.appcompat.R.id.alertTitle, android.R.id.message}) {
            TextView view = dialog.findViewById(id);
            if (view != null) text.append(view.getText()).append('\n');
        }
        return text.toString();
    }
}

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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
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
        screens.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
        // Fresco keeps its images in Java memory: the JVM lacks its native library (a device loads it from the APK)
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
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

    /**
     * Lets the app's calls under way end, so that none reaches the next test's app, ends the screens
     * left open (paused, stopped, destroyed), so that none hears the next test's events, then stops
     * the backend.
     */
    @Override
    public void close() {
        callsEnded();
        while (!screens.isEmpty()) end(screens.get(screens.size() - 1));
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

    /**
     * Opens the screen of the intent over the screens open, as Android does: the one below is
     * paused, the new one created, started and resumed, then the one below stopped (every screen of
     * the manifest covers the one below: none is translucent or floating). CLEAR_TASK with NEW_TASK,
     * which a singleTask screen implies, finishes every screen open; CLEAR_TOP, or a singleTask
     * screen already open, finishes the screens above that one, which then gets the intent
     * (singleTask or SINGLE_TOP) or is started again.
     */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            boolean singleTask = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            Screen running = null;
            for (Screen screen : screens) {
                if (type.isInstance(screen.activity()) && !screen.activity().isFinishing() && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) running = screen;
            }
            boolean reused = running != null && !clearTask && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            int cleared = clearTask ? 0 : running == null ? screens.size() : screens.indexOf(running) + (reused ? 1 : 0);
            for (Screen screen : screens.subList(cleared, screens.size())) screen.activity().finish();
            Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (below != null && state(below).isAtLeast(Lifecycle.State.RESUMED)) below.controller.pause();
            Activity activity;
            if (reused) {
                screens.remove(running);
                screens.add(running);
                running.starts = starts().size();
                if (!state(running).isAtLeast(Lifecycle.State.STARTED)) running.controller.restart();
                running.controller.newIntent(intent).resume();
                activity = running.activity();
            } else {
                int requestCode = -1;
                for (ShadowActivity.IntentForResult start : starts()) {
                    if (start.intent == intent) requestCode = start.requestCode;
                }
                Screen screen = new Screen(starts().size(), Robolectric.buildActivity(type, intent).setup(), below, requestCode);
                screens.add(screen);
                activity = screen.activity();
            }
            // the screen settles (AdminLoginActivity clears the old session on the app's single thread)
            CountDownLatch settled = new CountDownLatch(1);
            ThreadUtil.runOnSingleThread(settled::countDown);
            assertTrue(settled.await(10, TimeUnit.SECONDS));
            idle();
            return activity;
        } catch (ClassNotFoundException | InterruptedException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A screen the test's app opened: its controller, the screen below it when it opened, which gets its result, and the request code. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        /** How many screens the app had started when this one last came to the top. */
        int starts;

        Screen(int starts, ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.starts = starts;
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** The screens open in this test, the top one last. */
    private static final List<Screen> screens = new ArrayList<>();

    /** Every screen the app has started, with its request code. */
    private static List<ShadowActivity.IntentForResult> starts() {
        return ReflectionHelpers.getField(shadowOf(InstrumentationRegistry.getInstrumentation()), "startedActivitiesForResults");
    }

    /** Whether a screen the app started after the first given ones is yet to be opened. */
    private static boolean opening(int after) {
        List<Intent> pending = ReflectionHelpers.getField(shadowOf(InstrumentationRegistry.getInstrumentation()), "startedActivities");
        return starts().subList(after, starts().size()).stream().anyMatch(start -> pending.contains(start.intent));
    }

    private static Lifecycle.State state(Screen screen) {
        return ((LifecycleOwner) screen.activity()).getLifecycle().getCurrentState();
    }

    /** Takes a screen through pause and stop, as far as it has not gone yet. */
    private static void stop(Screen screen) {
        if (state(screen).isAtLeast(Lifecycle.State.RESUMED)) screen.controller.pause();
        if (state(screen).isAtLeast(Lifecycle.State.STARTED)) screen.controller.stop();
    }

    /** Takes a screen through pause, stop and destroy, as far as it has not gone yet. */
    private static void end(Screen screen) {
        screens.remove(screen);
        stop(screen);
        screen.controller.destroy();
    }

    /**
     * Takes the open screens where Android takes them once the main thread has run: a finished
     * screen is paused; unless it started another yet to be opened (which covers it), the one
     * below comes back (given the finished one's result where it asked for one, started again,
     * resumed); then the finished one is stopped and destroyed. A covered screen is stopped.
     */
    private static void settle() {
        for (boolean changed = true; changed; ) {
            changed = false;
            Screen top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen != top && screen.activity().isFinishing()) end(screen);
                else if (screen != top) stop(screen);
            }
            if (top == null || !top.activity().isFinishing()) return;
            if (state(top).isAtLeast(Lifecycle.State.RESUMED)) top.controller.pause();
            if (opening(top.starts)) return;
            screens.remove(top);
            Screen back = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (back != null && !back.activity().isFinishing()) {
                back.starts = starts().size();
                // the app targets SDK 29, so the result comes before the screen is started again (from SDK 30, after)
                if (top.caller == back && top.requestCode >= 0) {
                    shadowOf(back.activity()).receiveResult(top.activity().getIntent(), shadowOf(top.activity()).getResultCode(), shadowOf(top.activity()).getResultIntent());
                }
                if (!state(back).isAtLeast(Lifecycle.State.STARTED)) back.controller.restart();
                back.controller.resume();
            }
            end(top);
            changed = true;
        }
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
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2400);
        // the rows that the layout bound again show their items once their bindings have run
        idle();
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
        settle();
    }

    /** Runs the main thread's queue, then takes the open screens where Android takes them (settle). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** The user leaves the app on its top screen (Home) and comes back: that screen is paused and stopped, then started again and resumed. */
    public static void leaveAndReturn() {
        Screen top = screens.get(screens.size() - 1);
        stop(top);
        top.controller.restart().resume();
        idle();
    }

    /** The user turns the device: the top screen is made again for the other orientation, as Android does; returns the new one. */
    public static Activity turn() {
        Screen top = screens.get(screens.size() - 1);
        android.content.res.Configuration config = new android.content.res.Configuration(top.activity().getResources().getConfiguration());
        config.orientation = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        top.controller.configurationChange(config);
        idle();
        return top.activity();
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
        signIn("owner@example.com", "Password1");
        Activity tutorial = next(FirstTimeUserActivity.class);
        click(tutorial, R.id.first_time_skip_button);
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

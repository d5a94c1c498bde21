package com.talnorio.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.core.app.ApplicationProvider;

import com.talnorio.androidclient.utilities.AppLifecycleObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app starts as Android starts it: its Application from the manifest, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Starts the manifest's launcher activity, resumed, as the home screen does; shared with StartApp.
     * Android creates the manifest's content providers at start; Robolectric only on first use, so the
     * lifecycle-process one is set up here.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws ClassNotFoundException {
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest declares no launcher activity", intent);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) launcher, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void applicationStartsAndShowsTheLauncherScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals("com.talnorio.androidclient.talnorio", app.getClass().getName());

        try (ActivityController<Activity> controller = launch()) {
            Activity activity = controller.get();
            assertTrue(activity + " did not stay open", !activity.isFinishing());
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(activity + " shows nothing", content.getChildCount() > 0);

            // the lifecycle observer that SessionTimeout reads follows the app into the background
            assertTrue(AppLifecycleObserver.INSTANCE.isInForeground());
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(AppLifecycleObserver.INSTANCE.isInForeground());
        }
    }
}

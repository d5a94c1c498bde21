/*
 * Runs the whole app against a local backend and writes a picture of its first screen. The backend
 * is started first, and its port goes into the saved server setting before the app is launched.
 * The screen is then measured, laid out and drawn by hand into a bitmap saved as PNG. The backend
 * is stopped whatever happens.
 */
package com.talnorio.androidclient;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * Starts the app, as the README's start command does: the backend stand-in on 127.0.0.1, the app's
 * own server setting pointed at it (the saved environment Custom and the custom URL, as
 * ChangeServerDialog keeps them), then the app from its manifest, and saves a picture of the screen
 * (system property app.screenshot, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void start() throws Exception {
        Backend backend = new Backend();
        // The returned port, not the requested 0, goes into the saved URL.
        int port = backend.start(0);
        try {
            Application app = ApplicationProvider.getApplicationContext();
            // The enum is looked up by name and stored by ordinal, so reordering its constants
            // changes which environment the saved number selects.
            Class<? extends Enum> environments = (Class) Class.forName("unnamed.ServerEnvironment$EnvironmentType");
            // commit writes synchronously, so the settings are saved before the app starts and
            // reads them.
            app.getSharedPreferences("App", Context.MODE_PRIVATE).edit()
                    .putInt("AppEnvironment", Enum.valueOf(environments, "Custom").ordinal())
                    .putString("AppServerCustomUrl", "http://127.0.0.1:" + port + "/")
                    .commit();

            try (ActivityController<Activity> controller = AppStartTest.launch()) {
                View root = controller.get().getWindow().getDecorView();
                int w = app.getResources().getDisplayMetrics().widthPixels;
                int h = app.getResources().getDisplayMetrics().heightPixels;
                // The decor view is measured and laid out at the display size by hand before
                // drawing; w1280dp-h800dp at mdpi gives 1280 by 800 pixels.
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));

                File file = new File(System.getProperty("app.screenshot", "target/screen.png"));
                // The path must have a parent directory; a bare file name makes getParentFile
                // return null.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // compress returns false when it cannot write the image, which fails the test.
                    assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
                }
                System.out.println("backend on 127.0.0.1:" + port + ", " + controller.get().getClass().getSimpleName()
                        + " shown, picture in " + file.getAbsolutePath());
            }
        } finally {
            // Runs even when launch or an assertion fails, so the backend never outlives the test.
            backend.stop();
        }
    }
}

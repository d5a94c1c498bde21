package com.talnorio.androidclient.ui.dashboard;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.ui.AppFlow;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/** Reaches Home from the app's start for the dashboard tests, as a fresh app process does. */
public final class HomeFlow {

    private HomeFlow() {
    }

    /**
     * Signs the owner in to Home on a fresh default event bus: the screens that earlier tests in
     * this JVM left open stay subscribed to the old one (they would not outlive a real process),
     * so their online-order polls and alerts don't reach this app.
     */
    public static Activity home(AppFlow flow) throws ReflectiveOperationException {
        freshBus();
        return flow.signInToHome();
    }

    /** A fresh default event bus, for a test that signs in its own way. */
    public static void freshBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The seed merchant's settings on the server. */
    public static JsonObject settings(AppFlow flow) {
        return flow.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings");
    }

    /** Gives the seed merchant a premium feature on the server; returns its entry. */
    public static JsonObject feature(AppFlow flow, String type) {
        JsonObject feature = new JsonObject();
        feature.addProperty("featureType", type);
        feature.addProperty("isActive", true);
        settings(flow).getAsJsonArray("premiumFeatures").add(feature);
        return feature;
    }
}

package com.talnorio.androidclient.ui.dashboard;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;

/** Reaches Home from the app's start for the dashboard tests, as a fresh app process does. */
public final class HomeFlow {

    private HomeFlow() {
    }

    /** Signs the owner in to Home. */
    public static Activity home(AppFlow flow) {
        return flow.signInToHome();
    }

    /** Opens Back office from Home, then the item named; returns the back office. */
    public static Activity backOffice(AppFlow flow, Activity home, int item) {
        AppFlow.clickRow(home, R.id.home_recycler, home.getString(R.string.BackOffice));
        Activity office = flow.next(BackOfficeActivity.class);
        AppFlow.clickRow(office, R.id.back_office_navigation_recycler, office.getString(item));
        return office;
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

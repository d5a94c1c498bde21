package com.talnorio.androidclient.ui.authentication;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.ftue.FirstTimeUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/**
 * An owner of two stores picks the second after signing in: its terms are signed and kept on that
 * store, and its employees are loaded, so its PIN counts and no PIN creation is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectStoreActivityTest {

    @Test
    public void ownerChoosesTheSecondStore() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Store db = flow.backend.store();
            JsonObject details = flow.secondStore("Harbor Deli");
            details.addProperty("tosAccepted", "None");
            JsonObject first = db.get("merchants", 5001, 0).getAsJsonObject("details");
            first.addProperty("tosAccepted", "None");
            JsonObject owner = db.get("employees", 7001, 0).deepCopy();
            owner.addProperty("id", 7002);
            db.put("employees", owner, 5002);
            // the owner has a PIN in the second store only
            db.get("employees", 7001, 0).remove("_pin");

            Activity login = flow.signIn("owner@example.com", "Password1");
            Activity stores = flow.next(SelectStoreActivity.class);
            clickRow(stores, R.id.select_store_recycler, "Harbor Deli");
            Activity terms = flow.next(TermsOfServiceActivity.class);
            AppFlow.sign(terms.findViewById(R.id.signature_capture_signature_pad));
            click(terms, R.id.tos_accept_button);
            waitFor("the terms to be recorded", terms::isFinishing);
            assertEquals("Accepted", details.get("tosAccepted").getAsString());
            assertEquals("None", first.get("tosAccepted").getAsString());
            waitFor("the chosen store", () -> flow.started(FirstTimeUserActivity.class));
            assertEquals("Harbor Deli", talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getBusinessName());
        }
    }
}

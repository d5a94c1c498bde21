package com.talnorio.androidclient.ui.authentication;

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

/** An owner of two stores picks one after signing in; the app then works on that store. */
@RunWith(RobolectricTestRunner.class)
public class SelectStoreActivityTest {

    @Test
    public void ownerChoosesTheSecondStore() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            Store db = flow.backend.store();
            JsonObject merchant = db.get("merchants", 5001, 0).deepCopy();
            merchant.addProperty("id", 5002);
            JsonObject details = merchant.getAsJsonObject("details");
            details.addProperty("merchantIdentification", 5002);
            JsonObject store = details.getAsJsonArray("stores").get(0).getAsJsonObject();
            store.addProperty("storeId", 6002);
            store.addProperty("businessName", "Harbor Deli");
            db.put("merchants", merchant, 5002);
            JsonObject owner = db.get("employees", 7001, 0).deepCopy();
            owner.addProperty("id", 7002);
            db.put("employees", owner, 5002);

            Activity login = flow.signIn("owner@example.com", "Password1");
            Activity stores = flow.next(SelectStoreActivity.class);
            clickRow(stores, R.id.select_store_recycler, "Harbor Deli");
            waitFor("the chosen store", () -> flow.started(FirstTimeUserActivity.class));
            assertEquals("Harbor Deli", talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getBusinessName());
        }
    }
}

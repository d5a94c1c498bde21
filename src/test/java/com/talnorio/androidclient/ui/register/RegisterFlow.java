package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

/** Reaches the register from the app's start for the register tests, and reads what it shows. */
final class RegisterFlow {

    private RegisterFlow() {
    }

    // TEMP: goes once the sign-in loads the menu (session part); the register test needs a menu until then
    static void tempMenu() {
        java.util.concurrent.atomic.AtomicBoolean menu = new java.util.concurrent.atomic.AtomicBoolean();
        unnamed.MenuApi.getMenuUpdates(true, new retrofit2.Callback<unnamed.MenuUpdatesResponse>() {
            public void onResponse(retrofit2.Call<unnamed.MenuUpdatesResponse> call, retrofit2.Response<unnamed.MenuUpdatesResponse> response) { menu.set(true); }
            public void onFailure(retrofit2.Call<unnamed.MenuUpdatesResponse> call, Throwable t) { menu.set(true); }
        });
        AppFlow.waitFor("menu", menu::get);
    }

    /** Signs the owner in and opens the register from Home's Register card. */
    static RegisterActivity register(AppFlow flow) throws Exception {
        Activity home = HomeFlow.home(flow);
        tempMenu();
        clickRow(home, R.id.home_recycler, home.getString(R.string.Register));
        return flow.next(RegisterActivity.class);
    }

    /** Taps the menu tile that shows the given name. */
    static void tapMenu(Activity register, String name) {
        clickRow(register, R.id.main_menu_fragment_items_recyclerview, name);
    }

    /** The texts that the view and its children show, each followed by a newline. */
    static String texts(View view) {
        StringBuilder into = new StringBuilder();
        if (view instanceof ViewGroup && !(view instanceof TextView)) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1280, view.getMeasuredHeight());
        }
        collect(view, into);
        return into.toString();
    }

    private static void collect(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) into.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** What the order's item list shows. */
    static String orderItems(Activity register) {
        return texts(register.findViewById(R.id.order_items_recycler_view));
    }
}

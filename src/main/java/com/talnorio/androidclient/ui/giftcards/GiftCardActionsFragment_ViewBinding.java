/*
 * Binds the views of GiftCardActionsFragment's layout to its fields and wires the three action
 * tabs to their tap handlers, then undoes all of it in unbind. The constructor must run on the
 * inflated view before the fragment touches any bound field, and unbind may be called only once.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TabTitle;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GiftCardActionsFragment_ViewBinding implements Unbinder {

    private GiftCardActionsFragment target;
    /**
     * The three tab views are kept so unbind can remove the click listener set on each.
     */
    private View tabActivateView;
    private View tabAddValueView;
    private View tabCheckBalanceView;

    public GiftCardActionsFragment_ViewBinding(final GiftCardActionsFragment target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException naming the field if the id is missing
        // from the layout; the typed variants also fail if the view has another class.
        target.navHeader = Utils.findRequiredViewAsType(source, R.id.gift_card_actions_nav_header, "field 'navHeader'", NavHeader.class);

        View view;
        // The tabs use findRequiredView plus castView because the raw View is also needed to
        // attach the click listener.
        view = Utils.findRequiredView(source, R.id.gift_card_actions_tab_activate, "field 'tabActivate' and method 'tappedActivate'");
        target.tabActivate = Utils.castView(view, R.id.gift_card_actions_tab_activate, "field 'tabActivate'", TabTitle.class);
        tabActivateView = view;
        // DebouncingOnClickListener ignores clicks on any debounced view until the main thread has
        // handled the current one, so a double tap switches the action only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.tappedActivate();
            }
        });

        view = Utils.findRequiredView(source, R.id.gift_card_actions_tab_add_value, "field 'tabAddValue' and method 'tappedAddValue'");
        target.tabAddValue = Utils.castView(view, R.id.gift_card_actions_tab_add_value, "field 'tabAddValue'", TabTitle.class);
        tabAddValueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.tappedAddValue();
            }
        });

        view = Utils.findRequiredView(source, R.id.gift_card_actions_tab_check_balance, "field 'tabCheckBalance' and method 'tappedCheckBalance'");
        target.tabCheckBalance = Utils.castView(view, R.id.gift_card_actions_tab_check_balance, "field 'tabCheckBalance'", TabTitle.class);
        tabCheckBalanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.tappedCheckBalance();
            }
        });

        target.layoutAmount = Utils.findRequiredViewAsType(source, R.id.gift_card_actions_amount_layout, "field 'layoutAmount'", TextInputLayout.class);
        target.editAmount = Utils.findRequiredViewAsType(source, R.id.gift_card_actions_amount, "field 'editAmount'", CurrencyEditText.class);

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gift_card_actions_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.gift_card_actions_progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws, so a double teardown shows up at once.
        GiftCardActionsFragment t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Fields are nulled so the fragment holds no views after its own view is gone.
        target = null;

        t.navHeader = null;
        t.tabActivate = null;
        t.tabAddValue = null;
        t.tabCheckBalance = null;
        t.layoutAmount = null;
        t.editAmount = null;
        t.recyclerView = null;
        t.progressBar = null;

        // Listeners are removed so the tab views no longer reference the fragment.
        tabActivateView.setOnClickListener(null);
        tabActivateView = null;
        tabAddValueView.setOnClickListener(null);
        tabAddValueView = null;
        tabCheckBalanceView.setOnClickListener(null);
        tabCheckBalanceView = null;
    }
}

/*
 * Drives the back-office gift card screen against the in-process backend store. giftCards turns on
 * the GIFTCARD feature and opens the screen. submit types an amount through openEntry, then fills
 * the manual entry fragment's card number. The tests then wait for the results fragment and read
 * the card's balance from the store's giftcardaccounts records. done taps the results button to
 * return to the actions fragment, so each later action starts from a freshly found fragment. find
 * walks the fragment tree, and GiftCardPaymentTest reuses it with submit.
 */
package com.talnorio.androidclient.ui.giftcards;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.clickText;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import backend.Store;

/** Back office > Gift card: activate a card, add value to it and check its balance. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardActionsTest {

    @Test
    public void activateReloadAndCheckTheBalance() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity office = giftCards(flow);
            // Looked up through find, because the actions fragment may sit inside another
            // fragment's child manager.
            GiftCardActionsFragment actions = find(office.getSupportFragmentManager(), GiftCardActionsFragment.class);

            submit(actions, "25.00", "6006491234567890");
            waitFor("the activation", () -> find(office.getSupportFragmentManager(), GiftCardActionResultsFragment.class) != null);
            // compareTo ignores scale, so a stored 25 and the expected 25.00 compare equal where
            // BigDecimal.equals would not.
            assertEquals(0, new BigDecimal("25.00").compareTo(balance(flow)));

            // The old actions reference is dropped because the fragment found after Done may be a
            // new instance.
            actions = done(office);
            actions.getView().findViewById(R.id.gift_card_actions_tab_add_value).performClick();
            submit(actions, "10.00", "6006491234567890");
            waitFor("the reload", () -> find(office.getSupportFragmentManager(), GiftCardActionResultsFragment.class) != null);
            // A reload adds to the balance: 25.00 activated plus 10.00 added gives 35.00.
            assertEquals(0, new BigDecimal("35.00").compareTo(balance(flow)));

            actions = done(office);
            actions.getView().findViewById(R.id.gift_card_actions_tab_check_balance).performClick();
            // A null amount makes openEntry skip the keypad, since a balance check takes no
            // amount.
            submit(actions, null, "6006491234567890");
            waitFor("the balance", () -> find(office.getSupportFragmentManager(), GiftCardActionResultsFragment.class) != null);
            View results = find(office.getSupportFragmentManager(), GiftCardActionResultsFragment.class).getView();
            // The balance may appear in either message body, so both are joined before searching
            // for 35.00; the joined text also serves as the failure message.
            assertTrue(text(results, R.id.gift_card_result_msg1_body) + text(results, R.id.gift_card_result_msg2_body), (text(results, R.id.gift_card_result_msg1_body) + text(results, R.id.gift_card_result_msg2_body)).contains("35.00"));
        }
    }

    @Test
    public void anEmptyCardNumberIsRefused() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity office = giftCards(flow);
            submit(find(office.getSupportFragmentManager(), GiftCardActionsFragment.class), "25.00", "");
            assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(office.getString(R.string.ErrorGiftCardNumberMessage)));
            // The refusal happens before any account is written, so the store holds no gift card
            // account.
            assertTrue(flow.backend.store().list("giftcardaccounts", 5001, a -> true).isEmpty());
        }
    }

    /** The device turns while the card number entry is open: the screen is made again, and a card is activated from it. */
    @Test
    public void aCardIsActivatedAfterATurnOnItsNumberEntry() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            FragmentActivity office = giftCards(flow);
            // Only opens the entry without submitting, so the turn happens while the entry is
            // showing.
            openEntry(find(office.getSupportFragmentManager(), GiftCardActionsFragment.class), "25.00");

            // After the turn the old screen is gone, so every later lookup goes through the
            // returned activity's fragment manager.
            FragmentActivity turned = (FragmentActivity) AppFlow.turn();
            // submit opens the entry again on the new screen, typing the amount afresh.
            submit(find(turned.getSupportFragmentManager(), GiftCardActionsFragment.class), "25.00", "6006491234567890");
            waitFor("the activation", () -> find(turned.getSupportFragmentManager(), GiftCardActionResultsFragment.class) != null);
            assertEquals(0, new BigDecimal("25.00").compareTo(balance(flow)));
        }
    }

    /** Opens Back office > Gift card and returns the back office screen. */
    static FragmentActivity giftCards(AppFlow flow) throws Exception {
        // The feature's metaData is set before Home is opened.
        HomeFlow.feature(flow, "GIFTCARD").addProperty("metaData", "{\"type\": \"talnorio\"}");
        Activity home = HomeFlow.home(flow);
        FragmentActivity office = (FragmentActivity) HomeFlow.backOffice(flow, home, R.string.GiftCard);
        return office;
    }

    /** Types the amount on the amount keypad (none for a balance) and taps Manual entry. */
    static void openEntry(GiftCardActionsFragment actions, String amount) {
        if (amount != null) {
            CurrencyEditText field = actions.getView().findViewById(R.id.gift_card_actions_amount);
            // Clears any earlier amount so the digits below are not added onto it.
            field.reset();
            // The decimal point is stripped and digits are fed one at a time, so "25.00" is
            // entered as 2, 5, 0, 0.
            for (char digit : amount.replace(".", "").toCharArray()) field.appendDigit(String.valueOf(digit));
        }
        // The row is picked by its visible label, not by position.
        clickRow(actions.getView(), R.id.gift_card_actions_recycler_view, actions.getString(R.string.ManualCardEntry));
    }

    /** Opens the card number entry as openEntry does, types the number and submits. */
    static void submit(GiftCardActionsFragment actions, String amount, String cardNumber) {
        // The manager is taken from the activity up front, because the entry fragment is looked up
        // there rather than inside the actions fragment.
        FragmentManager screen = actions.requireActivity().getSupportFragmentManager();
        openEntry(actions, amount);
        Fragment entry = find(screen, unnamed.GiftCardManualEntryFragment.class);
        ((TextView) entry.getView().findViewById(R.id.gift_card_manual_entry_card_number)).setText(cardNumber);
        entry.getView().findViewById(R.id.gift_card_manual_entry_button).performClick();
        // Runs pending work so the submission's effects are in place when submit returns.
        AppFlow.idle();
    }

    /** Taps Done on the results: the actions come back. */
    private static GiftCardActionsFragment done(FragmentActivity office) {
        find(office.getSupportFragmentManager(), GiftCardActionResultsFragment.class).getView().findViewById(R.id.gift_card_result_action_button).performClick();
        AppFlow.idle();
        return find(office.getSupportFragmentManager(), GiftCardActionsFragment.class);
    }

    private static BigDecimal balance(AppFlow flow) {
        // Picks the first account whose cardNo matches the card used throughout these tests.
        JsonObject card = flow.backend.store().list("giftcardaccounts", 5001, a -> "6006491234567890".equals(Store.str(a, "cardNo"))).get(0);
        return Store.dec(card, "balance");
    }

    private static String text(View root, int id) {
        // String.valueOf turns the CharSequence into a String for concatenation and contains
        // checks.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The resumed fragment of the type among the screen's fragments and their children. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first: each fragment is checked before its children, and a match that is not
        // resumed still has its children searched.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) return (T) f;
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        // Null means no resumed fragment of the type exists yet, which waitFor conditions rely on.
        return null;
    }
}

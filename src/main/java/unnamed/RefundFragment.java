/*
 * Displays one payment's details for a refund as a single list section: processor id, auth code,
 * card holder, card number and the refund amount. setRefundDetails stores the payment, amount and
 * count text and rebuilds the rows, and onCreateView builds the views and calls the same
 * refreshItems, so the details can arrive before or after the view exists. Rows are built only
 * once both the list view and a payment are present.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.UiEnums.ThemeMode;

/**
 * Fragment showing the payment details of a refund
 */

public class RefundFragment extends ClosedOrderPageFragment {

    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    private TextView instructionsTextView;
    private TextView countTextView;
    private String instructionsText = "";
    private String countText = "";

    private LinearLayout ecrFailureLayout;
    private TextView ecrFailedButton;

    private PaymentDetails paymentDetails;
    private BigDecimal refundAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.client_refund_layout, container, false);

        instructionsTextView = v.findViewById(R.id.client_refund_instructions_text_view);
        adapter = new SettingsAdapter(null);
        recyclerView = v.findViewById(R.id.client_refund_recycler_view);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        ecrFailureLayout = v.findViewById(R.id.client_refund_ecr_failure_layout);
        ecrFailureLayout.setVisibility(View.INVISIBLE);
        ecrFailedButton = v.findViewById(R.id.client_refund_ecr_receipt_failed_button);
        ecrFailedButton.setOnClickListener(RefundFragment::onEcrFailedClick);

        countTextView = v.findViewById(R.id.client_refund_count_text_view);
        updateInstructionText();

        refreshItems();

        return v;
    }

    private static void onEcrFailedClick(View v) {
        // no action on click
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both toolbar buttons on the closed-order delegate are recreated on every resume; on this
        // page the text button gets no label and no click handler.
        getClosedOrderDelegate().createImageButton(true, false);
        getClosedOrderDelegate().createTextButton(false, null, null);
    }

    private void updateInstructionText() {
        if (instructionsTextView != null) {
            instructionsTextView.setText(instructionsText);
        }
    }

    /**
     * The order of this call and view creation does not matter, because onCreateView's own
     * refreshItems picks up values stored here if the views were not built yet. The rebuild runs
     * through ThreadUtil.runInBackground rather than on the caller's thread.
     */
    public void setRefundDetails(PaymentDetails paymentDetails, BigDecimal refundAmount, String countText) {
        this.paymentDetails = paymentDetails;
        this.refundAmount = refundAmount;
        this.countText = countText;
        ThreadUtil.runInBackground(() -> {
            refreshItems();
        });
    }

    /**
     * Each view is null-checked because this runs both from onCreateView and from
     * setRefundDetails, and either may come first.
     */
    private void refreshItems() {
        if (countTextView != null) {
            countTextView.setText(countText);
        }
        if (recyclerView != null && paymentDetails != null) {
            ArrayList<DataItem> refundItems = new ArrayList<>();

            int index = 0;

            // No Processor Id row is added when isCardReaderIngenicoSemi is true. For Carbon
            // readers the processor transaction code goes through EmailValidator.decode, is parsed
            // as a JSON object, and its "CTROUTD" member is shown; for other readers the code is
            // shown as it is.
            if (!talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderIngenicoSemi()) {
                if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderCarbon()) {
                    String jsonString = EmailValidator.decode(paymentDetails.getProcessorTransactionCode());
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(jsonString).getAsJsonObject();
                    JsonElement trxnId = jsonObject.get("CTROUTD");
                    refundItems.add(new TitleDescriptionData(index, "Processor Id", trxnId.getAsString(), ThemeMode.DarkHighlight));
                } else {
                    refundItems.add(new TitleDescriptionData(index, "Processor Id", paymentDetails.getProcessorTransactionCode(), ThemeMode.DarkHighlight));
                }
                // index counts only the rows actually added, so row indexes stay consecutive; with
                // a processor row and no auth code, for example, the card holder row gets index 1.
                index++;
            }

            // The auth code row is skipped when the code is null or empty.
            if (paymentDetails.getAuthCode() != null && paymentDetails.getAuthCode().length() > 0) {
                refundItems.add(new TitleDescriptionData(index, getString(R.string.AuthCode), paymentDetails.getAuthCode(), ThemeMode.DarkHighlight));
                index++;
            }

            if (paymentDetails.getCardHolderName().length() > 0) {
                refundItems.add(new TitleDescriptionData(index, getString(R.string.CardHolder), paymentDetails.getCardHolderName(), ThemeMode.DarkHighlight));
                index++;
            }

            if (paymentDetails.getCardLast4Digit().length() > 0) {
                // The card number row shows the SecureCardNumber string formatted with the last
                // four digits.
                refundItems.add(new TitleDescriptionData(index, talnorio.getInstance().getString(R.string.CardNumber), talnorio.getInstance().getString(R.string.SecureCardNumber, paymentDetails.getCardLast4Digit()), ThemeMode.DarkHighlight));
                index++;

            }

            // The amount row is always added and always last, so a payment with no other details
            // still yields a one-row section.
            refundItems.add(new TitleDescriptionData(index, getString(R.string.Amount), CurrencyFormatter.formatCurrency(refundAmount), ThemeMode.DarkHighlight));

            SettingsSection section = new SettingsSection();
            section.setItems(refundItems);
            ArrayList<SettingsSection> items = new ArrayList<>();
            items.add(section);
            // The whole list is rebuilt from scratch on every call, as one section without a
            // header.
            adapter.setData(items);
        }
    }
}

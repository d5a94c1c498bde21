/*
 * Shows the progress of an EMV card transaction. One indicator is visible per TransactionStatus,
 * with the status message beneath it and a colour scheme that can be switched. Status arrives
 * either as a TransactionStatusEvent while resumed or through direct updateStatus calls. It is
 * stored in fields, so changes made before the view exists are drawn on the next onResume. The
 * receipt-failed button reports to an EcrPrintingListener.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;

import org.greenrobot.eventbus.ThreadMode;

public class EmvStatusFragment extends BaseFragment {

    public interface EcrPrintingListener {
        void ecrPrintingFailed();
    }

    /**
     * True only between onViewCreated and onDestroyView. updateView and applyColorScheme check it
     * so they never touch view fields that are not set.
     */
    private boolean viewCreated = false;
    private EcrPrintingListener listener;
    /**
     * Starts as Processing, so the first draw shows only the progress bar.
     */
    private PaymentGateway.TransactionStatus status = PaymentGateway.TransactionStatus.Processing;
    private String title = "";
    private String message = "";

    // Views
    private TextView titleText;
    private TextView statusText;
    private TextView errorText;
    private TextView printingFailureText;
    private TextView receiptFailedButton;
    private ProgressBar processingProgressBar;
    private ImageView cardEntryImage;
    private ImageView pinpadImage;
    private ImageView warningImage;
    private ImageView successImage;
    private LinearLayout ecrFailureLayout;

    /**
     * While null, applyColorScheme leaves the layout's own colours in place.
     */
    private UiEnums.ThemeMode colorScheme;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emv_status_fragment, container, false);
        titleText = view.findViewById(R.id.emv_status_title_text_view);
        statusText = view.findViewById(R.id.emv_status_status_text_view);
        processingProgressBar = view.findViewById(R.id.emv_status_processing_progress_bar);
        cardEntryImage = view.findViewById(R.id.emv_status_card_entry_image_view);
        pinpadImage = view.findViewById(R.id.emv_status_pinpad_image_view);
        warningImage = view.findViewById(R.id.emv_status_warning_image_view);
        successImage = view.findViewById(R.id.emv_status_success_image_view);
        errorText = view.findViewById(R.id.emv_status_error_text_view);
        ecrFailureLayout = view.findViewById(R.id.emv_status_ecr_failure_layout);
        printingFailureText = view.findViewById(R.id.emv_status_ecr_printing_failure_text_view);
        receiptFailedButton = view.findViewById(R.id.emv_status_ecr_receipt_failed_button);
        receiptFailedButton.setOnClickListener(view1 -> onReceiptFailedClicked(view1));

        return view;
    }

    private void onReceiptFailedClicked(View view) {
        // With no listener set, the click does nothing.
        if (listener != null) {
            listener.ecrPrintingFailed();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears the view down, so any update arriving meanwhile
        // skips the views.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while resumed. Events posted while paused never reach this
        // fragment, so its fields can be stale until the next event or updateStatus call.
        EventBus.getDefault().register(this);
        // Re-applies the stored title, status and colours, since the view may have been recreated
        // since they were set.
        applyTitle();
        updateView();
        applyColorScheme();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void setColorScheme(UiEnums.ThemeMode colorScheme) {
        this.colorScheme = colorScheme;
        // Applied at once if the view exists. Otherwise the stored value is applied in onResume.
        applyColorScheme();
    }

    private void updateView() {
        if (!viewCreated)
            return;

        // Each indicator is visible only for its own status and otherwise INVISIBLE, which keeps
        // its layout space. For example, PinPad shows only pinpadImage. A status matching none of
        // the six hides them all.
        cardEntryImage.setVisibility(status == PaymentGateway.TransactionStatus.CardEntry ? View.VISIBLE : View.INVISIBLE);
        pinpadImage.setVisibility(status == PaymentGateway.TransactionStatus.PinPad ? View.VISIBLE : View.INVISIBLE);
        processingProgressBar.setVisibility(status == PaymentGateway.TransactionStatus.Processing ? View.VISIBLE : View.INVISIBLE);
        warningImage.setVisibility(status == PaymentGateway.TransactionStatus.Warning ? View.VISIBLE : View.INVISIBLE);
        successImage.setVisibility(status == PaymentGateway.TransactionStatus.Success ? View.VISIBLE : View.INVISIBLE);
        ecrFailureLayout.setVisibility(status == PaymentGateway.TransactionStatus.ECRFailure ? View.VISIBLE : View.INVISIBLE);

        statusText.setText(message);

        // errorText is emptied for every status except Warning.
        if (status != PaymentGateway.TransactionStatus.Warning)
            errorText.setText("");
    }

    private void applyColorScheme() {
        if (!viewCreated || colorScheme == null) {
            return;
        }

        // Light modes share the light text colour and differ only in background, and the dark
        // modes do the same. A mode matching no case changes nothing.
        switch (colorScheme) {
            case Light:
                getView().setBackgroundColor(getResources().getColor(R.color.talnorioLightBG));
                titleText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                statusText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                errorText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                printingFailureText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                break;
            case LightAccent:
                getView().setBackgroundColor(getResources().getColor(R.color.talnorioLightAccent));
                titleText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                statusText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                errorText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                printingFailureText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                break;
            case LightHighlight:
                getView().setBackgroundColor(getResources().getColor(R.color.talnorioLightHighlight));
                titleText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                statusText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                errorText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                printingFailureText.setTextColor(getResources().getColor(R.color.talnorioLightText));
                break;
            case Dark:
                getView().setBackgroundColor(getResources().getColor(R.color.talnorioDarkBG));
                titleText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                statusText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                errorText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                printingFailureText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                break;
            case DarkAccent:
                getView().setBackgroundColor(getResources().getColor(R.color.talnorioDarkAccent));
                titleText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                statusText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                errorText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                printingFailureText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                break;
            case DarkHighlight:
                getView().setBackgroundColor(getResources().getColor(R.color.talnorioDarkHighlight));
                titleText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                statusText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                errorText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                printingFailureText.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns the receipt-failed button into a no-op.
     */
    public void setOrderListener(EcrPrintingListener listener) {
        this.listener = listener;
    }

    private void applyTitle() {
        // titleText is null until onCreateView has run.
        if (titleText != null)
            titleText.setText(title);
    }

    /**
     * Delivered on the main thread because updateView changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransactionStatusEvent(PaymentGateway.TransactionStatusEvent e) {
        updateStatus(e.status, e.message);
    }

    /**
     * Always stores the new status, and redraws only if the view exists. Views are changed here,
     * so direct callers must be on the main thread.
     */
    public void updateStatus(final PaymentGateway.TransactionStatus status, final String statusMsg) {
        this.status = status;
        this.message = statusMsg;
        updateView();
    }
}

/*
 * Screen for editing the notes on a payment's request. The notes field is filled by updateView,
 * which runs both from setOrderPayment and from onViewCreated, so the payment and the view can
 * arrive in either order. Done saves the trimmed text back into the request and goes back, while
 * Cancel goes back without saving.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

public class PaymentNotesFragment extends BaseFragment {
    private NavHeader navHeader;
    private EditText notesInput;
    private Payment orderPayment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_notes_layout, container, false);
        // The root view takes its own clicks, so they do not fall through to whatever lies beneath
        // it.
        view.setOnClickListener(clicked -> ignoreClick(clicked));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader = view.findViewById(R.id.payment_notes_nav_header);
        navHeader.setCenterTitleText(getString(R.string.PaymentNotes));
        navHeader.addLeftCancelButton(this::onBackClicked);
        navHeader.addRightDoneButton(this::onSaveClicked);
        notesInput = view.findViewById(R.id.payment_notes_edit_text);
        updateView();
    }

    private void onSaveClicked(View v) {
        saveNotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens on each resume, so it reappears when the screen returns to the
        // foreground.
        showKeyboard(notesInput);
    }

    private void onBackClicked(View v) {
        navigateBack();
    }

    public void setOrderPayment(Payment orderPayment) {
        this.orderPayment = orderPayment;
        updateView();
    }

    private void updateView() {
        // Runs only once both the payment and the text field exist; the first call, before the
        // other has arrived, does nothing.
        if ((orderPayment != null) && (notesInput != null)) {
            notesInput.setText(orderPayment.getPaymentRequest().getPaymentNotes());
        }
    }

    private void navigateBack() {
        getActivity().onBackPressed();
    }

    /**
     * Without a payment it shows an error and stays on screen, so the typed text is kept and not
     * lost on back navigation.
     */
    private void saveNotes() {
        if (orderPayment != null) {
            String text = notesInput.getText().toString().trim();
            Logger.debug("notes length: " + text.length());
            orderPayment.getPaymentRequest().setPaymentNotes(text);
        } else {
            showMessage(getString(R.string.PaymentError));
            return;
        }
        navigateBack();
    }

    // Consumes clicks on the root view without doing anything.
    private static void ignoreClick(View view) {}
}

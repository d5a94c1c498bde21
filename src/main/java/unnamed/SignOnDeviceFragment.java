/*
 * Captures a customer's signature on the device and hands the bitmap to the checkout listener. The
 * pad listener disables Accept when signing starts or the pad is cleared, and enables it once
 * signing ends. Accept reads the bitmap on an IO thread, then checks its size and either passes it
 * on or asks for a larger signature. onResume shows the charged amount and may register with the
 * customer-facing display.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cfd.CFDFactory;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.SignatureCaptureLayout;

public class SignOnDeviceFragment extends CheckoutFragment implements PaymentListener.PaymentHandler {

    private SignatureCaptureLayout signatureLayout;
    private TextView acceptButton;

    /**
     * Holds the last captured bitmap; together with signatureConfirmed it decides whether Accept
     * reads the pad again.
     */
    private Bitmap signatureBitmap;
    private boolean signatureConfirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sign_on_device_fragment, container, false);

        signatureLayout = root.findViewById(R.id.sign_on_device_signature_capture_layout);
        signatureLayout.setDescription(getString(R.string.CreditSignatureAgreement));
        // Each change to the Accept button is passed to ThreadUtil.runInBackground rather than
        // made directly in the pad callback.
        signatureLayout.setSignatureListener(new SignaturePad.OnSignedListener() {
            private void disableAccept() {
                acceptButton.setEnabled(false);
            }

            @Override
            public void onStartSigning() {
                ThreadUtil.runInBackground(this::disableAccept);
            }

            private void enableAccept() {
                acceptButton.setEnabled(true);
            }

            @Override
            public void onSigned() {
                ThreadUtil.runInBackground(this::enableAccept);
            }

            @Override
            public void onClear() {
                Logger.debug("clear signature");
                ThreadUtil.runInBackground(this::disableAcceptOnClear);
            }

            private void disableAcceptOnClear() {
                acceptButton.setEnabled(false);
            }
        });

        acceptButton = root.findViewById(R.id.sign_on_device_accept_signature_button);
        // Starts disabled so Accept cannot be pressed before anything is signed.
        acceptButton.setEnabled(false);
        acceptButton.setOnClickListener(this::onAcceptClicked);

        return root;
    }

    private void onAcceptClicked(View view) {
        acceptSignature();
    }

    private void acceptSignature() {
        // With a confirmed existing bitmap the check runs directly; otherwise loading is shown and
        // the bitmap is read through ThreadUtil.runOnIo before the check.
        if (signatureBitmap != null && signatureConfirmed) {
            validateSignature();
        } else {
            setLoading(true);
            ThreadUtil.runOnIo(this::captureSignature);
        }
    }

    private void captureSignature() {
        signatureBitmap = signatureLayout.getSignatureBitmap();
        validateSignature();
    }

    private void validateSignature() {
        ThreadUtil.runInBackground(this::finishSignature);
    }

    private void finishSignature() {
        setLoading(false);
        // The bitmap must be wider than 150 and taller than 35 pixels; a 200 by 30 bitmap, for
        // example, fails and shows the larger-signature message.
        if (signatureBitmap.getWidth() > 150 && signatureBitmap.getHeight() > 35) {

            Logger.debug("signature w: " + signatureBitmap.getWidth() + " h: " + signatureBitmap.getHeight());

            // The pad is cleared before the bitmap goes to the listener.
            signatureLayout.clear();
            getListener().onSignatureCaptured(signatureBitmap);
        } else {
            showMessage(getString(R.string.LargerSignatureRequired));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getListener().createImageButton(false, false);
        getListener().createTextButton(false, null, null);
        getListener().setTitleText(getString(R.string.AmountCharged));

        getListener().showPaymentError(CurrencyFormatter.formatCurrency(getCheckoutData().getOrderPayment().getPaymentRequest().getAmount()));
        // Registers with the customer-facing display only when the terminal requires that feature.
        if (talnorio.getInstance().getTerminalFeature().requiresFeature(TerminalFeature.FeatureType.CustomerFacingDisplay)) {
            CFDFactory.INSTANCE.CFD().registerHandler(this);
        }
    }
}

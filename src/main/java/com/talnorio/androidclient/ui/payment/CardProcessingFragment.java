/*
 * Shows card-processing progress by hosting an EmvStatusFragment in the layout's frame and passing
 * it the checkout data's transaction status and reference each time the screen resumes. The child
 * is attached in onViewCreated and reused if the child fragment manager already holds one.
 * onResume dereferences processingView, so it relies on onViewCreated having run first.
 * Printing-failure callbacks from the child go on to the checkout listener.
 */
package com.talnorio.androidclient.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.talnorio.androidclient.R;

import unnamed.CheckoutFragment;
import unnamed.EmvStatusFragment;
import unnamed.UiEnums;

public class CardProcessingFragment extends CheckoutFragment {
    @BindView(R.id.card_processing_frame_layout)
    FrameLayout frameLayout;

    private boolean initialized = false;
    private EmvStatusFragment processingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.card_processing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A child added earlier is still registered in the frame, so it is looked up first. Adding
        // a new one on every view creation would stack duplicate children.
        processingView = (EmvStatusFragment) getChildFragmentManager().findFragmentById(R.id.card_processing_frame_layout);
        boolean isNewView = processingView == null;
        if (isNewView) {
            processingView = new EmvStatusFragment();
        }
        // The listener and colour scheme are set whether the child was found or created, so a
        // reused child is wired to this fragment as well.
        processingView.setOrderListener(this::onPrintingFailed);
        processingView.setColorScheme(UiEnums.ThemeMode.Light);
        // Only a newly created child is added, because a found one is already in the frame.
        if (isNewView) {
            getChildFragmentManager().beginTransaction().add(R.id.card_processing_frame_layout, processingView).commit();
        }
    }

    private void onPrintingFailed() {
        getListener().ecrPrintingFailed();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateToolbar();

        getListener().createTextButton(false, null, null);

        // The status is refreshed on every resume, so changes made to the checkout data while this
        // screen was paused appear when it returns.
        processingView.updateStatus(getCheckoutData().getTransactionStatus(), getCheckoutData().getReference());
    }

    private void updateToolbar() {
        // enableHome is the inverse of initialized, which starts false, so the image button is
        // enabled.
        boolean enableHome = !initialized;
        getListener().createImageButton(enableHome, false);
    }
}

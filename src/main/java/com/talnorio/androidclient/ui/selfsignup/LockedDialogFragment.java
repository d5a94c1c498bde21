package com.talnorio.androidclient.ui.selfsignup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.OnClick;

import com.talnorio.androidclient.R;

import unnamed.BaseDialogFragment3;
import unnamed.DeviceInfo;

public class LockedDialogFragment extends BaseDialogFragment3 {

    private boolean showSalesContact;

    /**
     * true shows thanks plus sales or support contact text. false shows the feature-locked message
     * with the support phone.
     */
    public LockedDialogFragment(boolean showSalesContact) {
        this.showSalesContact = showSalesContact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.up_sell_dialog, container, false);

        TextView upSellTitleTextView = layout.findViewById(R.id.up_sell_title_text_view);
        TextView upSellContactTextView = layout.findViewById(R.id.up_sell_contact_text_view);

        if (showSalesContact) {
            upSellTitleTextView.setText(getString(R.string.ThanksForYourInterest));
            // The device check chooses between the sales follow-up message and the support sign-up
            // message.
            if (DeviceInfo.isPoyntDevice()) {
                upSellContactTextView.setText(getString(R.string.SalesWillContactSignUp));
            } else {
                upSellContactTextView.setText(getString(R.string.ContactSupportSignUp));
            }
        } else {
            String supportPhone = getString(R.string.SupportPhoneNA);

            upSellTitleTextView.setText(getString(R.string.FeatureLocked));
            // ContactSupportUpSell is a format string that takes the support phone as its
            // argument.
            upSellContactTextView.setText(getString(R.string.ContactSupportUpSell, supportPhone));
        }

        return layout;
    }

    @OnClick
    void onCloseClicked() {
        dismiss();
    }
}

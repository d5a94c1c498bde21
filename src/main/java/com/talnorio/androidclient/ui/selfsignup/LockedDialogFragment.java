/*
 * Dialog showing one of two messages chosen by a boolean argument. One is a thanks title with a
 * contact line that depends on a DeviceInfo check. The other is a feature-locked title with the
 * support phone. The message is picked in onCreateView from the arguments, and the close button
 * dismisses the dialog.
 */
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

    private static final String ARG_SHOW_SALES_CONTACT = "SHOW_SALES_CONTACT";

    /**
     * Copied from the arguments in onCreateView each time the view is built.
     */
    private boolean showSalesContact;

    /**
     * The empty public constructor is what the platform calls when it recreates the fragment.
     */
    public LockedDialogFragment() {}

    /**
     * true shows thanks plus sales or support contact text. false shows the feature-locked message
     * with the support phone. The choice goes into the arguments, which a recreated fragment keeps.
     */
    public static LockedDialogFragment create(boolean showSalesContact) {
        LockedDialogFragment fragment = new LockedDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_SALES_CONTACT, showSalesContact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was built without arguments, for example without
        // going through create.
        showSalesContact = requireArguments().getBoolean(ARG_SHOW_SALES_CONTACT);
        View layout = inflater.inflate(R.layout.up_sell_dialog, container, false);

        TextView upSellTitleTextView = layout.findViewById(R.id.up_sell_title_text_view);
        TextView upSellContactTextView = layout.findViewById(R.id.up_sell_contact_text_view);

        if (showSalesContact) {
            upSellTitleTextView.setText(getString(R.string.ThanksForYourInterest));
            // This device check alone chooses between the sales and the support sign-up text.
            if (DeviceInfo.isPoyntDevice()) {
                upSellContactTextView.setText(getString(R.string.SalesWillContactSignUp));
            } else {
                upSellContactTextView.setText(getString(R.string.ContactSupportSignUp));
            }
        } else {
            String supportPhone = getString(R.string.SupportPhoneNA);

            upSellTitleTextView.setText(getString(R.string.FeatureLocked));
            // The support phone string fills the format argument of ContactSupportUpSell.
            upSellContactTextView.setText(getString(R.string.ContactSupportUpSell, supportPhone));
        }

        return layout;
    }

    @OnClick(R.id.up_sell_close_button)
    void onCloseClicked() {
        dismiss();
    }
}

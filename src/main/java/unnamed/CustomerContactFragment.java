/*
 * Shows one customer's contact details, address, visit statistics and house-account setting in
 * editable fields, and turns the edited fields back into a CustomerRequest. The caller sets the
 * customer with setCustomer, and a DeleteListener with setOrderListener, before the view is
 * created. onViewCreated fills the fields from that customer and then attaches one shared
 * TextWatcher that sets the dirty flag. Clicks on the map, add-credit and delete controls all go
 * through onClick, and buildRequest reads the current field and switch values when the owner wants
 * to save.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.Address;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.customer.CustomerRequest;
import com.talnorio.androidclient.model.customer.CustomerVisitDetails;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

public class CustomerContactFragment extends BaseFragment implements View.OnClickListener {
    private TextInputEditText firstNameEdit;
    private TextInputEditText lastNameEdit;
    private TextInputEditText identityEdit;
    private TextInputEditText companyEdit;
    private TextInputEditText emailEdit;
    private TextInputEditText birthdayEdit;
    private TextInputEditText mobileEdit;
    private TextInputEditText homeEdit;
    private TextInputEditText faxEdit;
    private TextInputEditText addressEdit;
    private TextInputEditText aptSuiteEdit;
    private TextInputEditText cityEdit;
    private TextInputEditText stateEdit;
    private TextInputEditText zipEdit;
    private TextInputEditText countryEdit;
    private TextInputEditText creditEdit;
    private TextView deleteButton;
    private TextView daysVisitText;
    private TextView totalVisitText;
    private TextView averageVisitText;
    private TextView addCreditButton;

    private ImageView mapButton;

    /**
     * Must be set before onViewCreated runs, which reads it without a null check; a null customer
     * id marks a customer that has not been saved yet.
     */
    private Customer customer;
    private SwitchCompat unsubscribedSwitch;
    private LinearLayout houseAccountLayout;
    private SwitchCompat houseAccountSwitch;
    /**
     * Called from onDeleteClicked only when the store credit balance is zero or absent, so it has
     * to be set before delete can be clicked.
     */
    private DeleteListener listener;
    /**
     * Set to true by any text change in the watched fields and reset to false by setCustomer; the
     * switches do not change it.
     */
    private boolean dirty;

    public static CustomerContactFragment newInstance() {
        return new CustomerContactFragment();
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * Replacing the customer clears the dirty flag, so edits made against the previous customer no
     * longer count.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
        this.dirty = false;
    }

    public void setOrderListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_contact_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.daysVisitText = view.findViewById(R.id.custom_contact_days_visit_text);
        this.totalVisitText = view.findViewById(R.id.custom_contact_total_visit_text);
        this.averageVisitText = view.findViewById(R.id.custom_contact_average_visit_text);
        this.firstNameEdit = view.findViewById(R.id.customer_contact_firstname_edit);
        this.lastNameEdit = view.findViewById(R.id.customer_contact_lastname_edit);
        this.identityEdit = view.findViewById(R.id.customer_contact_id_edit);
        this.companyEdit = view.findViewById(R.id.customer_contact_company_edit);
        this.emailEdit = view.findViewById(R.id.customer_contact_email_edit);
        this.birthdayEdit = view.findViewById(R.id.customer_contact_birthday_edit);
        this.mobileEdit = view.findViewById(R.id.customer_contact_mobile_edit);
        this.homeEdit = view.findViewById(R.id.customer_contact_home_edit);
        this.faxEdit = view.findViewById(R.id.customer_contact_fax_edit);
        this.addressEdit = view.findViewById(R.id.customer_contact_address_edit);
        this.aptSuiteEdit = view.findViewById(R.id.customer_contact_aptsuite_edit);
        this.cityEdit = view.findViewById(R.id.customer_contact_city_edit);
        this.stateEdit = view.findViewById(R.id.customer_contact_state_edit);
        this.zipEdit = view.findViewById(R.id.customer_contact_zip_edit);
        this.mapButton = view.findViewById(R.id.customer_contact_map_button);
        this.countryEdit = view.findViewById(R.id.customer_contact_country_edit);

        this.creditEdit = view.findViewById(R.id.customer_contact_credit_edit);
        this.addCreditButton = view.findViewById(R.id.customer_contact_add_credit_button);

        this.unsubscribedSwitch = view.findViewById(R.id.customer_contact_agree_switch);

        this.houseAccountLayout = view.findViewById(R.id.customer_house_account_layout);
        this.houseAccountSwitch = view.findViewById(R.id.customer_house_account_switch);

        this.deleteButton = view.findViewById(R.id.customer_contact_delete_button);

        // A customer without an id has no history: the statistics show zero, the delete button is
        // hidden, and the house account's negative-balance setting comes from the merchant data,
        // true only when that flag equals exactly 1. The form fields and the subscription switch
        // keep their layout defaults.
        if (this.customer.getCustomerId() == null) {
            this.daysVisitText.setText("0");
            this.totalVisitText.setText("0");
            this.averageVisitText.setText(CurrencyFormatter.formatCurrency(BigDecimal.ZERO));
            this.customer.getHouseAccount().setAllowNegativeBalance(talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled() == 1);
            this.deleteButton.setVisibility(View.GONE);
        } else {
            // For a saved customer the statistics come from the visit details when present and
            // fall back to zeros otherwise, so a customer with no recorded visits still shows
            // numbers.
            CustomerVisitDetails visitDetails = this.customer.getCustomerVisitDetails();

            if (visitDetails != null) {
                this.daysVisitText.setText(String.valueOf(visitDetails.getLastVisit()));
                this.totalVisitText.setText(String.valueOf(visitDetails.getLifeTimeVisit()));
                this.averageVisitText.setText(CurrencyFormatter.formatCurrency(visitDetails.getAverageSpend()));
            } else {
                this.daysVisitText.setText("0");
                this.totalVisitText.setText("0");
                this.averageVisitText.setText(CurrencyFormatter.formatCurrency(BigDecimal.ZERO));
            }

            // The address may be null; then the six address fields stay as the layout left them.
            Address address = this.customer.getAddress();

            this.firstNameEdit.setText(this.customer.getFirstName());
            this.lastNameEdit.setText(this.customer.getLastName());
            this.identityEdit.setText(this.customer.getIdentity());
            this.companyEdit.setText(this.customer.getCompanyName());
            this.emailEdit.setText(this.customer.getEmail());
            this.birthdayEdit.setText(this.customer.getDob());
            this.mobileEdit.setText(this.customer.getPhoneNumber());
            this.homeEdit.setText(this.customer.getPhoneNumber2());
            this.faxEdit.setText(this.customer.getPhoneNumber3());

            if (address != null) {
                this.addressEdit.setText(address.getAddress1());
                this.aptSuiteEdit.setText(address.getAddress2());
                this.cityEdit.setText(address.getCity());
                this.stateEdit.setText(address.getState());
                this.zipEdit.setText(address.getZip());
                this.countryEdit.setText(address.getCountry());
            }

            this.deleteButton.setVisibility(View.VISIBLE);
            // The switch is checked when isUnsubscribed returns 0, so a checked switch means
            // subscribed; buildRequest applies the same inversion when saving.
            this.unsubscribedSwitch.setChecked(this.customer.isUnsubscribed() == 0);
        }

        // Both follow the merchant's negative house account flag: the layout is shown only for
        // values above zero, and the switch is checked only when the flag is non-zero and the
        // customer allows a negative balance.
        this.houseAccountSwitch.setChecked(this.isHouseAccountEnabled());
        this.houseAccountLayout.setVisibility(talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled() > 0 ? View.VISIBLE : View.GONE);

        // The watcher is attached after the fields are filled, so the setText calls above do not
        // mark the form dirty; only later edits do. textWatcher is an instance field, so it
        // already exists here although it is declared further down.
        this.firstNameEdit.addTextChangedListener(this.textWatcher);
        this.lastNameEdit.addTextChangedListener(this.textWatcher);
        this.identityEdit.addTextChangedListener(this.textWatcher);
        this.companyEdit.addTextChangedListener(this.textWatcher);
        this.emailEdit.addTextChangedListener(this.textWatcher);
        this.birthdayEdit.addTextChangedListener(this.textWatcher);
        this.mobileEdit.addTextChangedListener(this.textWatcher);
        this.homeEdit.addTextChangedListener(this.textWatcher);
        this.faxEdit.addTextChangedListener(this.textWatcher);
        this.addressEdit.addTextChangedListener(this.textWatcher);
        this.aptSuiteEdit.addTextChangedListener(this.textWatcher);
        this.cityEdit.addTextChangedListener(this.textWatcher);
        this.stateEdit.addTextChangedListener(this.textWatcher);
        this.zipEdit.addTextChangedListener(this.textWatcher);
        this.countryEdit.addTextChangedListener(this.textWatcher);

        this.mapButton.setOnClickListener(this);
        this.addCreditButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
    }

    /**
     * Example: a flag of 0 gives false whatever the customer holds; a flag of 1 with
     * allowNegativeBalance true gives true. The customer's house account is read without a null
     * check.
     */
    private boolean isHouseAccountEnabled() {
        return talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled() != 0 && this.customer.getHouseAccount().getAllowNegativeBalance();
    }

    /**
     * View.OnClickListener handler
     */
    @Override
    public void onClick(View v) {
        // Routes by view id to the three click targets registered in onViewCreated; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.customer_contact_map_button:
                this.openMap();

                break;
            case R.id.customer_contact_add_credit_button:
                this.addCredit();

                break;
            case R.id.customer_contact_delete_button:
                this.onDeleteClicked();

                break;
        }
    }

    /**
     * Country is not part of the emptiness check: if address, suite, city, state and zip are all
     * blank after trimming, the user is told there is no address and the method stops.
     */
    private void openMap() {
        String address = this.addressEdit.getText().toString().trim();
        String aptSuite = this.aptSuiteEdit.getText().toString().trim();
        String city = this.cityEdit.getText().toString().trim();
        String state = this.stateEdit.getText().toString().trim();
        String zip = this.zipEdit.getText().toString().trim();

        if (address.isEmpty() && aptSuite.isEmpty() && city.isEmpty() && state.isEmpty() && zip.isEmpty()) {
            this.showMessage(this.getString(R.string.NoAddressInfo));
            return;
        }

        String country = this.countryEdit.getText().toString().trim();

        Logger.debug("Open Map!");
    }

    private void addCredit() {
        Logger.debug("Add Credit!");
    }

    private void onDeleteClicked() {
        // Any non-zero balance, positive or negative, blocks the delete; compareTo ignores scale,
        // so a balance of 0.00 counts as zero and goes straight to the listener. The blocking
        // message is posted on the default EventBus as DialogParams with an empty title, for
        // whichever subscriber shows dialogs.
        if (null != this.customer.getStoreCreditBalance() && this.customer.getStoreCreditBalance().compareTo(BigDecimal.ZERO) != 0) {
            EventBus.getDefault().post(
                    new DialogParams("", getString(R.string.EC_UnusedStoreCredit))
            );
        } else {
            this.listener.onDeleteConfirmed();
        }
    }

    @Override
    protected void setupFocusListeners(View view) {
        // Ignored
    }

    /**
     * Every text field is trimmed before it is stored, so a field holding only spaces becomes an
     * empty string. The customer id comes from the current customer and is null for a new one,
     * which is what lets the caller choose between adding and editing.
     */
    public CustomerRequest buildRequest() {
        CustomerRequest request = new CustomerRequest();

        request.setCustomerId(this.getCustomer().getCustomerId());
        request.setFirstName(this.firstNameEdit.getText().toString().trim());
        request.setLastName(this.lastNameEdit.getText().toString().trim());
        request.setIdentity(this.identityEdit.getText().toString().trim());
        request.setCompanyName(this.companyEdit.getText().toString().trim());
        request.setEmail(this.emailEdit.getText().toString().trim());
        request.setPhoneNumber(this.mobileEdit.getText().toString().trim());
        request.setPhoneNumber2(this.homeEdit.getText().toString().trim());
        request.setPhoneNumber3(this.faxEdit.getText().toString().trim());
        request.setDob(this.birthdayEdit.getText().toString().trim());
        request.getAddress().setAddress1(this.addressEdit.getText().toString().trim());
        request.getAddress().setAddress2(this.aptSuiteEdit.getText().toString().trim());
        request.getAddress().setCity(this.cityEdit.getText().toString().trim());
        request.getAddress().setState(this.stateEdit.getText().toString().trim());
        request.getAddress().setZip(this.zipEdit.getText().toString().trim());
        request.getAddress().setCountry(this.countryEdit.getText().toString().trim());

        // An empty birthday is sent as null rather than as an empty string.
        if (request.getDob().isEmpty()) {
            request.setDob(null);
        }

        // Card info has no field here, so it is taken from the customer as it is.
        request.setCardInfo(this.customer.getCardInfo());
        // Inverse of the mapping in onViewCreated: checked (subscribed) becomes 0, unchecked
        // becomes 1.
        request.setIsUnsubscribed(this.unsubscribedSwitch.isChecked() ? 0L : 1L);
        request.getHouseAccount().setAllowNegativeBalance(this.houseAccountSwitch.isChecked());

        return request;
    }

    /**
     * One watcher instance is shared by all fifteen contact and address fields; only onTextChanged
     * does anything.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dirty = true;
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * Implemented by the owner to carry out the delete once onDeleteClicked has found no store
     * credit left.
     */
    public interface DeleteListener {
        void onDeleteConfirmed();
    }
}

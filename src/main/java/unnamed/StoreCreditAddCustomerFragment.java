/*
 * Lets the user choose a customer for store credit, either by picking one in a lookup field or by
 * creating one in a compact edit dialog. The chosen customer is kept in one field. A lookup
 * selection or a dialog save sets it, while clearing the lookup or calling setup resets it to
 * null. The Next button, added to the host toolbar on each resume, hands the current customer to
 * the delegate. A successful dialog save hands it over at once, without waiting for Next.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.ui.customer.EditCustomerCompactDialog;
import com.talnorio.androidclient.ui.customer.lookup.CustomerEditText;

public class StoreCreditAddCustomerFragment extends DelegateFragment implements CustomerEditDialog.ResultListener, CustomerEditText.CustomerSelectionListener {
  private TextView addButton;
  private CustomerEditText customerEditText;

  private Customer customer;

  public interface CustomerDelegate extends Delegate {
    void onStoreCreditCustomerSelected(Customer customer);
  }

  public void setup() {
    this.customer = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.store_credit_add_customer_fragment, container, false);
    this.addButton = view.findViewById(R.id.store_credit_add_customer_add_button);

    addButton.setOnClickListener(v -> {
      onAddButtonClick(v);
    });

    customerEditText = view.findViewById(R.id.store_credit_add_customer_customer_edit_text);
    customerEditText.setDelegate(this);
    customerEditText.setCanClearText(true);

    return view;
  }

  private void onAddButtonClick(View v) {
    onAddNewCustomer();
  }

  /**
   * Returns null when no delegate is set, the reference is empty, or the delegate does not
   * implement CustomerDelegate.
   */
  public CustomerDelegate getCustomerDelegate() {
    return this.delegate != null && this.delegate.get() instanceof CustomerDelegate ?
        (CustomerDelegate) this.delegate.get() : null;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The lookup popup is closed on pause so it does not linger over the next screen.
    customerEditText.dismissLookupPopup();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The toolbar is rebuilt on each resume, since the host toolbar is shared between screens.
    getDelegate3().createImageButton(true, false);
    getDelegate3().setTitleText(getString(R.string.StoreCredit));
    getDelegate3().createTextButton(true, getString(R.string.Next),
        (View v) -> {
          onNextClicked(v);
        }
    );
  }

  private void onNextClicked(View v) {
    // Passes whatever customer is held, which is null if none has been selected or the lookup was
    // cleared.
    getCustomerDelegate().onStoreCreditCustomerSelected(customer);
  }


  @Override
  public void onAddNewCustomer() {
    hideKeyboard();
    // This fragment is passed as the dialog's result listener, so a save comes back through
    // onResult.
    EditCustomerCompactDialog dialog = EditCustomerCompactDialog.newInstance(null, UiEnums.ThemeMode.Light, this);
    dialog.show(getActivity().getSupportFragmentManager(), EditCustomerCompactDialog.class.getSimpleName());
  }

  @Override
  public void onLookupCleared() {
    customer = null;
  }

  @Override
  public void onCustomerSelected(Customer customer) {
    hideKeyboard();
    this.customer = customer;
  }

  @Override
  public void onSearchTextChanged(String newText) {

  }

  @Override
  public void onResult(Customer customer, CustomerEditDialog.SaveResult saveResult) {
    // Only Saved and Updated adopt the customer. They fill the lookup field with the full name and
    // skip the Next step. Any other result leaves the current selection as it was.
    switch (saveResult) {
      case EditCustomerResult_Saved:
      case EditCustomerResult_Updated:
        this.customer = customer;
        customerEditText.setText(this.customer.getFullName());
        getCustomerDelegate().onStoreCreditCustomerSelected(this.customer);
        break;
      default:
        break;
    }
  }
}

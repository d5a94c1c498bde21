/*
 * Shows the customer list with search, barcode lookup and an edit dialog. Each resume, refresh,
 * cancelled search and saved or updated edit reloads the first page of customers, while typed
 * searches and scanned barcodes run a text search instead. Both callbacks fill the one customers
 * list the adapter was built on, changing its contents in place and then notifying the adapter.
 * Each request turns the loading state on, and each callback path turns it off. Tapping a row
 * opens the edit dialog for that customer, and the add button opens it with no customer.
 */
package com.talnorio.androidclient.ui.customer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.customer.CustomerSearchDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.FlavorActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppException;
import unnamed.CustomerApi;
import unnamed.CustomerEditDialog;
import unnamed.CustomerListResponse;
import unnamed.CustomerSearchResponse;
import unnamed.ItemListener;
import unnamed.Logger;
import unnamed.CallbackType;
import unnamed.ThemeResources;
import unnamed.ThreadUtil;
import unnamed.ViewUtil;
import unnamed.WrappedException;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomersActivity extends FlavorActivity implements CustomerEditDialog.ResultListener, ItemListener {

    @BindView(R.id.customers_tool_layout)
    LinearLayout toolLayout;

    @BindView(R.id.customers_search_layout)
    RelativeLayout searchLayout;

    @BindView(R.id.customers_searchview)
    SearchView searchView;

    @BindView(R.id.customers_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.customers_searchcancel_button)
    TextView searchCancelButton;

    @BindView(R.id.customers_search_barcode_button)
    AppCompatImageButton barcodeScannerButton;

    private CustomerItemAdapter customerAdapter;
    /**
     * The same list instance is handed to CustomerItemAdapter, so it is cleared and refilled,
     * never reassigned.
     */
    private List<Customer> customers;

    /**
     * Handles the first page of all customers; an HTTP error or empty body goes to onFailure,
     * which logs and ends loading.
     */
    private final Callback<CustomerListResponse> customersCallback = new Callback<CustomerListResponse>() {
        @Override
        public void onResponse(Call<CustomerListResponse> request, Response<CustomerListResponse> response) {
            ThreadUtil.runInBackground(() -> handleCustomersResult(response, request));
        }

        private void handleCustomersResult(Response<CustomerListResponse> response, Call<CustomerListResponse> request) {
            setLoading(false);

            if (!response.isSuccessful()) {
                // An unsuccessful HTTP status is treated like a network failure, so onFailure logs
                // it and sets loading off again.
                onFailure(request, new AppException());
                return;
            }

            CustomerListResponse result = response.body();
            if (result == null) {
                onFailure(request, new AppException());
                return;
            }

            // The list and adapter are reset before the status is checked, so a non-OK status
            // leaves the list empty rather than showing the previous page.
            customers.clear();
            customerAdapter.reset();

            if (result.isResponseOK()) {
                customers.addAll(result.getCustomers());
            } else {
                int code = result.getResponseCode().getStatusCode();
                // status 3016 gets no alert; the list just stays empty
                if (code != 3016) {
                    result.showAlert();
                }
            }

            // Notified on both the OK and the error path so the rows match the cleared or refilled
            // list.
            customerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Call<CustomerListResponse> call, Throwable t) {
            Logger.warn(t.toString());
            setLoading(false);
        }
    };

    /**
     * Handles a text or barcode search; unlike the full load, the current list is replaced only on
     * an OK status and left as it was otherwise.
     */
    private final Callback<CustomerSearchResponse> searchCallback = new Callback<CustomerSearchResponse>() {
        @Override
        public void onResponse(Call<CustomerSearchResponse> request, Response<CustomerSearchResponse> response) {
            ThreadUtil.runInBackground(() -> handleSearchResult(response, request));
        }

        private void handleSearchResult(Response<CustomerSearchResponse> response, Call<CustomerSearchResponse> request) {
            setLoading(false);

            if (!response.isSuccessful()) {
                onFailure(request, new AppException());
                return;
            }

            CustomerSearchResponse result = response.body();
            if (result == null) {
                onFailure(request, new AppException());
                return;
            }

            if (result.isResponseOK()) {
                customers.clear();
                List<CustomerSearchDetails> detailsList = result.getCustomers();
                // Each search result wraps a customer; only that customer is kept, in the order
                // returned.
                for (CustomerSearchDetails details : detailsList) {
                    customers.add(details.getCustomer());
                }
                customerAdapter.notifyDataSetChanged();
            } else {
                result.showAlert();
            }
        }

        @Override
        public void onFailure(Call<CustomerSearchResponse> call, Throwable t) {
            Logger.warn(t.toString());
            setLoading(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customers_activity);
        // Binding must come before the setup calls, which use the bound views.
        ButterKnife.bind(this);

        setupSearchView();
        setupRecyclerView();
        setupBarcodeScanner();
    }

    private void setupBarcodeScanner() {
        // When the terminal feature's config is disabled the scan button is removed from the
        // layout and gets no listener.
        if(!talnorio.getInstance().getTerminalFeature().getConfig().isEnabled()) {
            barcodeScannerButton.setVisibility(View.GONE);
            return;
        }

        barcodeScannerButton.setOnClickListener((View view) -> startBarcodeScan(view));
    }

    private void startBarcodeScan(View view) {
        // The activity implements ItemListener, whose clearFilter searches by a barcode and whose
        // removeItem reports a code error.
        talnorio.getInstance().getTerminalFeature().getConfig().createFragment(this, this, CallbackType.Context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the activity resets the list to the first
        // page and drops any search results.
        loadCustomers();
    }

    private void setupRecyclerView() {
        customers = new ArrayList<>();
        // The cast holds because customers was just created as an ArrayList.
        customerAdapter = new CustomerItemAdapter((ArrayList<Customer>) customers, (view, position) -> onCustomerClicked(view, position));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(customerAdapter);
    }

    private void onCustomerClicked(View view, int position) {
        Customer customer = customers.get(position);
        showEditDialog(customer);
    }

    private void setupSearchView() {
        searchView.setIconifiedByDefault(false);

        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(ThemeResources.getTalnorioLightText());
        editText.setHintTextColor(ThemeResources.getTalnorioDarkPlaceholder());

        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.shape);

        editText.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event) -> onSearchEditorAction(editText, textView, actionId, event));
        editText.setOnFocusChangeListener((View view, boolean hasFocus) -> onSearchFocusChanged(editText, view, hasFocus));
    }

    private boolean onSearchEditorAction(EditText editText, TextView textView, int actionId, KeyEvent event) {
        // Only the Done action searches, after hiding the keyboard; returning false leaves the
        // event unconsumed so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchCustomers(editText.getText().toString());
        }
        return false;
    }

    private void onSearchFocusChanged(EditText editText, View view, boolean hasFocus) {
        // On focus the cancel button appears and the hint is cleared; on losing focus the hint
        // comes back only if nothing was typed.
        if (hasFocus) {
            searchCancelButton.setVisibility(View.VISIBLE);
            editText.setHint("");
        } else if(editText.getText().length() == 0) {
            editText.setHint(getString(R.string.SearchForACustomer));
        }
    }

    private void loadCustomers() {
        setLoading(true);
        // Always the first page, with PAGE_SIZE as the page size; no later pages are requested
        // here.
        final int offset = 0;
        CustomerApi.getAllCustomers(CustomerItemAdapter.PAGE_SIZE, offset, customersCallback);
    }

    private void searchCustomers(String searchText) {
        setLoading(true);
        CustomerApi.searchCustomers(searchText, searchCallback);
    }

    /**
     * onClickAdd passes null to open the dialog with no customer.
     */
    private void showEditDialog(Customer customer) {
        hideSoftKeyboard();

        EditCustomerDialog dialog = new EditCustomerDialog();
        dialog.setCustomer(customer);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), EditCustomerDialog.class.getSimpleName());
    }

    @Override
    public void onResult(Customer customer, CustomerEditDialog.SaveResult result) {
        // Saved or updated results reload the first page, a deletion is removed locally without a
        // request, and any other result changes nothing.
        switch (result) {
            case EditCustomerResult_Saved:
            case EditCustomerResult_Updated:
                loadCustomers();
                break;

            case EditCustomerResult_Deleted:
                // Matches are collected first and removed after the loop, since removing from
                // customers while iterating it would throw ConcurrentModificationException; every
                // entry with the deleted id goes, duplicates included.
                List<Customer> removeCustomers = new ArrayList<>();
                for(Customer existingCustomer : customers) {
                    if(customer.getCustomerId().equals(existingCustomer.getCustomerId())) {
                        removeCustomers.add(existingCustomer);
                    }
                }
                customers.removeAll(removeCustomers);
                customerAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * setFilter and addItem belong to ItemListener but do nothing here.
     */
    @Override
    public void setFilter(String barcode) {}

    @Override
    public void addItem(WrappedException itemDetails) {}

    @Override
    public void removeItem(WrappedException itemDetails) {
        // A failed code is logged and reported to the user with a snackbar.
        Logger.warn(itemDetails.toString());
        ViewUtil.showSnackbar(this, R.string.customer_activity_code_error);
    }

    @Override
    public void clearFilter(String barcode) {
        // A barcode runs the same search as typed text.
        searchCustomers(barcode);
    }

    @OnClick(R.id.customer_back_layout)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.customer_activity_search_button)
    void onClickSearch() {
        // Swaps the tool bar for the search bar and opens the keyboard on it.
        toolLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        showKeyboard(searchView);
    }

    @OnClick(R.id.customer_search_cancel)
    void onClickSearchCancel() {
        toolLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        // Clears the query without submitting it, then reloads the full first page.
        searchView.setQuery("", false);
        loadCustomers();
    }

    @OnClick(R.id.customer_activity_add_button)
    void onClickAdd() {
        showEditDialog(null);
    }

    @OnClick(R.id.customer_activity_refresh_button)
    void onClickRefresh() {
        loadCustomers();
    }
}

/*
 * Builds and drives the customer lookup popup. The constructor inflates the view and wires the
 * list adapter and action button, and typing flows through onSearchTextChanged. Once the text
 * reaches two characters, one server request fetches customers for its first two characters and
 * keeps the reply in allResults. Later keystrokes that keep that prefix are filtered locally with
 * no new request. The searching and fetchingRemote flags, read by CustomerLookupAdapter, pick the
 * status row text. A listener must be set before the action button or a row is tapped, since both
 * call it directly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.customer.CustomerSearchDetails;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerLookupPopup {

    public enum LookUpAction {
        LookUpAction_AddNew,
        LookUpAction_SecondarySearch,
        LookUpAction_Loyalty
    }

    public void setListener(CustomerLookupListener listener) {
        this.listener = listener;
    }

    public interface CustomerLookupListener {
        void onLookUpAction(LookUpAction action);

        void onCustomerSelected(Customer customer);
    }

    private final View contentView;
    private final RecyclerView recyclerView;
    private final TextViewButton btnAction;

    /**
     * allResults holds the last server reply for the current prefix; filteredResults is the sorted
     * subset handed to the adapter by reference.
     */
    private ArrayList<CustomerSearchDetails> allResults, filteredResults;
    private String searchText;
    private boolean searching;
    private boolean fetchingRemote;
    private LookUpAction defaultAction;
    private boolean searchEnabled;
    private CustomerLookupListener listener;

    public View getContentView() {
        return contentView;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isFetchingRemote() {
        return fetchingRemote;
    }

    /**
     * Turns a null text into an empty one so callers such as the adapter can call length() without
     * a null check.
     */
    public String getSearchText() {
        if (searchText == null) {
            searchText = "";
        }
        return searchText;
    }

    public CustomerLookupPopup(Context context) {
        // Inflated without a parent; callers get it through getContentView and host it themselves.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_customer_lookup, null);
        recyclerView = contentView.findViewById(R.id.customer_lookup_recycler_view);
        btnAction = contentView.findViewById(R.id.customer_lookup_add_customer);
        btnAction.setOnClickListener(this::onActionClicked);

        CustomerLookupAdapter adapter = new CustomerLookupAdapter();
        adapter.setLookupPopup(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        searching = false;
        fetchingRemote = false;
        defaultAction = LookUpAction.LookUpAction_AddNew;
        searchEnabled = true;
    }

    private void onActionClicked(View v) {
        tappedAction();
    }

    /**
     * Skipped while the 75 ms searching window is open; runDelayedSearch clears the flag and calls
     * this again.
     */
    private void refreshList() {
        if (!searching) {
            CustomerLookupAdapter adapter = (CustomerLookupAdapter) recyclerView.getAdapter();
            ThreadUtil.runInBackground(() -> {
                updateAdapter(adapter);
            });
        }
    }

    private void updateAdapter(CustomerLookupAdapter adapter) {
        adapter.setResults(filteredResults);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first two characters of the stored text, or an empty string when the text is
     * shorter; for example, "jon" gives "jo".
     */
    private String getSearchPrefix() {
        String searchPrefix = "";
        if (searchText == null) {
            searchText = "";
        }
        if (searchText.length() >= 2) {
            searchPrefix = searchText.substring(0, 2);
        }

        return searchPrefix;
    }

    public void onSearchTextChanged(String searchText) {
        if (searchText.length() < 2) {
            clearSearch();
            return;
        }

        // getSearchPrefix still reads the previous text here, so a new text that no longer
        // contains the old prefix drops the cached results. Going from "jon" to "jona" keeps them,
        // while "max" after "jon" clears them and falls through to a new fetch.
        if (!searchText.contains(getSearchPrefix())) {
            clearSearch();
        }

        this.searchText = searchText;
        // Cached results with no pending window mean a purely local filter.
        if (allResults != null && !searching) {
            filterResults();
        } else {
            // Stay in the searching state for 75 ms, then refresh the list;
            // the remote search starts right away.
            if (searchText.length() >= 2 && searchEnabled) {
                ThreadUtil.runDelayed(() -> {
                    runDelayedSearch();
                }, 75, TimeUnit.MILLISECONDS);
                searching = true;
                fetchRemoteResults();
            }
        }
    }

    private void runDelayedSearch() {
        searching = false;
        refreshList();
    }

    private void fetchRemoteResults() {

        // Only one request runs at a time; a text change during it is caught by the prefix check
        // in onResponse.
        if (!fetchingRemote && searchText.length() >= 2) {
            fetchingRemote = true;
            // Makes sure the adapter gets a list, not null, on the refresh below.
            if (filteredResults == null) {
                filteredResults = new ArrayList<>();
            }
            refreshList();
            final String requestPrefix = getSearchPrefix();
            CustomerApi.searchCustomers(requestPrefix, new Callback<CustomerSearchResponse>() {

                @Override
                public void onResponse(Call<CustomerSearchResponse> call, Response<CustomerSearchResponse> response) {
                    fetchingRemote = false;
                    // Compares the prefix captured at request time with the current one. If the
                    // user moved to another prefix, this reply is dropped and a new fetch starts,
                    // which does nothing if the text is now under two characters.
                    if (!requestPrefix.equals(getSearchPrefix())) {
                        fetchRemoteResults();
                        return;
                    }
                    if (response.isSuccessful()) {
                        CustomerSearchResponse searchResponse = response.body();
                        allResults = searchResponse.getCustomers();
                        if (allResults == null) {
                            allResults = new ArrayList<>();
                        }
                        ThreadUtil.runInBackground(() -> {
                            applyResults();
                        });
                    }
                }

                private void applyResults() {
                    filterResults();
                }

                @Override
                public void onFailure(Call<CustomerSearchResponse> call, Throwable t) {
                    // Only the flag is reset and the list keeps what it showed; an unsuccessful
                    // HTTP response in onResponse likewise applies nothing.
                    fetchingRemote = false;

                }
            });
        }
    }

    public void clearSearch() {
        searchText = "";
        allResults = null;
        // Cleared in place because the adapter holds this same list.
        if (filteredResults != null) {
            filteredResults.clear();
        }
        searching = false;
        refreshList();
    }

    private void filterResults() {
        // Starts from a copy so allResults stays intact for later keystrokes with the same prefix.
        filteredResults = new ArrayList<>(allResults);
        if (searchText.length() > 0) {
            ArrayList<CustomerSearchDetails> matches = new ArrayList<>();
            String numbersOnly = NumberFormatter.digitsOnly(searchText);
            // Text that yields digits is matched against the value and its numbers-only form;
            // other text is matched case-insensitively against the value or the full name.
            if (numbersOnly.length() > 0) {
                for (CustomerSearchDetails customerSearchDetails : filteredResults) {
                    if (customerSearchDetails.getValue().contains(numbersOnly) || customerSearchDetails.getNumbersOnlyValue().contains((numbersOnly))) {
                        matches.add(customerSearchDetails);
                    }
                }
            } else {
                for (CustomerSearchDetails searchDetails : filteredResults) {
                    if (searchDetails.getValue().toUpperCase().contains(searchText.toUpperCase()) || searchDetails.getCustomer().getFullName().toUpperCase().contains(searchText.toUpperCase())) {
                        matches.add(searchDetails);
                    }
                }
            }
            filteredResults = matches;
            Collections.sort(filteredResults, (searchDetails1, searchDetails2) -> compareDetails(searchDetails1, searchDetails2));
        }
        refreshList();
    }

    /**
     * Orders by value alphabetically, ignoring case. Ties are broken by where the search text
     * first occurs in value, numbers-only value, first name, last name, phone and email, in that
     * order. indexOf is case-sensitive and returns -1 when the text is absent, so an entry lacking
     * it sorts ahead of one containing it.
     */
    private int compareDetails(CustomerSearchDetails details1, CustomerSearchDetails details2) {
        int compare = details1.getValue().compareToIgnoreCase(details2.getValue());
        if (compare == 0) {
            compare = Integer.compare(details1.getValue().indexOf(searchText), details2.getValue().indexOf(searchText));
        }
        if (compare == 0) {
            compare = Integer.compare(details1.getNumbersOnlyValue().indexOf(searchText), details2.getNumbersOnlyValue().indexOf(searchText));
        }
        if (compare == 0) {
            compare = Integer.compare(details1.getCustomer().getFirstName().indexOf(searchText), details2.getCustomer().getFirstName().indexOf(searchText));
        }
        if (compare == 0) {
            compare = Integer.compare(details1.getCustomer().getLastName().indexOf(searchText), details2.getCustomer().getLastName().indexOf(searchText));
        }
        if (compare == 0) {
            compare = Integer.compare(details1.getCustomer().getPhone().indexOf(searchText), details2.getCustomer().getPhone().indexOf(searchText));
        }
        if (compare == 0) {
            compare = Integer.compare(details1.getCustomer().getEmail().indexOf(searchText), details2.getCustomer().getEmail().indexOf(searchText));
        }

        return compare;
    }

    private void tappedAction() {
        listener.onLookUpAction(defaultAction);
    }

    public void notifyCustomerSelected(Customer customer) {
        listener.onCustomerSelected(customer);
    }
}

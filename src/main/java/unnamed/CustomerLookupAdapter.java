/*
 * Feeds the customer lookup popup's list. With results, it shows one row per customer with a name
 * and a phone-or-email line. Without results, it shows a single status row whose text comes from
 * the popup's search flags and text length. setLookupPopup must be called before an empty list is
 * bound, since the status row reads the popup. Tapping a result row reads the position stored in
 * the row's tag and hands that customer back to the popup.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.CustomerSearchDetails;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CustomerLookupAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private CustomerLookupPopup lookupPopup;
    private List<CustomerSearchDetails> results;

    public CustomerLookupAdapter() {
        results = new ArrayList<>();
    }

    public void setLookupPopup(CustomerLookupPopup lookupPopup) {
        this.lookupPopup = lookupPopup;
    }

    /**
     * Stores the list by reference; CustomerLookupPopup.clearSearch empties its own list in place,
     * which also empties what this adapter shows.
     */
    public void setResults(List<CustomerSearchDetails> results) {
        this.results = results;
    }

    @Override
    public int getItemCount() {
        // Always reports at least one row so the status row has a slot: null or 0 results gives 1,
        // and 3 results gives 3.
        if (results == null) {
            return 1;
        }

        return Math.max(results.size(), 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CustomerLookupViewHolder customerViewHolder = (CustomerLookupViewHolder) holder;
        if (results != null && results.size() > 0) {
            CustomerSearchDetails searchDetails = results.get(position);
            String details = "";
            // Phone wins over email; with both empty the details line is blank.
            if (searchDetails.getCustomer().getPhone().length() > 0) {
                details = searchDetails.getCustomer().getPhone();
            } else if (searchDetails.getCustomer().getEmail().length() > 0) {
                details = searchDetails.getCustomer().getEmail();
            }
            customerViewHolder.customerText.setText(searchDetails.getCustomer().getFullName());
            // Restores the layout's original color, since a recycled holder may still carry a
            // status row's tint.
            customerViewHolder.customerText.setTextColor(customerViewHolder.defaultCustomerTextColors);
            customerViewHolder.detailsText.setText(details);
            // onClick reads this tag to find the customer.
            customerViewHolder.itemView.setTag(position);
        } else {
            if (!lookupPopup.isSearchEnabled()) {
                if (lookupPopup.isFetchingRemote()) {
                    customerViewHolder.customerText.setText(R.string.Searching);
                } else {
                    if (CollectionUtils.isEmpty(results)) {
                        customerViewHolder.customerText.setText(R.string.Search);
                        // Two characters is the same minimum the popup needs before it searches.
                        // The prompt turns to the theme's accent color once a search is possible
                        // and stays placeholder-colored below that.
                        if (lookupPopup.getSearchText().length() >= 2) {
                            customerViewHolder.customerText.setTextColor(ThemeResources.getTalnorioBlue());
                        } else {
                            customerViewHolder.customerText.setTextColor(talnorio.getInstance().getResources().getColor(R.color.talnorioDarkPlaceholder));
                        }
                    } else {
                        customerViewHolder.customerText.setText(R.string.NoResultsFound);
                    }
                }
            } else {
                // While search is enabled, fewer than two characters asks for more typing. A
                // pending fetch or the 75 ms searching window shows Searching, and anything else
                // means no matches.
                if (lookupPopup.getSearchText().length() < 2) {
                    customerViewHolder.customerText.setText(R.string.StartTypingToSearch);
                } else if (lookupPopup.isFetchingRemote() || lookupPopup.isSearching()) {
                    customerViewHolder.customerText.setText(R.string.Searching);
                } else {
                    customerViewHolder.customerText.setText(R.string.NoResultsFound);
                }
            }
            customerViewHolder.detailsText.setText("");
        }
    }

    //  called when recyclerview needs a new viewholder of the desired type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popup_customer_lookup_row, parent, false);

        CustomerLookupViewHolder vh = new CustomerLookupViewHolder(itemView);
        itemView.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onClick(View view) {
        // Ignores taps on the status row, which has no result behind it.
        if (CollectionUtils.isEmpty(results)) {
            return;
        }
        int position = (int) view.getTag();
        CustomerSearchDetails detail = results.get(position);
        if (detail != null) {
            lookupPopup.notifyCustomerSelected(detail.getCustomer());
        }
    }

    public class CustomerLookupViewHolder extends RecyclerView.ViewHolder {
        public TextView customerText, detailsText;
        private final ColorStateList defaultCustomerTextColors;

        public CustomerLookupViewHolder(View itemView) {
            super(itemView);
            customerText = itemView.findViewById(R.id.customer_lookup_row_customer);
            // Captured once at creation so onBindViewHolder can undo any color set on a status
            // row.
            defaultCustomerTextColors = customerText.getTextColors();
            detailsText = itemView.findViewById(R.id.customer_lookup_row_details);
        }
    }
}

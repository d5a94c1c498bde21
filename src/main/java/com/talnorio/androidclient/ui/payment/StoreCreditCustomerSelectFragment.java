/*
 * Groups the checkout's store credits by customer and shows one row per distinct customer in a
 * selectable list. When a row is chosen, it hands that customer and their credits that have a
 * non-empty bar code to the checkout listener. onViewCreated builds the customer rows and the
 * customerCredits map in one pass. onSelectionChanged reads the map back with the same key rule,
 * so a selection can only be handled after the view has been created.
 */
package com.talnorio.androidclient.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.ui.common.selector.SelectableCustomerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.CheckoutFragment;
import unnamed.SelectableAdapter;

/**
 * List of Customers from StoreCredit list
 */
public class StoreCreditCustomerSelectFragment extends CheckoutFragment
        implements SelectableAdapter.SelectionListener {

    @BindView(R.id.store_credit_customer_select_recycler_view)
    RecyclerView recyclerView;

    private SelectableAdapter adapter;
    /**
     * Maps a customer id to that customer's credits, with 0 as the key for credits that have no
     * customer; filled in onViewCreated and read in onSelectionChanged.
     */
    private HashMap<Long, ArrayList<StoreCredit>> customerCredits;

    public StoreCreditCustomerSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.store_credit_customer_select_fragment, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList customers = new ArrayList();
        this.customerCredits = new HashMap<>();

        // A null list from the checkout data is treated as empty, which gives an adapter with no
        // rows.
        ArrayList<StoreCredit> storeCredits = getCheckoutData().getStoreCredits();
        if(storeCredits == null) {
            storeCredits = new ArrayList<>();
        }
        for(StoreCredit credit : storeCredits) {
            Customer customer = credit.getCustomer();
            // A credit with no customer is keyed as 0, so it shares a bucket with any customer
            // whose id is 0.
            long customerId = customer != null ? customer.getCustomerId() : 0;
            // Only the first credit for each id adds a row, so rows keep first-seen order: credits
            // for customers 7, 9, 7 give rows [7, 9] and the map {7: [first, third], 9: [second]}.
            if(!customerCredits.containsKey(customerId)) {
                customerCredits.put(customerId, new ArrayList<>());
                customers.add(customer);
            }
            customerCredits.get(customerId).add(credit);
        }

        // The adapter gets the customer rows, an empty starting selection list and this fragment
        // as its selection listener.
        adapter = new SelectableAdapter(
                SelectableCustomerViewHolder.getLayoutId(),
                SelectableCustomerViewHolder.class,
                customers, new ArrayList(), 1, 1,
                false, this
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the host's buttons through the listener, passing the same arguments as
        // the other checkout fragments in this package.
        getListener().createImageButton(true, false);
        getListener().createTextButton(false, null, null);
    }

    @Override
    public void onSelectionChanged(ArrayList selection) {
        Customer customer = (Customer) selection.get(0);
        // Uses the same rule as the grouping loop (null customer gives 0), so the lookup finds the
        // bucket built for that row.
        long customerId = customer != null ? customer.getCustomerId() : 0;
        ArrayList<StoreCredit> credits = new ArrayList<>();
        for(StoreCredit credit : customerCredits.get(customerId)) {
            // Credits with an empty bar code are dropped; if none are left, the listener still
            // gets the customer with an empty list.
            if(credit.getBarCode().length() > 0) {
                credits.add(credit);
            }
        }
        getListener().onCustomerSelected(customer, credits);
    }

    /**
     * Deselection and menu options need no handling here; only a new selection triggers the
     * listener.
     */
    @Override
    public void onItemDeselected(Object item, int selectedCount) { }

    @Override
    public void optionSelected(Object item, int menuId) { }
}

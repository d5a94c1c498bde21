/*
 * Feeds a RecyclerView of customers from a caller-owned list and fetches more customers through
 * CustomerApi, PAGE_SIZE at a time, as the user scrolls near the end. onBindViewHolder triggers
 * loadNextPage, which checks the loading and hasMore flags and advances the offset. The shared
 * callback clears loading, appends successful pages and notifies the inserted range. It stops
 * paging on response code 3016 and rolls the offset back on a network failure. reset restores the
 * paging state but leaves the list itself untouched.
 */
package com.talnorio.androidclient.ui.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;

import java.util.List;

import unnamed.CustomerApi;
import unnamed.CustomerListResponse;
import unnamed.ItemClickListener2;
import unnamed.ThreadUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerItemAdapter
        extends RecyclerView.Adapter<CustomerItemAdapter.ViewHolder>{
    public static final Integer PAGE_SIZE = 50;

    private final ItemClickListener2 listener;
    /**
     * Shared with the caller; pages are appended to it in place.
     */
    private final List<Customer> customers;

    /**
     * Set while a request is in flight, so further binds do not send duplicate requests.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Offset of the most recently requested page. After reset, the first request asks for offset
     * 50.
     */
    private Integer offset = 0;

    CustomerItemAdapter(List<Customer> customers, ItemClickListener2 listener) {
        this.customers = customers;
        this.listener = listener;
    }

    private final Callback<CustomerListResponse> responseCallback = new Callback<CustomerListResponse>() {
        @Override
        public void onResponse(Call<CustomerListResponse> call, Response<CustomerListResponse> response) {
            // Cleared on any response, whether or not a page was added.
            loading = false;
            if(response.isSuccessful()) {
                CustomerListResponse listResponse = response.body();
                if(listResponse.isResponseOK()) {
                    // The page is appended on the main thread, where the list is read.
                    ThreadUtil.runInBackground(() -> appendPage(listResponse));
                } else {
                    // 3016: no more customers to load
                    if(listResponse.getResponseCode().getStatusCode().intValue() == 3016) {
                        hasMore = false;
                    }
                }
            }
        }

        private void appendPage(CustomerListResponse listResponse) {
            // The insert range starts at the old size. With 50 rows and 50 new customers,
            // positions 50 to 99 are announced.
            int startOffset = customers.size();
            customers.addAll(listResponse.getCustomers());
            notifyItemRangeInserted(startOffset, listResponse.getCustomers().size());
        }

        @Override
        public void onFailure(Call<CustomerListResponse> call, Throwable t) {
            // Undoes the increment made in loadNextPage, so the same page is requested again next
            // time.
            offset -= PAGE_SIZE;
            loading = false;
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_view_holder, parent, false), listener);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(customers.get(position));

        // If we get near the end of the adapter, then call to load more
        if(position >= customers.size() - 1 - 5) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if(loading || !hasMore)
            return;
        loading = true;
        // The offset moves by PAGE_SIZE each time a request is sent and is moved back on
        // failure.
        offset += PAGE_SIZE;
        CustomerApi.getAllCustomers(PAGE_SIZE, offset, responseCallback);
    }

    public void reset() {
        // Only the flags and offset are reset; the list is not cleared and the adapter is not
        // notified.
        loading = false;
        hasMore = true;
        offset = 0;
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_customer_first_name_text) TextView firstName;
        @BindView(R.id.item_customer_last_name_text) TextView lastName;
        @BindView(R.id.item_customer_phone_text) TextView phone;
        @BindView(R.id.item_customer_email_text) TextView email;

        private final ItemClickListener2 listener;

        public ViewHolder(View itemView, ItemClickListener2 listener) {
            super(itemView);
            // Binding must happen before bind is called, since bind fills the four text fields.
            ButterKnife.bind(this, itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        void bind(Customer customer) {
            lastName.setText(customer.getLastName());
            firstName.setText(customer.getFirstName());
            phone.setText(customer.getPhoneNumber());
            email.setText(customer.getEmail());
        }

        @Override
        public void onClick(View v) {
            // Reports the clicked row's current adapter position to the listener passed in at
            // construction.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}

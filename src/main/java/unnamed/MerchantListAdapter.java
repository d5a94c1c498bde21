/*
 * RecyclerView adapter that shows one row per merchant, using only that merchant's first store for
 * the business name and address. The caller's list is stored, not copied, so its size is the item
 * count. Each holder remembers the position it was last bound to and passes it to the
 * ItemClickListener when its row is tapped.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.Address;
import com.talnorio.androidclient.model.merchant.MerchantDetails;
import com.talnorio.androidclient.model.merchant.Store;

import java.util.ArrayList;

/**
 * Holds a list of the Merchant Stores
 */
public class MerchantListAdapter extends RecyclerView.Adapter {

    private final ArrayList<MerchantDetails> merchants;
    private final ItemClickListener clickListener;

    public MerchantListAdapter(ArrayList<MerchantDetails> merchants, ItemClickListener clickListener) {
        this.merchants = merchants;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMerchantHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns MerchantStoreHolder instances.
        bindMerchant((MerchantStoreHolder) holder, position);
    }

    public MerchantStoreHolder createMerchantHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_store_item, parent, false);
        return new MerchantStoreHolder(view);
    }

    public void bindMerchant(MerchantStoreHolder holder, int position) {
        // Each merchant needs at least one store for get(0); any further stores are ignored.
        Store store = merchants.get(position).getStores().get(0);
        holder.bind(store.getBusinessName(), store.getAddress(), position);
    }

    class MerchantStoreHolder extends RecyclerView.ViewHolder {

        // region Views
        final TextView nameView;
        final TextView addressView;
        /**
         * Stays -1 until bind runs; a click reports the position that was last bound.
         */
        int position = -1;
        // endregion Views

        MerchantStoreHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.merchant_store_item_name_text_view);
            addressView = view.findViewById(R.id.merchant_store_item_address_text_view);
            // As an inner class, the holder reaches the adapter's clickListener, so one listener
            // serves every row.
            view.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View v) {
            clickListener.onItemClick(position);
        }

        void bind(String name, Address address, int position) {
            nameView.setText(name);

            String addressText = "";
            int addressLines = 1;
            if (address != null) {
                String addr1 = "";
                if (address.getAddress1() != null) {
                    addr1 = address.getAddress1().trim();
                }
                String addr2 = "";
                if (address.getAddress2() != null) {
                    addr2 = address.getAddress2().trim();
                }

                // The second line only shows after a non-empty first line: " 12 Main St " and
                // "Suite 4" give "12 Main St", a line break and "Suite 4" on two lines, while an
                // empty first line drops "Suite 4" too.
                if (addr1.length() > 0) {
                    if (addr2.length() > 0) {
                        addressText = addr1 + "\n" + addr2;
                        addressLines = 2;
                    } else {
                        addressText = addr1;
                    }
                }
            }

            // The line count follows the text, one line or two when both address lines are
            // present, so the row height matches what is shown.
            addressView.setLines(addressLines);
            addressView.setText(addressText);
            this.position = position;
        }
    }

}

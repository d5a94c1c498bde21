/*
 * Shows a product's bundle constituents that are not marked deleted, one BundleItemViewHolder row
 * each. The adapter's list is a filtered copy made by loadBundleItems. A swipe button from
 * getListener deletes a row: it flags the shared BundleItem as deleted, removes it from the copy
 * and notifies the removal. The click, event and compatibility callbacks do nothing or return
 * fixed values.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.BundleItem;
import com.talnorio.androidclient.model.menu.Product;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class EditBundleAdapter extends RecyclerView.Adapter<BundleItemViewHolder> implements ItemClickListener, ProcessCallback
{
    private final Context context;
    private final Product product;

    /**
     * This holds the adapter's own list, so removals here leave the product's constituent list
     * unchanged.
     */
    private ArrayList<BundleItem> bundleItems = null;

    @Override
    public void onBindViewHolder(BundleItemViewHolder holder, int position)
    {
        bindBundleItem(holder, position);
    }

    @Override
    public BundleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createBundleViewHolder(parent, viewType);
    }

    EditBundleAdapter(Context context, Product product)
    {
        this.context = context;
        this.product = product;

        loadBundleItems();
    }

    public void loadBundleItems()
    {
        // The product's list is copied first, so CollectionUtils.filter, which removes
        // non-matching items in place, does not shrink the product's own list.
        bundleItems = new ArrayList<>(product.getBundleConstituents());

        CollectionUtils.filter(bundleItems, item -> isNotDeleted(item));

        // The full refresh is handed to ThreadUtil.runInBackground instead of being called
        // directly.
        ThreadUtil.runInBackground(this::notifyDataSetChanged);
    }

    private static boolean isNotDeleted(BundleItem bundleItem)
    {
        return !bundleItem.isDeleted();
    }

    @Override
    public int getItemCount() {
        return bundleItems.size();
    }

    public BundleItemViewHolder createBundleViewHolder(ViewGroup parent, int position)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_bundle_data_view,
                parent,
                false);

        return new BundleItemViewHolder(view);
    }

    public void bindBundleItem(BundleItemViewHolder holder, int bundleItemOffset)
    {
        BundleItem bundleItem = bundleItems.get(bundleItemOffset);
        holder.bind(bundleItem);
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public boolean onEvent(int event, Object data) {
        return true;
    }

    @Override
    public void setBusy(boolean busy) {

    }

    @Override
    public String getErrorMessage(int reference) {
        // The same Delete label is returned for every reference.
        return context.getString(R.string.Delete);
    }

    @Override
    public boolean isCompatible(int reference, int subReference) {
        return false;
    }

    @Override
    public SwipeActionCallback.ButtonClickListener getListener() {
        return this::onDeleteItem;
    }

    private void onDeleteItem(int buttonId, int dataIndex, Object data)
    {
        // The item object is shared with the product, so setting the deleted flag marks it on the
        // product as well, and a later loadBundleItems filters it out.
        BundleItem item = bundleItems.get(dataIndex);
        item.setDeleted(true);

        // The item is removed by identity; dataIndex must be a current row position, or get throws
        // first.
        bundleItems.remove(item);

        ThreadUtil.runInBackground(() -> notifyItemRemovedAt(dataIndex));
    }

    private void notifyItemRemovedAt(int index)
    {
        notifyItemRemoved(index);
    }
}

/*
 * Binds one bundle-item row: it shows the name of the product or tag the item points to, and an
 * editable quantity whose changes are written straight back into the BundleItem. The quantity cap
 * is set once when the holder is created, while the name, the starting amount and the change
 * listener are set again on every bind.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.BundleItem
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.keyboard.DecimalEditText
import com.talnorio.androidclient.R.id as Id
import java.math.BigDecimal

class BundleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<DecimalEditText>(Id.edit_bundle_item_quantity).setMaxAmount(million())
    }

    fun bind(bundleItem: BundleItem) {
        itemView.findViewById<TextView>(Id.edit_bundle_item_name).text = resolveItemName(bundleItem)

        val quantityEditText = itemView.findViewById<DecimalEditText>(Id.edit_bundle_item_quantity)
        // A null quantity is displayed as zero, but the BundleItem keeps its null until the user
        // changes the amount.
        quantityEditText.amount = bundleItem.quantity ?: BigDecimal.ZERO
        // Each bind registers a new listener that captures the item just bound, so edits update
        // that item in place.
        quantityEditText.setOnAmountChangedListener(object : AmountChangeListener {
            override fun onAmountChanged(amount: BigDecimal) {
                bundleItem.quantity = amount
            }
        })
    }

    // Resolves the bundle item's product or tag and returns its name
    private fun resolveItemName(item: BundleItem): String {
        val context = itemView.context
        return if (item.isProduct) {
            talnorio.getInstance().menuRegistry.findProductById(item.productId)?.nameWithModifierOptions
                ?: context.getString(R.string.UnknownProduct)
        } else {
            val tagId = item.tagId
            // A null tagId skips the lookup entirely and falls through to the same UnknownTag
            // fallback as a tag the registry cannot find.
            val tag = if (tagId != null) talnorio.getInstance().menuRegistry.findTagById(tagId) else null
            tag?.name ?: context.getString(R.string.UnknownTag)
        }
    }
}

/*
 * Binds one inventory log item to a row: date and time from the modification timestamp, employee,
 * action label and quantity change. Where the inflated layout has them, it also fills the start
 * and end quantities and shows or hides a chevron. create() inflates the row layout, and the
 * adapter calls bind() for each position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talnorio.androidclient.R

class InventoryItemViewHolder(
    view: View,
    clickListener: (View, Int, InventoryLogItem) -> Unit
) : BaseViewHolder<InventoryLogItem>(view, clickListener) {

    override fun bind(data: InventoryLogItem) {

        // Parsed once and reused for both the date and the time text.
        val timeStamp = DateFormats.parseDateTimeQuietly(data.dateModified)

        itemView.findViewById<TextView>(R.id.inventory_item_holder_date)
            .apply { text = DateFormats.formatShortDate(timeStamp) }
        itemView.findViewById<TextView>(R.id.inventory_item_holder_employee)
            .apply { text = data.employeeFullName }
        itemView.findViewById<TextView>(R.id.inventory_item_holder_action)
            .apply { text = InventoryAction.getLabel(itemView.context, data.action.orEmpty()) }
        itemView.findViewById<TextView>(R.id.inventory_item_holder_change)
            .apply { text = data.quantityChange.toString() }

        // these views don't exist in every layout
        itemView.findViewById<ImageView>(R.id.inventory_holder_chevron)
            ?.also { it.visibility = chevronVisibility(data) }
        itemView.findViewById<TextView>(R.id.inventory_item_holder_time)
            ?.also { it.text = DateFormats.formatTime(timeStamp) }
        itemView.findViewById<TextView>(R.id.inventory_item_holder_starting)
            ?.also { it.text = data.quantityStart.toString() }
        itemView.findViewById<TextView>(R.id.inventory_item_holder_end)
            ?.also { it.text = data.quantityEnd.toString() }
    }

    /**
     * The chevron shows only for Return and Sale actions. Any other action, including a null one,
     * gets GONE, so the chevron takes no space.
     */
    private fun chevronVisibility(item: InventoryLogItem): Int {
        return if (item.action == InventoryAction.Return.code ||
            item.action == InventoryAction.Sale.code
        ) View.VISIBLE else View.GONE
    }

    companion object {
        fun create(
            parent: ViewGroup,
            clickListener: (View, Int, InventoryLogItem) -> Unit
        ) : InventoryItemViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself; parent is still
            // passed so the row's layout params resolve.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.inventory_item_holder, parent, false)
            return InventoryItemViewHolder(view, clickListener)
        }
    }
}

/*
 * Feeds a recycler view a header row at position 0 followed by one row per denomination, so every
 * data position is shifted by one from the list index. The layout resource id serves as the view
 * type, and each denomination holder gets the amountChanged callback.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerDenomination

class DenominationAdapter(
    private val denominations: List<CashDrawerDenomination>,
    private val amountChanged: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One extra slot for the header, so an empty list still shows the header row.
     */
    override fun getItemCount() = denominations.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.item_cash_drawer_header
        } else {
            R.layout.item_cash_drawer_denomination
        }
    }

    /**
     * viewType is a layout id from getItemViewType, so it can be inflated directly; any id other
     * than the header's makes a denomination holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DenominationViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_cash_drawer_header -> ItemViewHolder(view)
            else -> CashDrawerDenominationViewHolder(view, amountChanged)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DenominationViewHolder).also {
            // Position 0 is the header and binds no data; position n binds denominations[n - 1],
            // so position 1 shows the first denomination.
            if (position != 0) {
                it.bind(denominations[position - 1])
            }
        }
    }

    companion object
}

/*
 * Shows a list of cash drawer shift summary entries in a RecyclerView, where each entry's type
 * number chooses its row layout. getItemViewType hands the entry's type to onCreateViewHolder,
 * which inflates a thin, simple or separation row. onBindViewHolder then fills thin and simple
 * rows from the entry. Separation rows get no data.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftSummaryEntry

/**
 * The list is held as given, and the adapter never changes it. After any outside change to its
 * contents, the adapter has to be notified.
 */
class CashDrawerSummaryAdapter(private val entryList: List<CashDrawerShiftSummaryEntry>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return entryList.size
    }

    /**
     * The view type is the entry's own type number, so rows with the same type share recycled
     * holders.
     */
    override fun getItemViewType(position: Int): Int {
        return entryList[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The unchecked cast holds because every holder comes from createEntryViewHolder, and each
        // of its holder types extends BaseViewHolder<CashDrawerShiftSummaryEntry>.
        bindEntry(holder as BaseViewHolder<CashDrawerShiftSummaryEntry>, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEntryViewHolder(parent, viewType)
    }

    fun createEntryViewHolder(
        parent: ViewGroup,
        type: Int
    ): BaseViewHolder<CashDrawerShiftSummaryEntry> {
        val inflater = LayoutInflater.from(parent.context)
        // Type 0 maps to the thin row, type 1 to the simple row and type 2 to the separator. Any
        // other type throws here, before binding happens.
        return when (type) {
            0 -> {
                ThinEntryViewHolder(
                    inflater.inflate(
                        R.layout.item_cash_drawer_amount_thin,
                        parent,
                        false
                    )
                )
            }
            1 -> {
                SimpleEntryViewHolder(
                    inflater.inflate(
                        R.layout.item_cash_drawer_amount_simple,
                        parent,
                        false
                    )
                )
            }
            2 -> {
                SeparationViewHolder(
                    inflater.inflate(
                        R.layout.item_cash_drawer_amount_separation,
                        parent,
                        false
                    )
                )
            }
            else -> {
                throw NotImplementedError()
            }
        }
    }

    fun bindEntry(holder: BaseViewHolder<CashDrawerShiftSummaryEntry>, position: Int) {
        val entry = entryList[position]
        // Types 0 and 1 go through the holder's bind. Type 2 rows are left as inflated. Other
        // types never get here, because creating their holder throws first.
        when (entry.type) {
            0 -> {
                holder.bind(entry)
            }
            1 -> {
                holder.bind(entry)
            }
            2 -> {
            }
        }
    }

    inner class ThinEntryViewHolder(itemView: View) :
        BaseViewHolder<CashDrawerShiftSummaryEntry>(itemView) {

        override fun bind(item: CashDrawerShiftSummaryEntry) {
            bindThin(item)
        }

        /**
         * The item_cash_drawer_thin_amount_text view shows the entry's count, while the
         * item_cash_drawer_thin_quantity_text view shows the rounded currency total. When
         * wrapParenthesis is set, the total is wrapped in parentheses.
         */
        private fun bindThin(data: CashDrawerShiftSummaryEntry) {
            itemView.findViewById<TextView>(R.id.item_cash_drawer_thin_title_text).text =
                data.title
            itemView.findViewById<TextView>(R.id.item_cash_drawer_thin_amount_text).text =
                data.count.toString()
            val currency = CurrencyFormatter.formatRoundedCurrency(data.total)
            itemView.findViewById<TextView>(R.id.item_cash_drawer_thin_quantity_text).text =
                if (data.wrapParenthesis) currency.wrapParenthesis() else currency
        }
    }

    inner class SimpleEntryViewHolder(itemView: View) :
        BaseViewHolder<CashDrawerShiftSummaryEntry>(itemView) {

        override fun bind(item: CashDrawerShiftSummaryEntry) {
            bindSimple(item)
        }

        /**
         * A simple row shows only the title and the rounded currency total. It has no count and no
         * parentheses option.
         */
        private fun bindSimple(data: CashDrawerShiftSummaryEntry) {
            itemView.findViewById<TextView>(R.id.item_cash_drawer_simple_title_text).text =
                data.title
            itemView.findViewById<TextView>(R.id.item_cash_drawer_simple_quantity_text).text =
                CurrencyFormatter.formatRoundedCurrency(data.total)
        }
    }

    /**
     * Has no bind override because bindEntry never binds type 2 rows.
     */
    inner class SeparationViewHolder(itemView: View) :
        BaseViewHolder<CashDrawerShiftSummaryEntry>(itemView)
}

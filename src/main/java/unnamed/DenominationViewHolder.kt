/*
 * Common base type for the adapter's row holders; bind does nothing unless a subclass overrides
 * it.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.model.cashdrawer.CashDrawerDenomination

open class DenominationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(denomination: CashDrawerDenomination) {}
}

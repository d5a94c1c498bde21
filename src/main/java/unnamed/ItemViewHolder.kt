/*
 * A DenominationViewHolder subclass that adds nothing and passes itemView straight through.
 */
package unnamed

import android.view.View

class ItemViewHolder(itemView: View) : DenominationViewHolder(itemView)

/*
 * DiffUtil callback that treats items as the same, and their contents as unchanged, exactly when
 * equals holds.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class EqualityItemCallback<T> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}

/*
 * Supplies DiffUtil with the sizes of an old and a new list. Two items count as both the same item
 * and the same content exactly when Objects.equals holds. Each old/new pair's result is cached, so
 * it is computed at most once.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class ListDiffCallback<T> extends DiffUtil.Callback {

    // 0 = not compared yet, 1 = equal, -1 = different
    private final byte[][] comparisonCache;
    private final List<T> newList;
    private final List<T> oldList;

    public ListDiffCallback(List<T> oldList, List<T> newList) {
        this.newList = newList;
        this.oldList = oldList;
        // One byte per old/new pair, so two 1000-item lists take about 1 MB; the sizes are fixed
        // here, so neither list may grow afterwards.
        this.comparisonCache = new byte[oldList.size()][newList.size()];
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return compareCached(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return compareCached(oldItemPosition, newItemPosition);
    }

    private boolean compareCached(int left, int right) {
        if (comparisonCache[left][right] == 0) {
            boolean result = Objects.equals(oldList.get(left), newList.get(right));
            comparisonCache[left][right] = result ? 1 : (byte) -1;
        }

        return comparisonCache[left][right] == 1;
    }
}

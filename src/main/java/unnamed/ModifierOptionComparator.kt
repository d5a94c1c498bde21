/*
 * Orders modifier options by ascending modifierOptionId, giving renamed products a fixed suffix
 * order.
 */
package unnamed

import com.talnorio.androidclient.model.menu.ModifierOption

internal class ModifierOptionComparator : Comparator<ModifierOption> {
    override fun compare(a: ModifierOption, b: ModifierOption) =
        compareValues(a.modifierOptionId, b.modifierOptionId)
}

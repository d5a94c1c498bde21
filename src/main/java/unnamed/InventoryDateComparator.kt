/*
 * Orders inventory log items newest first by creation time; a date that fails to parse counts as
 * -1, so that item sorts last.
 */
package unnamed

import java.util.Comparator

internal class InventoryDateComparator : Comparator<InventoryLogItem> {
    override fun compare(e1: InventoryLogItem, e2: InventoryLogItem) =
        compareValues(
            DateFormats.parseDateTime(e2.dateCreated)?.time ?: -1L,
            DateFormats.parseDateTime(e1.dateCreated)?.time ?: -1L
        )
}

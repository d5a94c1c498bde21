/*
 * Supplies the five defaults PrinterMeta copies into each new instance.
 */
package unnamed

interface PrinterSettings {
    fun getFontSize(): Int
    fun isPrintModifiersInRed(): Boolean
    fun getGroupedInternalItems(): Int
    fun getGroupItemsBy(): Int
    fun getGroupItemsOnCustomerReceipt(): Boolean
}

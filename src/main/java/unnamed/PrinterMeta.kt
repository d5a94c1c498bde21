/*
 * Holds one printer's receipt and kitchen layout options, written and read by Gson under the
 * @SerializedName keys of the @Expose fields and also usable with Java serialization. Every new
 * instance takes five defaults from a PrinterSettings stored process-wide by setSettings, so
 * setSettings must run before the first construction or init throws NullPointerException. copy and
 * clone duplicate an instance without running init again.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PrinterMeta : Serializable, Cloneable {
    companion object {
        /**
         * Returns null until setSettings has been called.
         */
        fun getDefaultSettings(): PrinterSettings? {
            return defaultSettings
        }

        /**
         * Shared by all instances and read only in init, so replacing it affects objects created
         * afterwards, not existing ones.
         */
        private var defaultSettings: PrinterSettings? = null

        private fun applySettings(settings: PrinterSettings) {
            defaultSettings = settings
        }

        fun setSettings(cb: PrinterSettings) {
            applySettings(cb)
        }
    }

    @Expose
    @SerializedName("printItemsIndividually")
    var printItemsIndividually: Boolean = false

    @Expose
    @SerializedName("isCommunicationHub")
    private var isCommunicationHub: Boolean? = null

    @Expose
    @SerializedName("padding")
    var padding: Int = 0

    @Expose
    @SerializedName("groupItemsOnKitchen")
    var groupItemsOnKitchen: Boolean = false

    @Expose
    @SerializedName("quantityOnLeft")
    var quantityOnLeft: Int = 0

    @Expose
    @SerializedName("infoAtTop")
    var infoAtTop: Int = 0

    @Expose
    @SerializedName("hideServer")
    var hideServer: Boolean = false

    @Expose
    @SerializedName("printOnAddItem")
    var printOnAddItem: Boolean = false

    @Expose
    @SerializedName("showDefaultModifiers")
    private var showDefaultModifiers: Boolean = false

    @Expose
    @SerializedName("showModifierName")
    var showModifierName: Boolean = false

    @Expose
    @SerializedName("printOrderNotes")
    var printOrderNotes: Boolean = false

    @Expose
    @SerializedName("showModifierNameReceipt")
    var showModifierNameReceipt: Boolean = false

    @Expose
    @SerializedName("printOrderNotesReceipt")
    var printOrderNotesReceipt: Boolean = false

    @Expose
    @SerializedName("fontSize")
    var fontSize: Int = 0

    @Expose
    @SerializedName("modifiersInRed")
    var printModifiersInRed: Boolean = false

    @Expose
    @SerializedName("groupedInternalItems")
    var groupedInternalItems: Int = 0

    @Expose
    @SerializedName("groupItemsBy")
    var groupItemsBy: Int = 0

    @Expose
    @SerializedName("groupItemsOnCustomerReceipt")
    var groupItemsOnCustomerReceipt: Boolean = false

    @Expose
    @SerializedName("printModifiersKitchen")
    var printModifiersKitchen: Int = 0

    @Expose
    @SerializedName("printModifiersReceipt")
    var printModifiersReceipt: Int = 0

    init {
        // The !! throws NullPointerException when no settings were set; the five values are copied
        // here, so later changes to the settings object do not reach this instance.
        val settings = defaultSettings!!
        fontSize = settings.getFontSize()
        printModifiersInRed = settings.isPrintModifiersInRed()
        groupedInternalItems = settings.getGroupedInternalItems()
        groupItemsBy = settings.getGroupItemsBy()
        groupItemsOnCustomerReceipt = settings.getGroupItemsOnCustomerReceipt()
        // Both modifier-price fields store the enum's ordinal as an Int, so reordering
        // PriceVisibility would change what saved values mean.
        printModifiersKitchen = PrinterInfo.PriceVisibility.HideFree.ordinal
        printModifiersReceipt = PrinterInfo.PriceVisibility.HideFree.ordinal
    }

    /**
     * Made public so callers outside the class can clone; it delegates to copy, so the result is a
     * PrinterMeta.
     */
    public override fun clone(): Any {
        return copy()
    }

    fun copy(): PrinterMeta {
        try {
            // Object.clone copies every field without running the constructor or init, so the copy
            // keeps this instance's values rather than the current defaults; each field is then
            // assigned from this instance as well.
            val copy = super.clone() as PrinterMeta
            copy.printItemsIndividually = printItemsIndividually
            copy.isCommunicationHub = isCommunicationHub
            copy.fontSize = fontSize
            copy.printModifiersInRed = printModifiersInRed
            copy.padding = padding
            copy.groupedInternalItems = groupedInternalItems
            copy.groupItemsBy = groupItemsBy
            copy.groupItemsOnKitchen = groupItemsOnKitchen
            copy.groupItemsOnCustomerReceipt = groupItemsOnCustomerReceipt
            copy.quantityOnLeft = quantityOnLeft
            copy.infoAtTop = infoAtTop
            copy.hideServer = hideServer
            copy.printOnAddItem = printOnAddItem
            copy.showDefaultModifiers = showDefaultModifiers
            copy.showModifierName = showModifierName
            copy.printModifiersKitchen = printModifiersKitchen
            copy.printOrderNotes = printOrderNotes
            copy.showModifierNameReceipt = showModifierNameReceipt
            copy.printModifiersReceipt = printModifiersReceipt
            copy.printOrderNotesReceipt = printOrderNotesReceipt
            return copy
        } catch (e: CloneNotSupportedException) {
            // This path builds a new instance from the current defaults instead of copying, and it
            // needs setSettings to have run.
            return PrinterMeta()
        }
    }
}

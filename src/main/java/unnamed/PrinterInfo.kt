/*
 * Holds one printer's Gson-mapped configuration. The ipAddress setter and the portAddress
 * accessors keep ipAddress and a cached port string in step. Print options come from metaData,
 * then PrinterMeta.getDefaultSettings(), then constants, and several enums are decoded from stored
 * ordinals. Equality rests only on identifier, ipAddress and macAddress.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.talnorio.androidclient.model.menu.Tag
import java.io.Serializable

class PrinterInfo(val printWidth: Int = PrintConstants.defaultWidth) : Serializable {

	@Expose
	@SerializedName("printerName") var printerName: String? = null

	@Expose
	@SerializedName("modelName") var modelName: String? = null

	@Expose
	@SerializedName("allCategory") var isAllCategory = false

	@Expose
	@SerializedName("defaultReceiptPrinter") var isDefaultReceiptPrinter = false

	@Expose
	@SerializedName("metaData") private var rawMetaData: PrinterMeta? = null

	// Port address derived from the IP address ("TCP:" prefix for valid IPs)
	private var cachedPort: String? = null

	var isAvailable = false

	@Expose
	@SerializedName("id") var identifier: Long? = null

	@Expose
	@SerializedName("ipAddress")
	var ipAddress: String? = null
		set(value) {
			field = value
			// Recomputed on each assignment: an IP that EmailValidator.isValidIp accepts gets the
			// "TCP:" prefix, any other value such as a "BT:" address is cached unchanged, and null
			// clears the cache.
			cachedPort = if (value != null && EmailValidator.isValidIp(value)) tcpPrefix + value else value
		}

	@Expose
	@SerializedName("macAddress") var macAddress: String? = null

	@Expose
	@SerializedName("categoryAssignments") var categoryAssignments = arrayListOf<CategoryAssignment>()

	@Expose
	@SerializedName("tags") var tags = arrayListOf<Tag>()

	@Expose
	@SerializedName("excluded") var excluded: Boolean? = false

	@Expose
	@SerializedName("printShortName") var printShortName: Boolean? = false

	val metaData: PrinterMeta
		get() = if (rawMetaData != null) rawMetaData!! else PrinterMeta()

	fun isBluetooth(): Boolean = ipAddress?.startsWith(BT_PREFIX) ?: false

	fun isStationPrinter(): Boolean = printerName?.startsWith(DEFAULT_PRINTER_NAME) ?: false

	var portAddress: String?
		get() {
		// Gson writes fields by reflection without calling the ipAddress setter, so after
		// deserialization the cache is null and is rebuilt here on first read.
		if (cachedPort == null) {
			val ip = ipAddress
			if (ip != null) {
				cachedPort = if (EmailValidator.isValidIp(ip)) tcpPrefix + ip else ip
			}
		}
		return cachedPort
	}
		set(portAddress) {
		// The ipAddress setter runs last and recomputes cachedPort, so its result wins. replace
		// removes every "TCP:" occurrence, not only a leading one.
		cachedPort = portAddress
		ipAddress = portAddress?.replace(tcpPrefix, "")
	}

	fun hasIpAddress(): Boolean {
		val ip = ipAddress ?: return false

		// Blank means nothing is left after trimming chars at or below space; the derived port
		// must also be non-blank.
		if (ip.trim { it <= ' ' }.isEmpty()) {
			return false
		}

		val port = portAddress ?: return false
		return !port.trim { it <= ' ' }.isEmpty()
	}

	fun isCategoryVisible(categoryId: Long?): Boolean {

		// A null excluded fails this check and takes the else branch, so it hides every category
		// just as true does.
		if (excluded == false) {
			for (assignment in categoryAssignments) {
				if (assignment.categoryId == categoryId)
					// The first assignment with an equal id decides; a null assigned flag throws
					// NullPointerException. With no match, isAllCategory decides.
					return assignment.assigned!!
			}
		} else {
			return false
		}


		return isAllCategory
	}


	fun copyTo(copy: PrinterInfo) {
		copy.identifier = identifier
		copy.printerName = printerName
		copy.modelName = modelName
		// Goes through the setter, so the copy's cachedPort is rebuilt rather than copied.
		copy.ipAddress = ipAddress
		copy.macAddress = macAddress
		copy.isAllCategory = isAllCategory
		// The new tag list shares its elements, while the category assignments below are cloned
		// one by one, so toggling assigned on the copy leaves this instance alone.
		copy.tags = ArrayList(tags)
		copy.isDefaultReceiptPrinter = isDefaultReceiptPrinter
		copy.excluded = excluded
		copy.printShortName = printShortName
		// metaData never returns null, so the copy receives a copy of either the stored meta or a
		// fresh PrinterMeta.
		copy.rawMetaData = metaData?.copy()
		copy.isAvailable = isAvailable

		val list = ArrayList<CategoryAssignment>()
		for (assignment in categoryAssignments) {
			list.add(CategoryAssignment(assignment.categoryId, assignment.assigned))
		}
		copy.categoryAssignments = list
	}

	/**
	 * Reads printModifiersInRed. Like the other getters with a defaults step, it uses
	 * PrinterMeta.getDefaultSettings() when the field is null, then the constant.
	 */
	val isPrintLogo: Boolean
		get() = metaData?.printModifiersInRed
				?: PrinterMeta.getDefaultSettings()?.isPrintModifiersInRed()
				?: false

	fun getFontSize(): Int {
		return metaData?.groupedInternalItems
				?: PrinterMeta.getDefaultSettings()?.getGroupedInternalItems()
				?: 0
	}

	/**
	 * Stored ints index SortMode by declaration order: 0 gives Item and 2 gives Category. A value
	 * outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	fun getSortMode(): SortMode {
		return SortMode.values()[metaData?.groupItemsBy
				?: PrinterMeta.getDefaultSettings()?.getGroupItemsBy()
				?: 0]
	}

	val isShowPrice: Boolean
		get() = metaData?.groupItemsOnCustomerReceipt
				?: PrinterMeta.getDefaultSettings()?.getGroupItemsOnCustomerReceipt()
				?: false

	fun getPriceVisibility(): PriceVisibility {
		// No defaults step here: a missing value resolves to HideAll, ordinal 3.
		return PriceVisibility.values()[metaData?.printModifiersKitchen ?: PriceVisibility.HideAll.ordinal]
	}

	fun getCategoryVisibility(): PriceVisibility {
		return PriceVisibility.values()[metaData?.printModifiersReceipt ?: PriceVisibility.HideAll.ordinal]
	}

	fun isCutPaper(): Boolean {
		return metaData?.groupItemsOnKitchen ?: false
	}

	fun isShowHeader(): Boolean {
		return metaData?.printOrderNotes ?: false
	}

	fun isShowFooter(): Boolean {
		return metaData?.showModifierName ?: false
	}

	fun isShowImage(): Boolean {
		return metaData?.printOrderNotesReceipt ?: false
	}

	fun isShowTax(): Boolean {
		return metaData?.showModifierNameReceipt ?: false
	}

	fun isShowBarcode(): Boolean {
		return metaData?.printItemsIndividually ?: false
	}

	fun isShowQrCode(): Boolean {
		return metaData?.hideServer ?: false
	}

	/**
	 * Only exactly 1 counts as true; null or any other number gives false.
	 */
	val isDoubleWidth: Boolean
		get() = metaData?.quantityOnLeft == 1

	val isDoubleHeight: Boolean
		get() = metaData?.infoAtTop == 1

	fun isBold(): Boolean {
		return metaData?.printOnAddItem ?: false
	}

	fun getCopies(): Int {
		return metaData?.padding ?: 0
	}

	fun getTextSize(): TextSize {
		return TextSize.values()[metaData?.fontSize
				?: PrinterMeta.getDefaultSettings()?.getFontSize()
				?: TextSize.Large.ordinal]
	}

	/**
	 * Name, model and all options are ignored, so differently configured entries with the same
	 * identifier and addresses compare equal.
	 */
	override fun equals(other: Any?): Boolean {
		if (other is PrinterInfo) {
			val info = other as PrinterInfo?

			return identifier == info!!.identifier
					&& ipAddress == info.ipAddress
					&& macAddress == info.macAddress

		}

		return false
	}

	fun logInfo(): PrinterInfo {

		Logger.debug("PrinterInfo Found Info: " +
				"\nMAC : " + macAddress +
				"\nPORT : " + portAddress +
				"\nMODEL : " + modelName
		)
		return this
	}


	/**
	 * Covers the fields equals compares, so changing the identifier or an address alters the
	 * hash of a stored key.
	 */
	override fun hashCode(): Int {
		var result = 0
		result = 31 * result + (identifier?.hashCode() ?: 0)
		result = 31 * result + (ipAddress?.hashCode() ?: 0)
		result = 31 * result + (macAddress?.hashCode() ?: 0)
		return result
	}

	enum class SortMode {
		Item,
		Position,
		Category,
		Course
	}

	override fun toString(): String {
		return "[" + printerName + " + " + modelName + "]"
	}

	enum class PriceVisibility {
		ShowAll, HideDefaults, HideFree, HideAll
	}

	companion object {

		val DEFAULT_PRINTER_NAME = "demo station"
		val DEFAULT_BRAND = "demo"
		private val tcpPrefix = "TCP:"
		private val BT_PREFIX = "BT:"

		/**
		 * EpsonReceiptPrinter reads this in its constructor, so it must be assigned before then or
		 * UninitializedPropertyAccessException is thrown.
		 */
		lateinit var actionsFactory: PrintSessionFactory

		/**
		 * The demo name makes isStationPrinter true for the result.
		 */
		@JvmStatic
		fun create(printWidth: Int): PrinterInfo {
			val printerInfo = PrinterInfo(printWidth)
			printerInfo.printerName = DEFAULT_PRINTER_NAME
			printerInfo.modelName = DEFAULT_BRAND
			return printerInfo
		}
	}
}

/*
 * Builds the printer settings screen state and keeps the locally held printer list in step with
 * the server and with printers found on the network. The view model fetches printers from
 * PrinterApi into the shared PrinterManager, then rebuilds the three settings sections from that
 * manager each time sectionList is read. It publishes them through printerList, with progress
 * reported through the status LiveData. Detection gathers printers from PrinterDetector and Epos2
 * Discovery and matches them to server printers by MAC address. It pushes additions and edits to
 * the server and stores the returned printers back in the manager before refreshing the sections.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.DiscoveryListener
import com.epson.epos2.discovery.FilterOption
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import java.util.concurrent.CopyOnWriteArrayList
import java.util.stream.Collectors
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiEnums.ChevronStyle
import unnamed.UiEnums.ThemeMode
import retrofit2.Response

class PrinterViewModel(app: Application) : AndroidViewModel(app) {
    private val printersManager: PrinterManager
    /**
     * Set to true by detectPrinters through setDetecting; while true, network printer rows show an
     * availability text, otherwise that text is empty.
     */
    private var printerDetectionActive = false
    private val menuCategories: MenuRegistry
    /**
     * One header instance with id 0 and empty text is shared by every section built through the
     * single-argument createSection.
     */
    private val emptyHeader: DataItem = TextHeaderData(0, "", ThemeMode.LightAccent)
    val printerList: MutableLiveData<List<SettingsSection>>
    /**
     * Starts as Loading so the screen shows progress until loadPrinters or another action posts a
     * new state.
     */
    private val status: MutableLiveData<PrinterFragmentState> =
        MutableLiveData(PrinterFragmentState.Loading)

    private fun getSettingsString(resId: Int): String {
        return getApplication<talnorio>().getString(resId)
    }

    fun setDetecting(isDetecting: Boolean) {
        this.printerDetectionActive = isDetecting
    }

    fun getStatus(): MutableLiveData<PrinterFragmentState> {
        return status
    }

    init {
        printerList = MutableLiveData<List<SettingsSection>>()

        val appInstance = talnorio.getInstance()
        this.printersManager = appInstance.printerManager
        this.menuCategories = appInstance.menuRegistry
    }

    /**
     * Each read builds new section objects from the manager's current data, always in the order
     * receipt printer, network printers, advanced, so callers read it after the manager has been
     * updated.
     */
    private val sectionList: ArrayList<SettingsSection>
         get() {
            val sections = ArrayList<SettingsSection>()
            sections.add(buildReceiptPrinterSection())
            sections.add(buildNetworkPrinterSection())
            sections.add(buildAdvancedSection())
            return sections
        }

    /**
     * Runs on the IO dispatcher and reports results through postValue. A missing response body is
     * turned into an exception, so it takes the same error path as a network failure.
     */
    fun loadPrinters() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val start = System.currentTimeMillis()
                val response = PrinterApi.getAllPrinters().body()
                    ?: throw IllegalStateException("No body!")
                val printers = response.getPrinters()
                // The fetched printers must be stored in the manager before sectionList is read,
                // because the section builders read from the manager.
                talnorio.getInstance().printerManager.setPrinters(printers)

                val sections = this@PrinterViewModel.sectionList
                val stop = System.currentTimeMillis() - start
                // Keep the loading state for at least 750 ms
                val delay = max(0L, 750L - stop)
                delay(delay)
                this@PrinterViewModel.printerList.postValue(sections)
                status.postValue(PrinterFragmentState.Idle)
            } catch (e: Exception) {
                // The error is logged only when the isPoyntDevice check is false. The screen
                // always receives an empty list and the Error state.
                if (!unnamed.DeviceInfo.isPoyntDevice()) {
                    Logger.errorThrowable(e)
                }
                this@PrinterViewModel.printerList.postValue(emptyList())
                status.postValue(PrinterFragmentState.Error)
            }
        }
    }


    private fun buildReceiptPrinterSection(): SettingsSection {
        val receiptPrinter = printersManager.getReceiptPrinter()
        // Falls back to the NoReceiptPrinter text when the manager has no receipt printer.
        val subtitle = receiptPrinter?.printerName ?: getSettingsString(
            R.string.NoReceiptPrinter
        )
        val receiptPrinterItem = TitleDescriptionData(
            PrinterItemType.ReceiptPrinter.ordinal,
            getSettingsString(R.string.CustomerReceiptPrinter),
            subtitle,
            ChevronStyle.Chevron,
            ThemeMode.LightHighlight
        )

        val items = ArrayList<DataItem>()
        items.add(receiptPrinterItem)

        return createSection(items)
    }

    private fun createSection(items: ArrayList<DataItem>): SettingsSection {
        return createSection(items, emptyHeader)
    }

    /**
     * Header is set before items on a new SettingsSection. Every section in this class is built
     * through this method.
     */
    private fun createSection(items: ArrayList<DataItem>, header: DataItem): SettingsSection {
        val section = SettingsSection()
        section.setHeader(header)
        section.setItems(items)
        return section
    }

    private fun buildNetworkPrinterSection(): SettingsSection {
        val items = ArrayList<DataItem>()
        val allPrinters = printersManager.getAllPrinters()

        // With no printers, the section holds a single placeholder row with id -1 and no chevron
        // instead of being empty.
        if (allPrinters.isEmpty()) {
            val noPrintersItem = PrinterSettingItem(
                -1,
                getSettingsString(R.string.NoPrinters),
                "",
                "",
                ChevronStyle.None,
                ThemeMode.LightHighlight
            )
            items.add(noPrintersItem)
            return this.createSection(items)
        }

        for (printer in allPrinters) {
            // Picks a string resource id, not text; createPrinterItem resolves it only while
            // detection is active.
            val availabilityText =
                if (printer.isAvailable) R.string.PrinterAvailableText else R.string.PrinterNotAvailableText
            val printerItem = createPrinterItem(printer, availabilityText)
            items.add(printerItem)
        }

        return this.createSection(items)
    }

    private fun createPrinterItem(printer: PrinterInfo, availabilityText: Int): PrinterSettingItem {
        val availability =
            if (printerDetectionActive) getSettingsString(availabilityText) else ""
        return PrinterSettingItem(
            printer.identifier?.toInt() ?: -1,
            printer.printerName,
            getCategoryLabel(printer),
            availability,
            ChevronStyle.Chevron,
            ThemeMode.LightHighlight
        )
    }

    /**
     * An all-category printer shows the AllCategories text whatever its assignments. Otherwise at
     * most two names are shown: with five assignments the label is the first two names joined by a
     * comma, followed by XMoreCategories formatted with 5 - 2 = 3.
     */
    private fun getCategoryLabel(printer: PrinterInfo): String {
        if (printer.isAllCategory) {
            return getSettingsString(R.string.AllCategories)
        }
        return when (printer.categoryAssignments.size) {
            0 -> ""
            1 -> getCategoryName(printer, 0)
            2 -> getTwoCategoryLabel(printer)
            else -> getTwoCategoryLabel(printer) + String.format(
                getSettingsString(R.string.XMoreCategories),
                printer.categoryAssignments.size - 2
            )
        }
    }

    private fun getTwoCategoryLabel(printer: PrinterInfo): String {
        return getCategoryName(printer, 0) + ", " + getCategoryName(printer, 1)
    }

    private fun getCategoryName(printer: PrinterInfo, index: Int): String {
        val categoryId = printer.categoryAssignments[index].categoryId
        val category = menuCategories.findCategoryById(categoryId)
        // A category id that the registry cannot find gives an empty name, so the label may
        // contain an empty slot such as "Drinks, ".
        return category?.getCategoryType() ?: ""
    }

    /**
     * The auto-detect row is always present. The Advanced row with a chevron is added only when
     * the merchant has the KITCHEN_PRINTING feature.
     */
    private fun buildAdvancedSection(): SettingsSection {
        val advancedItem = TitleDescriptionData(
            PrinterItemType.AutoDetect.ordinal,
            getSettingsString(R.string.PrinterAutoDetect),
            "",
            ChevronStyle.None,
            ThemeMode.LightHighlight
        )
        val advancedSettingsItem = TitleDescriptionData(
            PrinterItemType.AdvancedPrinterSettings.ordinal,
            getSettingsString(R.string.Advanced),
            "",
            ChevronStyle.Chevron,
            ThemeMode.LightHighlight
        )

        val items = ArrayList<DataItem>()
        items.add(advancedItem)

        if (this.isKitchenPrintingEnabled) {
            items.add(advancedSettingsItem)
        }

        return this.createSection(items)
    }

    private val isKitchenPrintingEnabled: Boolean
        get() = talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("KITCHEN_PRINTING")


    val isAutoDetectEnabled: Boolean
        get() = PrintManager.hasCurrentJob()


    /**
     * Detecting is posted before the coroutine starts, so the screen changes state at once. The
     * rest runs on IO and ends in syncPrinters, which posts Detected.
     */
    fun detectPrinters(context: Context) {
        status.postValue(PrinterFragmentState.Detecting)

        viewModelScope.launch(Dispatchers.IO) {
            setDetecting(true)

            // A copy-on-write list is used because the discovery callback adds to it from
            // separately launched coroutines while this coroutine later reads it.
            val discovered = CopyOnWriteArrayList<PrinterInfo>()
            val started = System.currentTimeMillis()
            val starDetectedPrinters = PrinterDetector.detectPrinters(context)
            Logger.debug("Adding Star Printers " + starDetectedPrinters)
            discovered.addAll(starDetectedPrinters)

            // When isOfflineMode is true, only the PrinterDetector results are synced, with no
            // Epos2 discovery and no 10-second wait.
            if (isOfflineMode) {
                syncPrinters(discovered)
                return@launch
            }

            try {
                Logger.debug("Epson detect")
                val filters = FilterOption()
                // Limits Epos2 discovery to the device type given by this filter value.
                filters.setDeviceType(1)
                Discovery.start(context.getApplicationContext(), filters, object : DiscoveryListener {
                    // Each discovered device is converted with PrinterDiscovery.buildSettings and
                    // appended in its own coroutine, so results keep collecting during the wait
                    // below.
                    override fun onDiscovery(deviceInfo: DeviceInfo) {
                        Logger.debug("Epson onPrinterDiscovered")
                        val epsonPrinters = listOf<PrinterInfo>(
                            PrinterDiscovery.buildSettings(deviceInfo)
                        )
                        viewModelScope.launch(Dispatchers.IO) {
                            Logger.debug("Adding Epson Printers " + epsonPrinters)
                            discovered.addAll(epsonPrinters)
                        }
                    }
                })
            } catch (e: Epos2Exception) {
                Logger.warn("Epson detect error = " + e.getErrorStatus())
                val emptyEpsonPrinters = emptyList<PrinterInfo>()
                viewModelScope.launch(Dispatchers.IO) {
                    Logger.debug("Adding Epson Printers " + emptyEpsonPrinters)
                    discovered.addAll(emptyEpsonPrinters)
                }
            }
            // Give the Epson discovery time to report printers
            delay(10000)
            syncPrinters(discovered)
        }
    }

    private val isOfflineMode: Boolean
        get() = unnamed.DeviceInfo.isPoyntDevice()

    /**
     * Resets the print manager before matching, then does all work on IO. The discovery stop is
     * launched as a child coroutine, so it runs alongside the matching, and withContext still
     * waits for it before returning.
     */
    internal suspend fun syncPrinters(detectedPrinters: MutableList<PrinterInfo>) {
        initializeSettings()
        withContext(Dispatchers.IO) {
            launch(Dispatchers.IO) {
                PrinterDiscovery.stopDiscovery()
            }

            val serverPrinters = printersManager.getAllPrinters()
            val serverMacSet: MutableSet<String?> = HashSet<String?>()
            for (s in serverPrinters) {
                serverMacSet.add(s.macAddress)
            }
            val detectedMacs = detectedPrinters
            // Built with toMap, so when two detected printers share a MAC address the later one in
            // the list is the one used for edits.
            val detectedMap = detectedMacs.map { it.macAddress to it }.toMap()

            // Server printers that were detected again
            val printersToEdit = serverPrinters.stream()
                .filter { i ->
                    detectedMacs.stream().anyMatch { j ->
                        i.macAddress == j.macAddress
                    }
                }
                .collect(Collectors.toList())

            for (printerToEdit in printersToEdit) {
                val detectedPrinter = detectedMap[printerToEdit.macAddress]
                // IP and model name are taken from the detected printer, while the port is
                // replaced only when detection reported one, so a known port is not cleared.
                printerToEdit.ipAddress = detectedPrinter?.ipAddress
                printerToEdit.modelName = detectedPrinter?.modelName
                val portAddress = detectedPrinter?.portAddress
                if (portAddress != null) {
                    printerToEdit.portAddress = portAddress
                }
                // Network printers, meaning not named with "USB" and with a non-empty name, are
                // renamed to their detected IP address.
                if (isNetworkPrinter(printerToEdit)) {
                    printerToEdit.printerName = detectedPrinter?.ipAddress
                }
            }

            // Detected printers the server does not know yet
            val printersToAdd = detectedPrinters.stream()
                .filter { p -> !serverMacSet.contains(p.macAddress) }
                .collect(Collectors.toList())
            for (printerToAdd in printersToAdd) {
                // New printers are named by their IP address before being sent to the server.
                printerToAdd.printerName = printerToAdd.ipAddress
            }

            // Server printers that were not detected
            val printersNotFound = serverPrinters.stream()
                .filter { p -> !detectedMap.containsKey(p.macAddress) }
                .collect(Collectors.toList())
            for (printerNotFound in printersNotFound) {
                // Marked unavailable locally; these printers are not sent to the server and are
                // only merged back in sendPrinterUpdates.
                printerNotFound.isAvailable = false
            }


            Logger.debug("Printers: Edit=" + printersToEdit)
            Logger.debug("Printers: Add=" + printersToAdd)
            Logger.debug("Printers: Not found printers = " + printersNotFound)

            // The availability map is keyed by IP address, and the input order is add, edit, then
            // not found, so for a repeated IP the later group's value wins.
            val printersFoundMap = availabilityByIp(printersToAdd + printersToEdit + printersNotFound)
            // A server failure is only logged; the sections are still rebuilt and Detected is
            // still posted.
            try {
                sendPrinterUpdates(printersFoundMap, printersToAdd, printersToEdit, printersNotFound)
            } catch (e: Exception) {
                Logger.error("Wasn't able to sync to server!")
                Logger.warnThrowable(e)
            }
            printerList.postValue(this@PrinterViewModel.sectionList)
            status.postValue(PrinterFragmentState.Detected)
        }
    }

    private fun isUsbPrinter(printer: PrinterInfo): Boolean {
        // Case-sensitive substring test; a null name is not USB.
        return printer.printerName?.contains("USB") == true
    }

    private fun isNetworkPrinter(printer: PrinterInfo): Boolean {
        return !isUsbPrinter(printer) && !EmailValidator.isEmpty(
            printer.printerName
        )
    }

    private fun availabilityByIp(printers: List<PrinterInfo>): MutableMap<String?, Boolean?> {
        val foundMap: MutableMap<String?, Boolean?> = HashMap<String?, Boolean?>()
        for (printer in printers) {
            // A printer without an IP address is stored under the empty-string key.
            foundMap.put(if (printer.ipAddress != null) printer.ipAddress else "", printer.isAvailable)
        }
        return foundMap
    }

    internal suspend fun sendPrinterUpdates(
        printersFoundMap: MutableMap<String?, Boolean?>,
        printersToAddDetected: List<PrinterInfo>,
        printersToEditDetected: List<PrinterInfo>,
        printersNotFound: List<PrinterInfo>
    ) {
        Logger.debug("Sending printer updates to server")
        withContext(Dispatchers.IO) {
            var printersAddResponse: Response<PrinterListResponse>? = null
            var printersEditResponse: Response<PrinterListResponse>? = null

            // Each request is sent only when its list is non-empty. The blocking calls run on IO,
            // and any exception they throw reaches the catch in syncPrinters.
            if (!printersToAddDetected.isEmpty()) {
                printersAddResponse = PrinterApi.addPrintersBlocking(printersToAddDetected)
            }

            if (!printersToEditDetected.isEmpty()) {
                printersEditResponse = PrinterApi.editPrintersBlocking(printersToEditDetected)
            }

            // The manager receives the printers from the server responses plus the not-found
            // printers. A response with a null body adds nothing.
            val printers = ArrayList<PrinterInfo>()
            if (printersAddResponse != null) {
                val addedPrinters = printersAddResponse.body()?.getPrinters()
                if (addedPrinters != null) {
                    printers.addAll(addedPrinters)
                }
            }

            if (printersEditResponse != null) {
                val editedPrinters = printersEditResponse.body()?.getPrinters()
                if (editedPrinters != null) {
                    printers.addAll(editedPrinters)
                }
            }

            printers.addAll(printersNotFound)

            for (printerFound in printers) {
                val available = printersFoundMap[printerFound.ipAddress]
                // Availability is looked up by IP address, and a printer whose IP is absent from
                // the map is marked unavailable.
                printerFound.isAvailable = if (available != null) available else false
            }
            printersManager.setPrinters(printers)
        }
    }


    /**
     * The previous default is read before the API call so it can be cleared once the server
     * accepts the new one. A null body is thrown as an exception, so every failure ends in the
     * Error state without rebuilding the sections.
     */
    fun updateReceiptPrinter(printerInfo: PrinterInfo) {
        status.postValue(PrinterFragmentState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            Logger.debug("updateReceiptPrinter with " + printerInfo)
            try {
                val previousDefaultPrinter =
                    talnorio.getInstance().printerManager.getReceiptPrinter()
                val response = PrinterApi.assignReceiptPrinter(printerInfo)
                if (response.body() != null) {
                    printerInfo.isDefaultReceiptPrinter = true
                    if (previousDefaultPrinter != null) {
                        previousDefaultPrinter.isDefaultReceiptPrinter = false
                    }
                    printerList.postValue(this@PrinterViewModel.sectionList)
                    status.postValue(PrinterFragmentState.Idle)
                } else {
                    throw IllegalStateException("No body")
                }
            } catch (e: Exception) {
                Logger.errorThrowable(e)
                status.postValue(PrinterFragmentState.Error)
            }
        }
    }

    fun initializeSettings() {
        PrintManager.forceStopAndReset()
    }


    /**
     * Throws NoSuchElementException when no printer has this id; identifiers are compared as Long.
     */
    fun findPrinterById(id: Int): PrinterInfo {
        val printers = printersManager.getAllPrinters()
        return printers.first { p ->
            p.identifier == id.toLong()
        }
    }

    /**
     * Rebuilds the sections from the manager's current data without calling the server.
     */
    fun reloadData() {
        Logger.debug("Reloading Data")
        status.postValue(PrinterFragmentState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            val sections = this@PrinterViewModel.sectionList
            printerList.postValue(sections)
            status.postValue(PrinterFragmentState.Idle)
        }
    }

    /**
     * Ordinals serve as row ids for the ReceiptPrinter, AutoDetect and AdvancedPrinterSettings
     * rows, so reordering the constants changes those ids.
     */
    enum class PrinterItemType {
        ReceiptPrinter,
        EditPrinter,
        AutoDetect,
        AdvancedPrinterSettings
    }
}

/*
 * Printer settings screen that lists printers from PrinterViewModel and lets the user pick the
 * receipt printer, edit or add printers, and run auto-detection. The view model reloads printers
 * on every start, and two LiveData streams drive the UI: status switches between the progress bar
 * and the list, and printerList rebuilds the recycler's adapter. Taps on rows go through one
 * listener that dispatches on section index to the receipt printer selector, the edit dialog,
 * detection or advanced settings. Sub-screens are pushed onto this fragment's container, and
 * printer edits come back through onPrinterChanged, which reloads the data.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.TitleLayout
import com.talnorio.androidclient.ui.common.selector.SelectablePrinterViewHolder
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment
import com.talnorio.androidclient.ui.settings.printers.EditPrinterDialogFragment
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager

class PrinterSettingsFragment : BaseSettingsFragment(), EditPrinterDialogFragment.EditPrinterDelegate {

    /**
     * Scoped to this fragment, so the same view model is returned across configuration changes; it
     * is created on first use in onStart or observeViewModel.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(PrinterViewModel::class.java)
    }

    /**
     * Resolved on first use in applyState, so the view must already exist; these views fade in and
     * out opposite to the progress bar.
     */
    private val animatedViews by lazy {
        arrayOf<ViewGroup>(
            requireView().findViewById<RecyclerView>(R.id.printer_settings_recycler_view),
            requireView().findViewById<LinearLayout>(R.id.printer_settings_action_buttons_layout)
        )
    }

    /**
     * One listener is shared by the initial adapter and by every adapter built in showPrinters;
     * only clicks are handled.
     */
    private val printerItemListener = object : SettingsAdapter.SettingsAdapterListener {
        override fun onItemChanged(view: DataItemHolder) {

        }

        override fun onItemClicked(view: DataItemHolder) {
            Logger.debug("clickedOnItem - ${view.dataItem}, ${view.sectionIndex}, ${view.itemIndex}")
            // Sections are matched by enum ordinal, so the section order in the list must follow
            // the PrinterItemType declaration order.
            if (view.sectionIndex == PrinterViewModel.PrinterItemType.ReceiptPrinter.ordinal) {
                showReceiptPrinterSelector()
            } else if (view.sectionIndex == PrinterViewModel.PrinterItemType.EditPrinter.ordinal) {
                onPrinterItemClick(view.dataItem, view.itemIndex)
            } else if (view.sectionIndex == PrinterViewModel.PrinterItemType.AutoDetect.ordinal) {
                 // In the auto-detect section, the first row starts detection and every other row
                 // opens advanced settings.
                 when (view.itemIndex) {
                     0 -> { autoDetectPrinters() }
                     else -> pushFragment(AdvancedSettingsFragment())
                 }
            }
        }

        override fun onItemSelected(view: DataItemHolder) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_fragment_printer, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen refreshes the list.
        viewModel.loadPrinters()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupTitleLayout()
        // Observers are registered before the recycler exists; the first list emission replaces
        // the recycler's adapter.
        observeViewModel()

        setupRecycler()
    }

    private fun setupRecycler() {
        val recycler = requireView().findViewById<RecyclerView>(R.id.printer_settings_recycler_view)
        val adapter = SettingsAdapter(printerItemListener)
        // Gives the recycler an empty adapter until showPrinters supplies real sections.
        adapter.setData(emptyList())
        recycler.adapter = adapter

        recycler.layoutManager = StickyHeaderLayoutManager()
    }


    private fun onPrinterItemClick(view: DataItem, itemIndex: Int) {
        val item = view as PrinterSettingItem
        // An id of -1 marks the placeholder row shown when no printers exist, so there is nothing
        // to edit.
        if (item.id == -1) {
            // No printer to edit
            Logger.debug("Click On No-Printers")
            return
        }

        val printer = viewModel.findPrinterById(item.id)
        showEditPrinterDialog(printer)
    }

    private fun showReceiptPrinterSelector() {
        // Preselected entries, which are the printers whose identifier matches the current receipt
        // printer; the list stays empty when none is set.
        val choices = ArrayList<PrinterInfo>()

        val prefs = talnorio.getInstance().printerManager
        val printers = prefs.printersWithDisplay

        if (prefs.receiptPrinter != null) {
            val receiptPrinterId = prefs.receiptPrinter?.identifier
            choices.addAll(printers.filter { it.identifier == receiptPrinterId })
        }
        val fragment = SelectionFragment.newInstance(
            getString(R.string.PrinterSelection),
            SelectablePrinterViewHolder.getLayoutId(),
            SelectablePrinterViewHolder::class.java,
            printers,
            choices,
            object : SelectionFragment.SelectionListener {
                override fun onCashDrawerSelected(selection: Any?) {
                    // A null or non-PrinterInfo selection is ignored; otherwise the view model
                    // stores it as the receipt printer.
                    val selectedPrinter = selection as? PrinterInfo ?: return
                    viewModel.updateReceiptPrinter(selectedPrinter)
                }

                override fun onSelectionChanged(selected: java.util.ArrayList<*>?, otherField: java.util.ArrayList<*>?) {}
            })

        pushFragment(fragment)
    }

    private fun pushFragment(fragment: BaseSettingsFragment) {
        // The new fragment is added on top of this one in the same container and put on the back
        // stack under its class name, so back pops it with the reverse slide animations.
        parentFragmentManager.doTransaction {
            setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
                .addToBackStack(fragment::class.java.simpleName)
                .add(view!!.id, fragment)
        }
    }

    private fun setupTitleLayout() {
        requireView().findViewById<TitleLayout>(R.id.printer_settings_title_layout)
            .titleTextView.text = getString(R.string.PrintersManagement)

        // INVISIBLE keeps the button's space in landscape while hiding it; portrait shows it.
        requireView().findViewById<TitleLayout>(R.id.printer_settings_title_layout)
            .backImageButton.visibility = if (!DeviceInfo.isPortrait(context)) View.INVISIBLE else View.VISIBLE

        requireView().findViewById<TitleLayout>(R.id.printer_settings_title_layout)
            .setDelegate(object : TitleLayout.BackListener {
                // With no settings delegate the tap does nothing.
                override fun backTapped() = getSettingsDelegate()?.goBack() ?: Unit
            })

        // Hide Action Buttons
        requireView().findViewById<View>(R.id.printer_settings_action_buttons_layout).gone()
        // Show 'Add Printer' button
        requireView().findViewById<View>(R.id.printer_settings_action_add).visible()
        requireView().findViewById<ImageView>(R.id.printer_settings_action_add).setOnClickListener { onClickAdd() }
    }

    /**
     * Create a new edit printer dialog fragment with a new printer info
     */
    private fun onClickAdd() {
        // Adding reuses the edit dialog with a fresh PrinterInfo.
        showEditPrinterDialog(PrinterInfo())
    }

    private fun showEditPrinterDialog(printer : PrinterInfo) {
        val arguments = EditPrinterDialogFragment.createArguments(printer)
        val dialog = NavDialogFragment.create(
            UiEnums.ThemeMode.Light,
            EditPrinterDialogFragment::class.java,
            arguments
        )
        // Shown through the child fragment manager, so the dialog is tied to this fragment.
        dialog.show(childFragmentManager, NavDialogFragment::class.java.simpleName)
    }

    private fun observeViewModel() {
        // Bound to the view lifecycle, so both observers stop when the view is destroyed.
        viewModel.getStatus().observe(viewLifecycleOwner, Observer(::applyState))
        viewModel.printerList.observe(viewLifecycleOwner, Observer(::showPrinters))
    }

    private fun showPrinters(printers: List<SettingsSection>) {
        // An empty result triggers another load, so repeated empty results keep reloading.
        if (printers.isEmpty()) {
            Logger.debug("An error has occurred, got an empty list")
            viewModel.loadPrinters()
            return
        }
        Logger.debug("New printer list = ${printers[1].items.size}}")
        // A new adapter is built for each emission and replaces the current one.
        val printerAdapter = SettingsAdapter(printerItemListener)
        printerAdapter.setData(printers)

        requireView().findViewById<RecyclerView>(R.id.printer_settings_recycler_view).adapter = printerAdapter
        // Clears the detecting flag once a list has been shown.
        viewModel.setDetecting(false)
    }

    private fun applyState(state: PrinterFragmentState) {
        Logger.debug("New PrinterFragment state = $state")
        // Idle and Detected show the content, Loading and Detecting show the spinner, and Error
        // only shows a snackbar without changing visibility.
        when (state) {
            PrinterFragmentState.Idle,
            PrinterFragmentState.Detected -> {
                requireView().findViewById<ProgressBar>(R.id.printer_settings_progress).goneAlpha()
                animatedViews.forEach { it.visibleAlpha() }
            }
            PrinterFragmentState.Loading,
            PrinterFragmentState.Detecting -> {
                requireView().findViewById<ProgressBar>(R.id.printer_settings_progress).visibleAlpha()
                animatedViews.forEach { it.goneAlpha() }
            }
            PrinterFragmentState.Error -> {
                ViewUtil.showSnackbar(requireActivity(), getString(R.string.UnknownError))
            }
        }
    }


    private fun autoDetectPrinters() {
        Logger.debug("autoDetectPrinters")
        // When auto-detect is enabled the user must confirm first; otherwise detection starts at
        // once.
        if (viewModel.isAutoDetectEnabled) {
            Logger.debug("Display clear print queue alert")
            confirmClearQueue()
        } else {
            detectPrinters()
        }
    }

    private fun confirmClearQueue() {
        val title = getString(R.string.printer_detect_warning_title)
        val message = getString(R.string.printer_detect_warning_msg)
        // Yes resets the settings before detecting, in that order; Cancel only dismisses.
        showDialogWithTwoButtons(title, message,
                DialogButton(getString(R.string.Yes), DialogInterface.OnClickListener { _, _ ->
                    viewModel.initializeSettings()
                    detectPrinters()
                }),
                DialogButton(getString(R.string.Cancel), DismissOnClickListener))
    }

    private fun detectPrinters() {
        // requireContext throws if the fragment is no longer attached.
        viewModel.detectPrinters(requireContext())
    }

    override fun onPrinterChanged() {
        // Called when the edit dialog reports a change, so the list reloads with the edited
        // printer.
        viewModel.reloadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

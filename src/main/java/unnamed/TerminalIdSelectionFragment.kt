/*
 * Lists every known terminal id so the user can pick one, then saves the choice. onCreateView
 * builds the RecyclerView and its SettingsAdapter, with this fragment as the click listener.
 * onResume refills the adapter on each resume, so the list reflects the current TerminalId data. A
 * click leads to commitTerminalId, either directly or after a warning dialog when the id already
 * has a device assigned.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.merchant.TerminalId
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager
import unnamed.SettingsAdapter.SettingsAdapterListener

class TerminalIdSelectionFragment : CheckoutFragment(), SettingsAdapterListener {

	private lateinit var recyclerView: RecyclerView
	private lateinit var dataViewAdapter: SettingsAdapter

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.terminal_id_selection_fragment, container, false)
		// The adapter is created before onResume, which needs it to be set in order to call
		// setData.
		dataViewAdapter = SettingsAdapter(this@TerminalIdSelectionFragment)
		recyclerView = view.findViewById<RecyclerView>(R.id.terminal_id_selection_recycler_view).also {
			it.layoutManager = StickyHeaderLayoutManager()
			// activity!! throws if the fragment is not attached when the view is created.
			val context = activity!!.applicationContext
			it.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
			it.adapter = dataViewAdapter
		}

		return view
	}

	override fun onResume() {
		super.onResume()
		// Toolbar setup runs only when a listener is present.
		listener?.let {
			it.createImageButton(true, true)
			it.setTitleText(getString(R.string.RefundReceipt))
			it.createTextButton(false, null, null)
		}

		// Load terminal ids into fragment
		val dataItemList = ArrayList<DataItem>()
		// The loop index n becomes the item's position id, and the terminal id becomes its title.
		// The title is what onItemClicked later reads back.
		for (n in 0 until TerminalId.terminalIds().size) {
			val terminalId = TerminalId.terminalIds()[n]
			var deviceName = TerminalId.terminalIdDeviceName(terminalId)
			// A null device name means the id has no device assigned, so the description shows the
			// Unassigned string.
			if (deviceName == null) {
				deviceName = getString(R.string.Unassigned)
			}

			val dataItem = TitleDescriptionData(n, terminalId, deviceName, UiEnums.ChevronStyle.None, UiEnums.ThemeMode.LightAccent)
			dataItemList.add(dataItem)
		}

		// All items go into a single section.
		val  section = SettingsSection().apply {
			setItems(dataItemList)
		}
		val sections = ArrayList<SettingsSection>()
		sections.add(section)
		dataViewAdapter.setData(sections)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onItemClicked(view: DataItemHolder) {
		// Items that are not TitleDescriptionData are ignored.
		val item = view.dataItem as? TitleDescriptionData ?: return
		val selectedId = item.title

		// A non-null device name means the id is already in use, so the user must confirm with Use
		// before it is committed. Cancel does nothing.
		val found = TerminalId.terminalIdDeviceName(selectedId) != null
		if (found) {
			showDialogWithTwoButtons(getString(R.string.Warning),
					getString(R.string.TerminalIDCollision, selectedId),
					DialogButton(getString(R.string.Use), DialogInterface.OnClickListener { _, _ ->
						commitTerminalId(selectedId)
					}), DialogButton(getString(R.string.Cancel)))
		}		else {
			commitTerminalId(selectedId)
		}
	}

	override fun onItemChanged(view: DataItemHolder) {}

	override fun onItemSelected(view: DataItemHolder) {}

	private fun commitTerminalId(terminalId: String) {
		// Loading is shown until saveTerminalId runs its callback. The callback turns loading off
		// and then asks the listener to show its loading state.
		setLoading(true)
		TerminalId.saveTerminalId(terminalId) {
			setLoading(false)
			listener?.showLoading()
		}
	}
}

/*
 * Shows a cancelable modal list of checkable rows and returns the chosen indices to a listener the
 * caller designates. newInstance packs the list, key, title, callback type and choice mode into
 * arguments, and onCreate hands them to the view model, which owns the items and the choice
 * handler. Each checkbox change travels from the view holder through the adapter to the handler's
 * show. submitSelection then sends the handler's indices with the key and dismisses.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.NavHeader
import kotlinx.android.synthetic.main.chooser_list_fragment.*
import kotlinx.android.synthetic.main.list_chooser_item.view.*
import java.io.Serializable
import io.reactivex.Single
import unnamed.ValueCallback as ChooserItemClickListener

class ListChooserFragment : ModalDialogFragment() {

    /**
     * Resolved lazily, on the first submit, so the host is looked up only once the dialog is
     * attached and in use.
     */
    private val callback: ChooserItemClickListener by lazy {
        resolveClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        // Comes from this fragment's ViewModel store, so a recreated fragment reuses the same
        // items and handler state. Arguments must already be set, which newInstance does.
        setViewModel(
            ViewModelProviders.of(
                this,
                ArgsViewModelFactory(arguments!!)
            ).get(CommonLIstChooserFragmentViewModel::class.java)
        )
    }

    /**
     * The cast throws if the chosen host does not implement the listener, and any other callback
     * type throws NotImplementedError.
     */
    private fun resolveClickListener() = when (getViewModel().callbackType) {
        CallbackType.Context -> context as ChooserItemClickListener
        CallbackType.Target -> targetFragment as ChooserItemClickListener
        CallbackType.Parent -> parentFragment as ChooserItemClickListener
        else -> throw NotImplementedError()
    }

    override fun getViewModel(): CommonLIstChooserFragmentViewModel {
        return super.getViewModel() as CommonLIstChooserFragmentViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chooser_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The handler gets this adapter so it can refresh rows, and the done action passed to show
        // submits the current selection and closes the dialog.
        val adapter = ChooserAdapter(
            { changedData, adapter ->
                getViewModel().choiceHandler.show(changedData, adapter) {
                    submitSelection()
                }
            }
        )

        setupHeader()
        setupRecycler(adapter)

        // toList copies the array but keeps the same item objects, so flags changed on those items
        // appear when rows rebind.
        adapter.submitList(getViewModel().data.toList())
    }

    private fun setupHeader() {
        val header = chooser_list_fragment_nav
        getViewModel().title?.let {
            header.setCenterTitleText(it)
        }
        header.addLeftCancelButton {
            debug("Onclick cancel")
            dismiss()
        }
        setupHeaderClick(
            header,
            getViewModel().clickTypeChoice
        )
    }

    private fun setupHeaderClick(header: NavHeader, clickTypeChoice: ChoiceMode) {
        when (clickTypeChoice) {
            ChoiceMode.SingleClick -> {
                // single click choices get no done button
            }
            else -> header.addRightDoneButton {
                submitSelection()
            }
        }
    }

    /**
     * Reads the indices from the handler at the moment of the call and sends them with the
     * caller's key before closing.
     */
    private fun submitSelection() {
        val checked = getViewModel().choiceHandler.selectedIndices
        debug("Onclick done - [checked - $checked]")
        callback.onValues(checked, getViewModel().key)
        dismiss()
    }

    private fun setupRecycler(adapter: ChooserAdapter) {
        val recycler = chooser_list_fragment_recycler
        recycler.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(it.context)
            val divider = DividerItemDecoration(1)
            divider.setColor(talnorioGrayText)
            it.addItemDecoration(divider)
        }
    }

    class ChooserAdapter(
        private val onChangedCallback: (changedData: ListChooserChangedData, adapter: ChooserAdapter) -> Unit
    ) : ClickableListAdapter<ListChooserData>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ListChooserData> {
            return ChooserViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_chooser_item, parent, false),
                onChangedCallback = { onChangedCallback(it, this@ChooserAdapter) }
            )
        }

    }

    class ChooserViewHolder(
        view: View,
        private val onChangedCallback: (changedData: ListChooserChangedData) -> Unit
    ) :
        BaseViewHolder<ListChooserData>(view) {

        override fun bind(data: ListChooserData) {
            val item = itemView
            val chooserStart = item.list_chooser_item_start_text_view
            chooserStart.text = data.startText
            val chooserEnd = item.list_chooser_item_end_text_view
            chooserEnd.text = data.endText
            val chooserCheckbox = item.list_chooser_item_checkbox
            // The no-op listener goes in before isChecked is set, so restoring a recycled row's
            // state is not reported as a user change.
            chooserCheckbox.setOnCheckedChangeListener(NoOpCheckedListener)
            chooserCheckbox.isChecked = data.checked
            chooserCheckbox.setOnCheckedChangeListener { _, checked ->
                chooserCheckbox.post {
                    onChangedCallback(ListChooserChangedData(adapterPosition, checked))
                }
            }
            // A tap anywhere on the row toggles the checkbox through performClick, which fires the
            // listener above. The no-op listener is then installed, so the row stays silent until
            // notifyItemChanged binds it again.
            item.setOnClickListener {
                val chooserCheckbox = item.list_chooser_item_checkbox
                chooserCheckbox.performClick()
                chooserCheckbox.setOnCheckedChangeListener(NoOpCheckedListener)
            }
        }

        object NoOpCheckedListener : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) = Unit
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * These argument keys must match the ones the view model reads. The array is stored as
         * Serializable, which holds because ListChooserData is Serializable.
         */
        fun newInstance(
           list: Array<ListChooserData>,
           key : String, callbackType: CallbackType,
           title: String?,
           clickType: ChoiceMode
        ): Fragment {
            return ListChooserFragment().applyArgs {
                putString("title", title)
                putString("key", key)
                putSerializable("list", list as Serializable)
                putSerializable("TYPE", callbackType)
                putSerializable("EXTRA_CLICK_CHOICE", clickType)
            }
        }


    }
}

private fun debug(message: String) = Logger.debug(message)

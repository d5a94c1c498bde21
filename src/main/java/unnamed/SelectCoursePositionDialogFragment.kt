/*
 * Dialog for choosing a position and a course for an order item, with its choices kept in a view
 * model built from the fragment arguments. Each list gets a SelectCoursePositionData whose
 * callbacks are the fragment's onValueChanged and onItemClick lambdas. Those lambdas find the
 * right list again through recyclerFor, using sortType. In landscape, the list matching the
 * order's sort type is hidden. Done saves the view model, reports orderItem to the parent fragment
 * and closes the dialog.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.order.OrderItem
import kotlinx.android.synthetic.main.order_select_position_fragment.*

class SelectCoursePositionDialogFragment : BaseDialogFragment3() {


    override fun getViewModel(): SelectCoursePositionViewModel {
        return super.getViewModel() as SelectCoursePositionViewModel
    }

    override fun getDefaultStyle(): DialogStyle {
        return DialogStyle.PORTRAIT_DEFAULT
    }

    override fun applyWindowLayout(window: Window) {
        // Portrait uses the base layout. Landscape centers a window one column wide plus 20
        // pixels, at full screen height.
        if (DeviceInfo.isPortrait(context)) {
            super.applyWindowLayout(window)
            return
        }

        window.setGravity(Gravity.CENTER)

        val params = window.attributes
        params.width = resources.getDimension(R.dimen.select_modifiers_column_width).toInt() + 20
        params.height = ViewUtil.getScreenHeight()
        window.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, since every binding step reads viewModel.
        setViewModel(createViewModel())
    }

    private fun getSelectionListenerOrThrow(): OnSelectionClickListener {
        // Throws if the parent fragment is missing or doesn't implement OnSelectionClickListener.
        return parentFragment as SelectCoursePositionDialogFragment.OnSelectionClickListener
    }

    private fun createViewModel(): SelectCoursePositionViewModel {
        return ViewModelProviders.of(
            this,
            SelectCoursePositionViewModelFactory(args = arguments!!)
        )
            .get(SelectCoursePositionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_select_position_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupHeader()
        bindPositionList()
        bindCourseList()
    }

    private fun bindPositionList() {
        val itemTextData = SelectItemTextData(
            prefix = getString(viewModel.positionPrefix),
            footer = getString(viewModel.positionFooter)
        )
        // Position rows use selectedPosition directly as the row index. The Table row click
        // selects index 0.
        val selectionData = SelectCoursePositionData(
            sortType = OrderDetails.SortOrderItemsBy.Position,
            onClickHeader = { onValueChanged(it, 0) },
            onClickAdd = onItemClick,
            onClick = onValueChanged,
            chosen = { viewModel.selectedPosition },
            initialSize = viewModel.positionCount,
            itemTextData = itemTextData
        )
        val positionAdapter = PositionAdapter(selectionData)
        val recycler = order_select_position_recycler
        attachAdapter(recycler, positionAdapter, selectionData)
    }

    private fun bindCourseList() {
        val itemTextData = SelectItemTextData(
            prefix = getString(viewModel.coursePrefix),
            footer = getString(viewModel.courseFooter)
        )
        // There is no header callback here. Rows are course numbers minus courseOffset, so course
        // 3 is row 2.
        val selectionData = SelectCoursePositionData(
            sortType = OrderDetails.SortOrderItemsBy.Course,
            onClickAdd = onItemClick,
            onClick = onValueChanged,
            chosen = { viewModel.selectedCourse - viewModel.courseOffset },
            initialSize = viewModel.courseCount,
            itemTextData = itemTextData
        )
        val courseAdapter = SelectItemAdapter(selectionData)
        val recycler = order_select_course_recycler
        attachAdapter(recycler, courseAdapter, selectionData)
    }

    private fun attachAdapter(
        recycler: RecyclerView,
        positionAdapter: SelectionAdapter,
        selectionData: SelectCoursePositionData
    ) {
        // A hidden list gets no adapter, so its recycler.adapter stays null; onValueChanged
        // tolerates this with ?.
        if (viewModel.isSortedBy(selectionData.sortType)) {
            recycler.gone()
            return
        }

        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = positionAdapter
    }

    private fun setSelection(selectionData: SelectCoursePositionData, value: Int) {
        // Turns a row index back into the stored value. For courses, row 2 becomes course 3 with
        // an offset of 1. Any other sort type throws.
        when (selectionData.sortType) {
            OrderDetails.SortOrderItemsBy.Course -> {
                viewModel.selectedCourse = value + viewModel.courseOffset
            }
            OrderDetails.SortOrderItemsBy.Position -> {
                viewModel.selectedPosition = value
            }

            else -> {
                throw NotImplementedError()
            }
        }
    }

    private fun recyclerFor(selectionData: SelectCoursePositionData): RecyclerView {
        // Any sort type other than Position maps to the course list.
        return if (selectionData.sortType == OrderDetails.SortOrderItemsBy.Position)
            order_select_position_recycler
        else
            order_select_course_recycler
    }

    private val onItemClick: (SelectCoursePositionData) -> Unit = {
        val recycler = recyclerFor(it)
        addRow(recycler, it)
    }

    // Both values are row indexes, since chosen() is row-relative. Changing from row 2 to row 4
    // refreshes rows 2 and 4, so the old row loses its tint and the new row gains it. Picking the
    // current row does nothing.
    private val onValueChanged: (SelectCoursePositionData, Int) -> Unit = { it, newValue ->
        val recycler = recyclerFor(it)

        val oldValue = it.chosen() // assuming non null
        if (oldValue != newValue) {
            setSelection(it, newValue)
            recycler.adapter?.apply {
                this.notifyItemChanged(oldValue)
                this.notifyItemChanged(newValue)
            }
        }
    }

    private fun addRow(recycler: RecyclerView, it: SelectCoursePositionData) {
        val adapter = recycler.adapter as SelectionAdapter
        // The adapter grows first; nextIndex then raises the view model's count, which saveChanges
        // later stores as numGuests.
        adapter.addItem()
        viewModel.nextIndex(it.sortType)
        // Scrolls to the last row so the added row and footer stay visible.
        recycler.scrollToPosition(adapter.itemCount - 1)
    }

    private fun setupHeader() {
        val navHeader = order_select_position_nav_header

        navHeader.setCenterTitleText(getString(viewModel.titleRes))

        navHeader.addLeftCancelButton(
            View.OnClickListener { dismiss() }
        )

        navHeader.addRightDoneButton(
            View.OnClickListener {
                // Saving comes before the callback, so the listener receives the updated
                // positionNo and courseNo.
                viewModel.saveChanges()
                getSelectionListenerOrThrow().onItemSelected(viewModel.orderItem)
                dismiss()
            }
        )
    }

    // The parent fragment must implement this, or Done throws.
    interface OnSelectionClickListener {
        fun onItemSelected(orderItem: OrderItem)
    }

    companion object {
        fun newInstance(
            orderItem: OrderItem,
            initialCourse: Int,
            initialPosition: Int
        ): SelectCoursePositionDialogFragment {
            val f = SelectCoursePositionDialogFragment()
            f.addArgsOnCreate {
                putSerializable("ARGS_ORDER_ITEM", orderItem)
                putInt("ARGS_INITIAL_COURSE", initialCourse)
                putInt("ARGS_INITIAL_POSITION", initialPosition)
            }
            return f
        }

    }

}

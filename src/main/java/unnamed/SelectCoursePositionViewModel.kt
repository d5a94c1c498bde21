package unnamed

import android.app.Application
import android.os.Bundle
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.order.OrderItem
import com.talnorio.androidclient.talnorio

class SelectCoursePositionViewModel(args: Bundle) : BaseViewModel(talnorio.getInstance()) {
    /**
     * Requires an active order when created. If there is none, construction throws.
     */
    private val orderDetails: OrderDetails = talnorio.getInstance().orderManager.activeOrder!!
    val orderItem: OrderItem = args.getSerializable("ARGS_ORDER_ITEM") as OrderItem
    private val positionPrefixRes: Int = R.string.select_position_item_prefix
    private val coursePrefixRes: Int = R.string.Course
    private val positionFooterRes: Int = R.string.AddPosition
    private val courseFooterRes: Int = R.string.AddCourse

    // First row is always the table, so a row index is one less than its course number.
    val courseOffset = 1

    // Course number; the row index in the view is this value minus courseOffset.
    var selectedCourse: Int = args.getInt("ARGS_INITIAL_COURSE")

    // This value is relative to the view.
    var selectedPosition: Int = args.getInt("ARGS_INITIAL_POSITION")

    // Number of positions in order.
    var positionCount = orderDetails.numGuests.toInt()
        /**
         * Only nextIndex grows this, after a position row is added.
         */
        private set

    // Number of courses in order at init.
    var courseCount = computeCourseCount()
        private set
    val positionPrefix: Int get() = positionPrefixRes
    val coursePrefix: Int get() = coursePrefixRes
    val positionFooter: Int get() = positionFooterRes
    val courseFooter: Int get() = courseFooterRes

    /**
     * The count is never below the largest course already used, so every existing course has a
     * row. For example, default 3 and course 5 in use gives 5.
     */
    private fun computeCourseCount(): Int {
        val data: MerchantData = getApplication<talnorio>().getAppComponent().merchantData
        val num = data.defaultNumberOfCourses
        val largestCourseNoInCurrentOrder: Int = orderDetails.largestCourseNo
        return Math.max(num, largestCourseNoInCurrentOrder)
    }

    // Title depends on the orientation and, in landscape, on the order's sort type.

    val titleRes: Int
        get() = if (DeviceInfo.isPortrait(getApplication<Application>())) {
            R.string.SelectCoursesAndPosition
        } else {
            computeTitleRes()
        }

    /**
     * Sorted by position hides the position list and leaves only courses, and the reverse.
     */
    private fun computeTitleRes(): Int {
        return when (orderDetails.sortOrderItemsBy) {
            OrderDetails.SortOrderItemsBy.Position -> R.string.SelectCourse
            OrderDetails.SortOrderItemsBy.Course -> R.string.SelectPositions
            else -> throw IllegalStateException(orderDetails.sortOrderItemsBy.toString())
        }

    }

    /**
     * Always false in portrait, so both lists are shown there.
     */
    fun isSortedBy(sortType: OrderDetails.SortOrderItemsBy): Boolean {
        return !DeviceInfo.isPortrait(getApplication<Application>()) &&
                orderDetails.sortOrderItemsBy == sortType
    }

    /**
     * Returns the count before the increment.
     */
    fun nextIndex(sortType: OrderDetails.SortOrderItemsBy): Int {
        return when (sortType) {
            OrderDetails.SortOrderItemsBy.Position -> positionCount++
            OrderDetails.SortOrderItemsBy.Course -> courseCount++
            else -> throw IllegalStateException(orderDetails.sortOrderItemsBy.toString())
        }
    }

    /**
     * numGuests is overwritten with the count, including any added positions. selectedPosition is
     * stored as a row index, with 0 for the table.
     */
    fun saveChanges() {
        orderDetails.numGuests = positionCount.toLong()
        orderItem.positionNo = selectedPosition
        orderItem.courseNo = selectedCourse
    }

}

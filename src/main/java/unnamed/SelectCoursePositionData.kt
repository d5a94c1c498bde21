/*
 * Holds what a selection list shares: its sort type, its item count (which grows as items are
 * added) and its footer texts and click callbacks.
 */
package unnamed

import com.talnorio.androidclient.model.order.OrderDetails

data class SelectCoursePositionData(val sortType: OrderDetails.SortOrderItemsBy, var initialSize: Int, val itemTextData: SelectItemTextData, val onClickAdd: (SelectCoursePositionData)-> Unit, val onClickHeader: (SelectCoursePositionData)-> Unit ={}, val onClick: (SelectCoursePositionData, Int)-> Unit, val chosen: ()-> Int)
{


}

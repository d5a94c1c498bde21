/*
 * Drag listener that hides a dragged table view when its drag starts and shows it again when the
 * drag ends.
 */
package unnamed

import android.view.DragEvent
import android.view.DragEvent.ACTION_DRAG_ENDED
import android.view.DragEvent.ACTION_DRAG_STARTED
import android.view.View
import com.talnorio.androidclient.ui.table.TableView

internal object TableDragListener : View.OnDragListener{
    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        val dropTarget = (v as TableView).tableViewData.tableData
        val dragSource= (event!!.localState as TableView).tableViewData.tableData
        // Acts only on the view whose table data equals the dragged view's, so other drop targets
        // are left untouched.
        if(dropTarget == dragSource){
            when(event.action){
                ACTION_DRAG_STARTED -> {
                    // Hide dragged view
                    (event.localState as TableView).gone()
                }
                ACTION_DRAG_ENDED -> {
                    // Show again
                    (event.localState as TableView).visible()
                }
            }
        }
        // Returning true keeps this view receiving the later events of the drag.
        return true
    }
}

/*
 * Accumulates scroll gestures into a running pan offset and asks the view to lay out again after
 * each step.
 */
package unnamed

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class ScrollOffsetListener(private val view: View) :  GestureDetector.SimpleOnGestureListener(){
    val offset = PointF()

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        // distanceX/Y is the movement since the last event, so it is subtracted to make content
        // follow the finger.
        offset.set(
                offset.x - distanceX,
                offset.y - distanceY
        )

        view.requestLayout()
        return true
    }
}

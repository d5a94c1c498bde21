/*
 * Gesture detector that wires a ScrollOffsetListener to a view and exposes that listener's
 * accumulated pan offset.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.PointF
import android.view.GestureDetector
import android.view.View

class TableGestureDetector @SuppressLint("ClickableViewAccessibility")
constructor(view: View, private val detector: ScrollOffsetListener = ScrollOffsetListener(view)) : GestureDetector(view.context, detector) {

    val offset: PointF
        get() = detector.offset
}

/*
 * Scale gesture detector over a view group that, by default, creates its own ZoomScaleListener and
 * exposes that listener's clamped zoom factor.
 */
package unnamed

import android.view.ScaleGestureDetector
import android.view.ViewGroup

class ZoomGestureDetector(
    viewGroup: ViewGroup,
    private val onScaleGestureListener : ZoomScaleListener = ZoomScaleListener(viewGroup)
) : ScaleGestureDetector(onScaleGestureListener.viewGroup.context, onScaleGestureListener) {

    val zoomScaleFactor : Float
        get() = onScaleGestureListener.zoomScaleFactor
}

/*
 * Turns pinch gestures into one zoom factor kept between 0.75 and 1.25, pushes it to every child
 * of the view group, then requests a new layout.
 */
package unnamed

import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import androidx.core.math.MathUtils
import androidx.core.view.children
import com.talnorio.androidclient.ui.table.TableView

class ZoomScaleListener(val viewGroup: ViewGroup) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    var zoomScaleFactor = 1.0f
        private set

    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        handleScale(detector)
        // Returning true marks the event handled, so the detector's next scaleFactor is measured
        // from this event rather than accumulated.
        return true
    }

    private fun handleScale(detector: ScaleGestureDetector?) {
        updateZoomScale(detector)
        applyZoomToChildren()
    }

    private fun updateZoomScale(detector: ScaleGestureDetector?) {
        // Compounds the incremental gesture scale onto the running factor. For example, 1.2 × 1.1
        // = 1.32 is clamped to 1.25. A null detector leaves the factor unchanged.
        zoomScaleFactor = MathUtils.clamp(zoomScaleFactor * (detector?.scaleFactor ?: 1.0f), 0.75f, 1.25f)
    }

    private fun applyZoomToChildren() {
        viewGroup.children.forEach {
            applyZoom(it)
        }
        viewGroup.requestLayout()
    }

    private fun applyZoom(it: View?) {
        (it as TableView).zoomScaleFactor = zoomScaleFactor
    }

    companion object

}

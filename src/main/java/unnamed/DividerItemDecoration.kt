/*
 * getItemOffsets reserves height pixels under each row, and onDrawOver paints into exactly that
 * gap for every child currently laid out.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of the given height, in pixels, under each row, in the colour set with setColor.
 */
class DividerItemDecoration(private val height: Int) : RecyclerView.ItemDecoration() {
    /**
     * Until setColor runs, the paint keeps Paint's default colour, opaque black.
     */
    private val paint = Paint()

    fun setColor(color: Int) {
        paint.color = color
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // A child whose bottom is at 200, with height 2, gets a rectangle from 200 to 202.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
        }
    }
}

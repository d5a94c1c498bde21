package unnamed

import android.graphics.Point
import android.graphics.Rect

object RectUtils {
    /** The rect of the given size whose center is point (halves use integer division). */
    fun centeredRect(point: Point, size: TableSize) = Rect(
        point.x - size.width / 2,
        point.y - size.height / 2,
        point.x - size.width / 2 + size.width,
        point.y - size.height / 2 + size.height
    )
}

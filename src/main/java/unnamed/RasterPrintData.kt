/*
 * Holds a bitmap to rasterize together with its RasterType.
 */
package unnamed

import android.graphics.Bitmap

data class RasterPrintData(val bitmap: Bitmap, val type: RasterType)

package unnamed

/**
 * Typy rasteryzacji.
 * Różne typy mają różne progi kontrastu [threshold].
 */
enum class RasterType(val threshold: Int) {
    /**
     * Text uses a higher threshold than barcodes: 235 versus 180.
     */
    TEXT(235),
    BARCODE(180)
}

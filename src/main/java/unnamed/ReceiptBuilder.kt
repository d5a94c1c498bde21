/*
 * Base class for receipt formatters: subclasses override the open hooks for rows, text, feeds,
 * images and print lifecycle, all of which do nothing by default, and build returns the finished
 * output. The final methods are thin adapters that fill in fixed flags or defaults and forward to
 * those hooks. A subclass therefore only implements the primitives, and callers may use any of the
 * alias names. Each alias and its hook must stay matched argument for argument, because the same
 * positional values are passed straight through.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import org.apache.commons.text.WordUtils

abstract class ReceiptBuilder {
    abstract fun build(): Any

    open fun onPrintStart() {}

    open fun onPrintEnd() {}

    open fun onPaperOut() {}

    open fun onCutPaper() {}

    /**
     * Always passes wrap as false, so the sized line is not wrapped.
     */
    fun addSizedLine(textSize: TextSize) =
            addSizedText(textSize, false)

    /**
     * Passes wrap as true and bold as false, so this text is wrapped and never bold.
     */
    fun addText(text: String, centered: Boolean) =
            addTextLine(text, true, false, centered)

    open fun printBitmap(context: Context, logoBitmap: Bitmap?) {}

    open fun printBarcode(image: Bitmap, barcodeString: String) {}

    /**
     * Routes to addRowQuad, passing secondStr in the right slot, isLeftRightOne as the bold flag
     * and isLeftBoldOnly as false.
     */
    fun addRowPair(firstStr: String, secondStr: String, leftCenterEnd: String?, rightCenter: String?, isLeftRightOne: Boolean,
                   isCenterAfterText: Boolean) {
        addRowQuad(firstStr, secondStr, leftCenterEnd, rightCenter, isLeftRightOne, false, isCenterAfterText)
    }

    /**
     * Routes to addRowQuint in the same way: isLeftRightOne becomes the bold flag and
     * isLeftBoldOnly is fixed to false.
     */
    fun addRowTriple(firstStr: String, secondStr: String, right: String?, leftCenterEnd: String?, rightCenter: String?,
                     isLeftRightOne: Boolean, isCenterAfterText: Boolean) {
        addRowQuint(firstStr, secondStr, right, leftCenterEnd, rightCenter, isLeftRightOne, false, isCenterAfterText)
    }

    open fun addRowQuint(firstStr: String, center: String?, right: String?, leftCenterEnd: String?, rightCenter: String?,
                         bold: Boolean, isLeftBoldOnly: Boolean, isCenterAfterText: Boolean) {}

    open fun addRowQuad(firstStr: String, right: String?, leftCenterEnd: String?, rightCenter: String?,
                        bold: Boolean, isLeftBoldOnly: Boolean, isCenterAfterText: Boolean) {}

    open fun addRowFlags(firstStr: String, right: String?, boldLeft: Boolean, boldRight: Boolean, boldCenter: Boolean,
                         isCenterAfterRight: Boolean) {}

    open fun addRowFlagsIndexed(firstStr: String, center: String?, boldLeft: Boolean, boldRight: Boolean, boldCenter: Boolean,
                                isCenterAfterRight: Boolean, centerPos: Int) {}

    open fun addTextLine(text: String, wrap: Boolean, bold: Boolean, centered: Boolean) {}

    open fun addSizedText(textSize: TextSize, wrap: Boolean) {}

    /**
     * Word-wraps using a marker string as the break and then splits on that marker. Long words are
     * broken too, because wrapLongWords is true. For example, "hello world" with maxLength 5
     * becomes "hello<br>world", which gives ["hello", "world"]. Any "<br>" already in the input
     * also causes a split.
     */
    fun wrapText(str: String, maxLength: Int): List<String> {
        val lineBreak = "<br>"
        val wrapped = WordUtils.wrap(str, maxLength, lineBreak, true)
        return wrapped.split(lineBreak)
    }

    open fun setLineSpacing(inPixels: Int) {}

    open fun feedLines(lines: Int) {}

    /**
     * Subclasses can override this, but the default forwards a count of 1 to feedLines.
     */
    open fun feedOneLine() = feedLines(1)

    /**
     * Passes all four flags as false and the length of right as centerPos; centerPos is 0 when
     * right is null.
     */
    fun addPlainRow(firstStr: String, right: String?) =
            addRowFlagsIndexed(firstStr, right, false, false, false, false, right?.length ?: 0)

    @JvmOverloads
    fun addRowText(firstStr: String, right: String?, bold: Boolean = false, large: Boolean = false,
                   newLine: Boolean = false) {
        // Forwards the flags in order to addRowFlagsIndexed: large goes into the boldCenter slot
        // and newLine into the isCenterAfterRight slot. centerPos is the length of right, or 0
        // when right is null.
        addRowFlagsIndexed(firstStr, right, bold, false, large, newLine, right?.length ?: 0)
    }

    // The names ReceiptPrinter lays receipts out with, each one of the rows and rules above.

    @JvmOverloads
    fun addRow(firstStr: String, right: String?, bold: Boolean = false, large: Boolean = false, newLine: Boolean = false) =
            addRowText(firstStr, right, bold, large, newLine)

    fun addRow(firstStr: String, right: String?, boldLeft: Boolean, boldRight: Boolean, boldCenter: Boolean,
               isCenterAfterRight: Boolean) = addRowFlags(firstStr, right, boldLeft, boldRight, boldCenter, isCenterAfterRight)

    fun addColumns(firstStr: String, secondStr: String, leftCenterEnd: String?, rightCenter: String?, isLeftRightOne: Boolean,
                   isCenterAfterText: Boolean) = addRowPair(firstStr, secondStr, leftCenterEnd, rightCenter, isLeftRightOne, isCenterAfterText)

    fun addColumns(firstStr: String, right: String?, leftCenterEnd: String?, rightCenter: String?, bold: Boolean,
                   isLeftBoldOnly: Boolean, isCenterAfterText: Boolean) =
            addRowQuad(firstStr, right, leftCenterEnd, rightCenter, bold, isLeftBoldOnly, isCenterAfterText)

    fun addColumns(firstStr: String, secondStr: String, right: String?, leftCenterEnd: String?, rightCenter: String?,
                   isLeftRightOne: Boolean, isCenterAfterText: Boolean) =
            addRowTriple(firstStr, secondStr, right, leftCenterEnd, rightCenter, isLeftRightOne, isCenterAfterText)

    fun addColumns(firstStr: String, center: String?, right: String?, leftCenterEnd: String?, rightCenter: String?,
                   bold: Boolean, isLeftBoldOnly: Boolean, isCenterAfterText: Boolean) =
            addRowQuint(firstStr, center, right, leftCenterEnd, rightCenter, bold, isLeftBoldOnly, isCenterAfterText)

    fun addText(text: String, bold: Boolean, underline: Boolean, inverse: Boolean) = addTextLine(text, bold, underline, inverse)

    /**
     * Goes through addText(text, centered), so titles are wrapped and not bold.
     */
    fun addTitle(text: String, centered: Boolean) = addText(text, centered)

    fun addHeaderRow(firstStr: String, right: String?) = addPlainRow(firstStr, right)

    fun addBlankLine() = feedOneLine()

    fun feed(lines: Int) = feedLines(lines)

    fun addDivider() = onPrintStart()

    fun addDoubleDivider() = onPrintEnd()

    fun addUnderline() = onPaperOut()

    fun addBarcode(image: Bitmap, barcodeString: String) = printBarcode(image, barcodeString)

    fun addSignature(context: Context, signature: Bitmap?) = printBitmap(context, signature)

    @JvmOverloads
    fun setPaperSize(textSize: TextSize, wrap: Boolean = false) = addSizedText(textSize, wrap)

    fun finish() = onCutPaper()

    /**
     * Returns whatever the subclass's build produces, with no further work.
     */
    fun getOutput() = build()

}

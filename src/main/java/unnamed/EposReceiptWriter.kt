/*
 * Builds an Epson ePOS2 receipt job: each add call appends commands to one Printer taken from the
 * session factory in the constructor, and build adds a feed cut and returns that same Printer.
 * addSizedText has to run before rows are added, because it sets charsPerLine and the scale fields
 * that sendTextSizeCommand and every row width read. Row methods lay text out in fixed-width
 * columns through padColumn, which reads the shared columnGap that addRowQuint and addRowQuad set
 * to 1 for their own layout. Any Epos2Exception from an add call is logged and swallowed, so the
 * job carries on past a failed step.
 */
package unnamed

import com.talnorio.androidclient.R
import android.content.Context
import android.graphics.Bitmap

import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer

class EposReceiptWriter(printerInfo: PrinterInfo) : ReceiptBuilder() {
    /**
     * The session result is cast with as, so construction throws ClassCastException when the
     * result is not a Printer.
     */
    private val printer: Printer =
        PrintSessionFactoryImpls.createSession(PrintJob(printerInfo)).result as Printer
    /**
     * Spaces kept between the first and second column in padColumn; 2 by default.
     */
    private var columnGap: Int = defaultColumnGap
    private var widthScale: Long? = null
    private var heightScale: Long? = null
    /**
     * Stays 0 until addSizedText runs; row and separator widths are all derived from it.
     */
    private var charsPerLine: Int = 0

    override fun addSizedText(textSize: TextSize, allowLarge: Boolean) {
        // Unless allowLarge is set, Large and XLarge fall back to Medium, while Small and XSmall
        // pass through. With 33 base columns, Small fits 33 characters, and Medium and Large fit
        // 33 / 2 = 16 because width doubles; Large also doubles height.
        val size = if (allowLarge) textSize else if (textSize == TextSize.Small || textSize == TextSize.XSmall) textSize else TextSize.Medium
        when (size) {
            TextSize.Small, TextSize.XSmall -> {
                heightScale = 1L
                widthScale = 1L
                lineSpace = defaultLineSpacing
                charsPerLine = baseCharsPerLine
            }
            TextSize.Medium -> {
                heightScale = 1L
                widthScale = 2L
                lineSpace = defaultLineSpacing
                charsPerLine = baseCharsPerLine / 2
            }
            TextSize.Large, TextSize.XLarge -> {
                heightScale = 2L
                widthScale = 2L
                lineSpace = defaultLineSpacing
                charsPerLine = baseCharsPerLine / 2
            }
        }
        sendTextSizeCommand()
    }

    /**
     * Line spacing passed to addLineSpace; every size branch sets it to defaultLineSpacing (30).
     */
    private var lineSpace: Int = 0

    /**
     * Only called at the end of addSizedText, after both scale fields are set, which the !! reads
     * rely on. The bytes form the ESC/POS GS ! character size command.
     */
    private fun sendTextSizeCommand() {
        try {
            printer.addLineSpace(lineSpace)
            // The third byte starts at 0. Height above 1 ORs in 0x01 and width above 1 ORs in
            // 0x10, so Small sends 0x00, Medium 0x10 and Large 0x11.
            var command = byteArrayOf(0x1D, 0x21, 0x00)
            if (heightScale!! > 1L) {
                command[2] = (command[2].toInt() or 0x01).toByte()
            }
            if (widthScale!! > 1L) {
                command[2] = (command[2].toInt() or 0x10).toByte()
            }
            printer.addCommand(command)
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    /**
     * Sends the three-byte ESC r command with 1 to switch on or 0 to switch off; callers pair each
     * on with an off after their line so the mode does not spill into later rows.
     */
    private fun setColorMode(inverse: Boolean) {
        try {
            val inverseVal = if (inverse) 1 else 0
            printer.addCommand(byteArrayOf(0x1B, 0x72, inverseVal.toByte()))
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    /**
     * Centers one line, prints it with a feed, then returns alignment to left so later rows are
     * not centered. When inverse is set, the color command wraps only this line.
     */
    override fun addTextLine(text: String, bold: Boolean, underlined: Boolean, inverse: Boolean) {
        try {
            printer.addTextAlign(Printer.ALIGN_CENTER)
            printer.addTextStyle(
                toFlag(inverse),
                Printer.FALSE,
                toFlag(bold),
                -1
            )
            if (inverse) {
                setColorMode(true)
            }
            printer.addText(text)
            printer.addFeedLine(1)
            if (inverse) {
                setColorMode(false)
            }
            printer.addTextAlign(Printer.ALIGN_LEFT)
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    /**
     * Gives the second text exactly its own length as column width, so it is never cut; e.g.
     * second "12.00" leaves 33 - 5 - 2 = 26 columns for the first text at Small size.
     */
    override fun addRowFlags(firstStr: String, second: String?, bold: Boolean, underlined: Boolean, inverse: Boolean, wrap: Boolean) {
        val secondValue = second ?: ""
        val secondWidth = secondValue.length
        addRowFlagsIndexed(firstStr, secondValue, bold, underlined, inverse, wrap, secondWidth)
    }

    /**
     * Lays one row across charsPerLine with second right-aligned in secondIndexMax columns;
     * underlined also toggles the color command around the row.
     */
    override fun addRowFlagsIndexed(firstStr: String, second: String?, bold: Boolean, underlined: Boolean, inverse: Boolean, wrap: Boolean, secondIndexMax: Int) {
        try {
            // The flags reach the printer in these positions: the third one as underline,
            // the fourth as reverse print and the fifth as line wrapping.
            printer.addTextStyle(
                toFlag(underlined),
                toFlag(bold),
                Printer.FALSE,
                -1
            )
            if (underlined) {
                setColorMode(true)
            }

            val line = padColumn(
                firstStr,
                second,
                charsPerLine,
                secondIndexMax,
                inverse
            )
            printer.addText(line)
            printer.addFeedLine(1)
            if (underlined) {
                setColorMode(false)
            }
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    override fun addRowQuint(firstStr: String, center: String?, right: String?, leftCenterEnd: String?, rightCenter: String?,
                             bold: Boolean, isLeftBoldOnly: Boolean, isCenterAfterText: Boolean) {
        try {
            printer.addTextStyle(toFlag(isLeftBoldOnly), Printer.FALSE, toFlag(bold), -1)
            val originalPadding = columnGap
            columnGap = 1

            // At 33 columns the last four texts sit right-aligned in 6-column cells (5 characters
            // and the gap), which leaves the first text 33 - 24 - 1 = 8 columns.
            val cellWidth = charsPerLine / 5
            var cells = ""
            // With columnGap 1, each step leaves room for everything built so far (cells.length +
            // 6 - 5 - 1), so earlier cells are never cut. A null or empty text still yields 6
            // spaces, which keeps the cell strip 24 wide.
            for (text in listOf(center, right, leftCenterEnd, rightCenter)) cells = padColumn(cells, text, cells.length + cellWidth, cellWidth - columnGap, false)
            printer.addText(padColumn(firstStr, cells, charsPerLine, cells.length, false))
            printer.addFeedLine(1)
            columnGap = originalPadding
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    override fun addRowQuad(
        firstStr: String,
        cell2Small: String?,
        cell3Big: String?,
        cell4Big: String?,
        cell5Big: Boolean,
        cell6: Boolean,
        cell7: Boolean
    ) {
        try {
            printer.addTextStyle(
                toFlag(cell6),
                Printer.FALSE,
                toFlag(cell5Big),
                -1
            )

            val originalPadding = columnGap
            columnGap = 1

            // At 33 columns: cell1Width = 33 / 4 - 1 = 7, and the wide widths are 2 * 7 + 1 = 15.
            val cell1Width = charsPerLine / 4 - 1
            val cell2Width = cell1Width
            val cell3Width = cell1Width
            val cell4Width = 2 * cell1Width + 1
            val cell5Width = 2 * cell1Width + 1
            val cell6Width = charsPerLine

            // Each half is built from two 7-column right-aligned cells padded to 15. The final
            // call right-aligns the 15-column right half against the 15-column left half, leaving
            // 33 - 30 = 3 spaces between them.
            val leftSmall = padColumn("", firstStr, cell1Width, cell2Width, false)
            val leftBig = padColumn(leftSmall, cell2Small, cell4Width, cell3Width, false)
            val rightFront = padColumn("", cell3Big, cell1Width, cell2Width, false)
            val rightBig = padColumn(rightFront, cell4Big, cell5Width, cell3Width, false)
            val fullLine = padColumn(leftBig, rightBig, cell6Width, cell5Width, false)

            if (cell6) {
                setColorMode(true)
            }
            printer.addText(fullLine)
            printer.addFeedLine(1)
            if (cell6) {
                setColorMode(false)
            }
            columnGap = originalPadding
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    override fun feedLines(lines: Int) {
        try {
            printer.addFeedLine(lines)
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    /**
     * Prints a signature block: the localized Signature label, an extra feed, an X row, and then a
     * dash row of the full line width via onPrintStart.
     */
    override fun printBitmap(context: Context, image: Bitmap?) {
        val label = context.getString(R.string.Signature)
        addRowFlags(label, "", false, false, false, false)
        feedOneLine()
        addRowFlags("X", null, false, false, false, false)
        onPrintStart()
    }

    /**
     * Prints barcodeString as a bold centered text line.
     */
    override fun printBarcode(image: Bitmap, barcodeString: String) {
        addTextLine(barcodeString, true, false, false)
    }

    override fun onPrintStart() {
        setLineSpacing(charsPerLine)
    }

    /**
     * Prints a plain row of dashes min(width, charsPerLine) long; e.g. width 40 at Small size
     * gives 33 dashes.
     */
    override fun setLineSpacing(width: Int) {
        try {
            val limit = minOf(width, charsPerLine)
            val separator = StringBuilder()
            for (i in 0 until limit) {
                separator.append("-")
            }
            printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, -1)
            printer.addText(separator.toString())
            printer.addFeedLine(1)
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    /**
     * Closes the receipt body with a plain full-width row of '='.
     */
    override fun onPrintEnd() {
        try {
            printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, -1)
            val separator = Strings.repeat(charsPerLine, '=')
            printer.addText(separator)
            printer.addFeedLine(1)
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    /**
     * Prints a plain full-width row of '_'.
     */
    override fun onPaperOut() {
        try {
            printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, -1)
            val separator = Strings.repeat(charsPerLine, '_')
            printer.addText(separator)
            printer.addFeedLine(1)
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
    }

    /**
     * Appends a feed-and-cut and returns the same Printer holding every buffered command; sending
     * them is up to the caller.
     */
    override fun build(): Any {
        try {
            printer.addCut(Printer.CUT_FEED)
        } catch (e: Epos2Exception) {
            Logger.debug(e.localizedMessage)
        }
        return printer
    }

    /**
     * Builds one row of exactly colWidth characters when both parts fit: first on the left, second
     * right-aligned in secondWidth columns, with columnGap between them. An empty or null second
     * gives the first the whole width. An overlong first text is cut, but only when its room is
     * positive. With wrapLines it is split by wrapText instead, and the later pieces follow on new
     * lines after lineSeparator. Example: colWidth 33, secondWidth 5, gap 2, with "Coffee" and
     * "3.50", gives 6 + 23 spaces + 4 = 33.
     */
    private fun padColumn(first: String, second: String?, colWidth: Int, secondWidth: Int, wrapLines: Boolean): String {
        var firstValue = first
        var secondValue = second ?: ""
        var maxFirstWidth = colWidth - secondWidth - columnGap
        var wrapped: List<String> = emptyList()

        if (secondValue.isEmpty()) {
            maxFirstWidth = colWidth
        }

        if (firstValue.length > maxFirstWidth) {
            if (!wrapLines) {
                if (maxFirstWidth > 0) {
                    firstValue = firstValue.substring(0, maxFirstWidth)
                }
            } else {
                wrapped = wrapText(firstValue, maxFirstWidth)
                firstValue = if (wrapped.isNotEmpty()) {
                    wrapped[0]
                } else {
                    ""
                }
            }
        }

        if (secondValue.length > secondWidth) {
            secondValue = secondValue.substring(0, secondWidth)
        }

        // When the parts overrun colWidth this is negative, and the empty range adds no padding.
        val paddingNeeded = colWidth - firstValue.length - secondValue.length
        val padding = StringBuilder()
        for (i in 0 until paddingNeeded) {
            padding.append(" ")
        }

        val wrappedLines = StringBuilder()
        for (i in 1 until wrapped.size) {
            wrappedLines.append(lineSeparator).append(wrapped[i])
        }

        return firstValue + padding.toString() + secondValue + wrappedLines.toString()
    }

    /**
     * Turns a Boolean into the 1/0 Int passed to addTextStyle next to Printer.FALSE.
     */
    fun toFlag(value: Boolean): Int {
        return if (value) 1 else 0
    }

    companion object {
        private const val IMAGE_WIDTH_MAX = 512
        /**
         * Characters per line at normal size; Medium and Large halve it.
         */
        private var baseCharsPerLine: Int = 33
        private var defaultColumnGap: Int = 2
        private var defaultLineSpacing: Int = 30
        /**
         * Placed before each wrapped continuation piece.
         */
        private var lineSeparator: String = "\r\n"
    }
}

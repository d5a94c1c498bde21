/*
 * Builds Star printer command bytes for one receipt. Each ReceiptBuilder call appends style
 * command arrays and UTF-8 text to a single buffer, and build() returns that buffer with a
 * trailing feed. addSizedText changes shared layout state (characters per line, padding, cell
 * widths), and formatRow uses that state to pad fixed-width rows with spaces. Calls must come in
 * print order: a size stays in force until changed, and each method that turns bold or emphasis on
 * turns it off again before returning.
 */
package unnamed

import com.talnorio.androidclient.R
import android.content.Context
import android.graphics.Bitmap

/**
 * Star receipt renderer implementation
 */
class StarReceiptRenderer : ReceiptBuilder() {
    /**
     * Bytes build up here across every append until build() copies the buffer and clears it.
     */
    private val commandBuffer = ArrayList<Byte>()

    private fun appendText(s: String) {
        appendBytes(encodeText(s))
    }

    private fun appendBytes(arr: Array<Byte>) {
        commandBuffer.addAll(arr.toList())
    }

    /**
     * Column counts in formatRow use String characters taken before this encoding, so a character
     * that needs several UTF-8 bytes still counts as one column.
     */
    private fun encodeText(s: String): Array<Byte> {
        return s.toByteArray(Charsets.UTF_8).toTypedArray()
    }

    /**
     * Layout state starts at the Small values and changes only in addSizedText; the row methods
     * and formatRow read it, so a size change affects every row added later.
     */
    private var charsPerLine: Int = smallCharsPerLine
    private var paddingLeft: Int = smallPaddingLeft
    private var currentWidth: Int = smallWidth
    private var currentPadding: Int = smallPadding

    /**
     * Writes a rule of spacing dashes and then a line feed; no spacing command is sent.
     */
    override fun setLineSpacing(spacing: Int) {
        val line = Strings.repeat(spacing, '-')
        appendText(line)
        feedOneLine()
    }

    override fun addTextLine(text: String, bold: Boolean, underline: Boolean, italic: Boolean) {
        // Centring is switched on before the styles and back to left after them, so the rows that
        // follow stay left-aligned; the styles are turned off after the line feed, in reverse
        // order.
        appendBytes(alignCenterCommand)
        if (bold) appendBytes(boldOnCommand)
        if (italic) appendBytes(emphasisOnCommand)
        appendText(text)
        feedOneLine()
        if (italic) appendBytes(emphasisOffCommand)
        if (bold) appendBytes(boldOffCommand)
        appendBytes(alignLeftCommand)
    }

    override fun addRowQuad(firstStr: String, txt2: String?, txt3: String?, txt4: String?, bold: Boolean, italic: Boolean, wrap: Boolean) {
        if (bold) appendBytes(boldOnCommand)
        if (italic) appendBytes(emphasisOnCommand)

        // Worked at Small size (width 12, paddingLeft 2, padding 12): firstWidth is 26, the
        // columns that txt2 and txt3 take together.
        val firstWidth = currentWidth + paddingLeft + currentPadding
        // With an empty first and maxChars equal to leftWidth, formatRow right-aligns txt2 in a
        // 12-column cell, cut to 12 characters; an empty txt2 yields 12 spaces.
        val formattedTxt2 = formatRow("", txt2, currentWidth, currentWidth, false)
        // Puts the txt2 cell first and right-aligns txt3 so the combined string ends at column 26;
        // txt3 is cut to currentPadding characters.
        val line1 = formatRow(formattedTxt2, txt3, firstWidth, currentPadding, false)

        // The 26-column block is right-aligned on the full line, which leaves firstStr 42 - 26 - 2
        // = 14 columns, wrapped or cut by formatRow.
        val finalLine = formatRow(firstStr, line1, charsPerLine, firstWidth, wrap)
        appendText(finalLine)
        feedOneLine()

        if (italic) appendBytes(emphasisOffCommand)
        if (bold) appendBytes(boldOffCommand)
    }

    override fun addRowQuint(firstStr: String, txt2: String?, txt3: String?, txt4: String?, txt5: String?, bold: Boolean, italic: Boolean, wrap: Boolean) {
        if (bold) appendBytes(boldOnCommand)
        if (italic) appendBytes(emphasisOnCommand)

        // At Small size the last four texts sit right-aligned in 8-column slots (6 characters and
        // the gap), which leaves firstStr 42 - 32 - 2 = 8 columns.
        val slotWidth = charsPerLine / 5
        var cells = ""
        // Each pass adds one right-aligned cell: the string built so far is the left text,
        // maxChars grows by slotWidth, and the text is cut to slotWidth - paddingLeft characters;
        // a null text gives a blank cell.
        for (text in listOf(txt2, txt3, txt4, txt5)) cells = formatRow(cells, text, cells.length + slotWidth, slotWidth - paddingLeft, false)
        // At Medium or Large size the slots are 21 / 5 = 4 columns holding 3 characters, which
        // leaves firstStr 21 - 16 - 1 = 4 columns.
        appendText(formatRow(firstStr, cells, charsPerLine, cells.length, wrap))
        feedOneLine()

        if (italic) appendBytes(emphasisOffCommand)
        if (bold) appendBytes(boldOffCommand)
    }

    override fun addRowFlags(firstStr: String, txt2: String?, bold: Boolean, italic: Boolean, wrap: Boolean, indent: Boolean) {
        if (bold) appendBytes(boldOnCommand)
        if (italic) appendBytes(emphasisOnCommand)

        // Reserving exactly txt2's length means txt2 is never cut, and firstStr gets the rest; at
        // Small with txt2 "x2" it has 42 - 2 - 2 = 38 columns. A null or empty txt2 lets firstStr
        // use the whole line.
        val spaces = txt2?.length ?: 0
        val line2 = formatRow(firstStr, txt2, charsPerLine, spaces, wrap)
        appendText(line2)
        feedOneLine()

        if (italic) appendBytes(emphasisOffCommand)
        if (bold) appendBytes(boldOffCommand)
    }

    override fun addRowFlagsIndexed(firstStr: String, txt2: String?, bold: Boolean, italic: Boolean, wrap: Boolean, indent: Boolean, indexValue: Int) {
        if (bold) appendBytes(boldOnCommand)
        if (italic) appendBytes(emphasisOnCommand)

        // thresh equals the room formatRow would give firstStr next to a txt2 cell of indexValue
        // columns.
        val thresh = charsPerLine - indexValue - paddingLeft
        // Split example at Small: indexValue 34 gives thresh 42 - 34 - 2 = 6, below minSplitWidth
        // 10, so a 12-character firstStr prints alone on a full line and txt2 follows on the next.
        // A long firstStr with thresh of 10 or more is wrapped or cut within one row instead.
        if (firstStr.length > thresh && thresh < minSplitWidth) {
            // left-align entire text, then description right-aligned
            val leftLine = formatRow(firstStr, "", charsPerLine, 0, wrap)
            appendText(leftLine)
            feedOneLine()

            // The right text is cut to indexValue characters and padded to the full width; the
            // feed after the branch ends this second line.
            val rightLine = formatRow("", txt2, charsPerLine, indexValue, wrap)
            appendText(rightLine)
        } else {
            val line = formatRow(firstStr, txt2, charsPerLine, indexValue, wrap)
            appendText(line)
        }
        feedOneLine()

        if (italic) appendBytes(emphasisOffCommand)
        if (bold) appendBytes(boldOffCommand)
    }

    /**
     * Only layout state and size commands are set here; the new widths apply to rows added
     * afterwards.
     */
    override fun addSizedText(textSize: TextSize, bold: Boolean) {
        when (textSize) {
            // Restores the base companion values, which are the same values the fields start with.
            TextSize.Small -> {
                charsPerLine = smallCharsPerLine
                paddingLeft = smallPaddingLeft
                currentWidth = smallWidth
                currentPadding = smallPadding
                appendBytes(smallTextCommand)
                appendBytes(normalHeightCommand)
            }
            TextSize.Medium -> {
                // Medium and Large both give 21 chars, padding 1, and widths of 6; Large also
                // sends double height.
                charsPerLine = smallCharsPerLine * 2 / 4
                paddingLeft = smallPaddingLeft * 2 / 4
                currentWidth = smallWidth * 2 / 4
                currentPadding = smallPadding * 2 / 4
                appendBytes(doubleWidthCommand)
                appendBytes(normalHeightCommand)
            }
            TextSize.Large -> {
                charsPerLine = smallCharsPerLine / 2
                paddingLeft = smallPaddingLeft / 2
                currentWidth = smallWidth / 2
                currentPadding = smallPadding / 2
                appendBytes(doubleWidthCommand)
                appendBytes(doubleHeightCommand)
            }
            else -> {}
        }
    }

    /**
     * Appends count CRLF breaks as text; a count of zero or less adds nothing.
     */
    override fun feedLines(count: Int) {
        for (i in 0 until count) appendText(lineBreak)
    }

    /**
     * The rule follows the current size: 42 underscores at Small, 21 at Medium or Large.
     */
    override fun onPaperOut() {
        // bold underscore full width
        val underlineLine = Strings.repeat(charsPerLine, '_')
        appendBytes(boldOnCommand)
        appendText(underlineLine)
        appendBytes(boldOffCommand)
        feedOneLine()
    }

    /**
     * Opens the receipt with a dash rule as wide as the current line.
     */
    override fun onPrintStart() {
        setLineSpacing(charsPerLine)
    }

    /**
     * Closes with a bold rule of '=' at the current line width, followed by a line feed.
     */
    override fun onPrintEnd() {
        val footer = Strings.repeat(charsPerLine, '=')
        appendBytes(boldOnCommand)
        appendText(footer)
        appendBytes(boldOffCommand)
        feedOneLine()
    }

    /**
     * Only the barcode string is printed, as a centred bold line through addTextLine.
     */
    override fun printBarcode(image: Bitmap, barcodeString: String) {
        addTextLine(barcodeString, true, false, false)
    }

    /**
     * Prints the R.string.Signature label padded to the full line, an extra feed that leaves a
     * gap, an "X" line and then a dash rule through onPrintStart.
     */
    override fun printBitmap(context: Context, signature: Bitmap?) {
        var txt = context.getString(R.string.Signature)
        addRowFlags(txt, "", false, false, false, false)
        feedOneLine()
        txt = "X"
        addRowFlags(txt, "", false, false, false, false)
        onPrintStart()
    }

    /**
     * Appends feedLinesCommand last and returns the buffer as an ArrayList<Byte> typed Any; a
     * second build with no calls in between returns only feedLinesCommand.
     */
    override fun build(): Any {
        appendBytes(feedLinesCommand)
        // Copying before the clear keeps the returned list intact while the buffer is reused for
        // the next receipt.
        val commands = commandBuffer.clone()
        commandBuffer.clear()
        return commands
    }

    /**
     * Lays out one fixed-width row: first on the left and second right-aligned, maxChars columns
     * in total. leftWidth is the number of columns kept for second, and second is cut to that
     * length; first gets maxChars - leftWidth - paddingLeft columns. Both widths are forced with
     * !!, so callers must pass numbers. Example at Small: ("Burger", "9.99", 42, 12) gives
     * "Burger", 32 spaces and "9.99", 42 columns in all.
     */
    private fun formatRow(first: String?, second: String?, maxChars: Int?, leftWidth: Int?, wrap: Boolean): String {
        var leftPart = ""
        val leftText = first ?: ""
        var rightText = second ?: ""
        var available = maxChars!! - leftWidth!! - paddingLeft
        var lines: List<String> = emptyList()
        // An empty right text frees its cell, so the left text may use all of maxChars.
        if (rightText.isEmpty()) {
            available = maxChars
        }

        // Wrap or cut the left text when it does not fit
        if (leftText.length > available) {
            // With wrap on, the first line from wrapText goes into the row and any further lines
            // are added after CRLF breaks, unpadded.
            if (wrap) {
                lines = wrapText(leftText, available)
                if (lines.isNotEmpty()) {
                    leftPart = lines[0]
                }
            } else {
                Logger.debug("First = $leftText, Chars = $available")
                // Without wrap, the left text is cut to fit. The room is negative when leftWidth
                // plus paddingLeft is more than maxChars; it is clamped to 0 so substring gets a
                // valid end, and the left text becomes empty.
                if (available < 0) {
                    available = 0
                }
                leftPart = leftText.substring(0, available)
            }
        } else {
            leftPart = leftText
        }

        // Cutting the right text to leftWidth characters keeps the cell widths fixed in the
        // multi-column rows.
        if (rightText.length > leftWidth) {
            rightText = rightText.substring(0, leftWidth)
        }

        // Simple alignment: left then spaces then right, followed by any wrapped lines
        val spaces = maxChars - leftPart.length - rightText.length
        val sb = StringBuilder()
        for (i in 0 until spaces) sb.append(" ")
        val extraLines = StringBuilder()
        for (i in 1 until lines.size) {
            extraLines.append(lineBreak)
            extraLines.append(lines[i])
        }
        return leftPart + sb + rightText + extraLines
    }

    companion object {
        /**
         * CRLF break used by feedLines and between wrapped lines; it is shared by all instances.
         */
        private var lineBreak: String = "\r\n"

        // Star command templates
        private val alignLeftCommand = arrayOf(0x1B.toByte(), 0x1D.toByte(), 0x61.toByte(), 0x00.toByte())
        private val alignCenterCommand = arrayOf(0x1B.toByte(), 0x1D.toByte(), 0x61.toByte(), 0x01.toByte())
        private val alignRightCommand = arrayOf(0x1B.toByte(), 0x1D.toByte(), 0x61.toByte(), 0x02.toByte())
        private val tabCommand = arrayOf(0x09.toByte())
        private val emphasisOnCommand = arrayOf(0x1B.toByte(), 0x34.toByte())
        private val emphasisOffCommand = arrayOf(0x1B.toByte(), 0x35.toByte())
        private val boldOnCommand = arrayOf(0x1B.toByte(), 0x45.toByte())
        private val boldOffCommand = arrayOf(0x1B.toByte(), 0x46.toByte())
        private val underlineOnCommand = arrayOf(0x1B.toByte(), 0x2D.toByte(), 0x01.toByte())
        private val underlineOffCommand = arrayOf(0x1B.toByte(), 0x2D.toByte(), 0x00.toByte())
        private val cutCommand = arrayOf(0x1B.toByte(), 0x69.toByte(), 0x00.toByte(), 0x00.toByte())
        private val expandedSize1Command = arrayOf(0x1B.toByte(), 0x69.toByte(), 0x01.toByte(), 0x01.toByte())
        private val expandedSize2Command = arrayOf(0x1B.toByte(), 0x69.toByte(), 0x02.toByte(), 0x02.toByte())
        private val expandedSize3Command = arrayOf(0x1B.toByte(), 0x69.toByte(), 0x03.toByte(), 0x03.toByte())
        private val expandedSize4Command = arrayOf(0x1B.toByte(), 0x69.toByte(), 0x04.toByte(), 0x04.toByte())
        private val expandedSize5Command = arrayOf(0x1B.toByte(), 0x69.toByte(), 0x05.toByte(), 0x05.toByte())
        private val smallTextCommand = arrayOf(0x1B.toByte(), 0x57.toByte(), 0x00.toByte())
        private val normalHeightCommand = arrayOf(0x1B.toByte(), 0x68.toByte(), 0x00.toByte())
        private val doubleWidthCommand = arrayOf(0x1B.toByte(), 0x57.toByte(), 0x01.toByte())
        private val doubleHeightCommand = arrayOf(0x1B.toByte(), 0x68.toByte(), 0x01.toByte())
        private val feedLinesCommand = arrayOf(0x1B.toByte(), 0x64.toByte(), 0x02.toByte())
        private val lineFeed0Command = arrayOf(0x1B.toByte(), 0x61.toByte(), 0x00.toByte())
        private val lineFeed1Command = arrayOf(0x1B.toByte(), 0x61.toByte(), 0x01.toByte())
        private val lineFeed2Command = arrayOf(0x1B.toByte(), 0x61.toByte(), 0x02.toByte())
        private val beepCommand = arrayOf(0x09.toByte())
        private const val newLine = "\r\n"          // always use CRLF for Star printers
        private val inverseOnCommand = arrayOf(0x1D.toByte(), 0x42.toByte(), 0x01.toByte())
        private val inverseOffCommand = arrayOf(0x1D.toByte(), 0x42.toByte(), 0x00.toByte())
        private val boldModeOnCommand = arrayOf(0x1B.toByte(), 0x45.toByte(), 0x01.toByte())
        private val boldModeOffCommand = arrayOf(0x1B.toByte(), 0x45.toByte(), 0x00.toByte())
        private val underlineThickOnCommand = arrayOf(0x1B.toByte(), 0x2D.toByte(), 0x02.toByte())
        private val underlineSecondOnCommand = arrayOf(0x1B.toByte(), 0x2D.toByte(), 0x01.toByte())
        private val underlineSecondOffCommand = arrayOf(0x1B.toByte(), 0x2D.toByte(), 0x00.toByte())
        private val finalCutCommand = arrayOf(0x1B.toByte(), 0x64.toByte(), 0x02.toByte())

        // Global configuration
        private var smallCharsPerLine = 42         // base char count at small font
        private var smallPaddingLeft = 2  // left padding for small font
        private var minSplitWidth = 10       // below this the row is split over two lines
        private var smallWidth = 12   // width for small font size group
        private var smallPadding = 12      // padding for small font
    }
}

/*
 * Builds a receipt as a vertical LinearLayout of cell views and turns it into a bitmap. Each
 * ReceiptBuilder call appends views to the lazily created root layout: text cells, colored bars,
 * empty cells, a signature or a barcode. build() measures that layout at the printable width,
 * draws it into an ARGB bitmap and then clears it, so the renderer can be reused. Style state
 * comes from one of two presets applied by init. addSizedText changes the text sizes for every row
 * added after it. Both public constructors call init before any content can be added.
 */
package unnamed

import com.talnorio.androidclient.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.talnorio.androidclient.print.ui.PrintBarcodeCell
import com.talnorio.androidclient.print.ui.PrintCenterAlignedTextCell
import com.talnorio.androidclient.print.ui.PrintEmptyCell
import com.talnorio.androidclient.print.ui.PrintFiveTextCell
import com.talnorio.androidclient.print.ui.PrintFourTextCell
import com.talnorio.androidclient.print.ui.PrintSignatureCell
import com.talnorio.androidclient.print.ui.PrintTwoTextCell

import java.util.Arrays

/**
 * Renders receipt content as an Android [LinearLayout] view or bitmap for printing.
 *
 * Implements [ReceiptBuilder] to draw text rows, separators, barcodes, signatures,
 * and vertical spacing as Android UI elements. The rendered view can be returned
 * as a bitmap via [build] for raster printing.
 */
open class ReceiptRenderer private constructor(private val context: Context) : ReceiptBuilder() {
    companion object {
        private const val NO_MARGIN = 0
        /**
         * Used for the root layout's margins: 9 on top and 18 at the bottom.
         */
        private var defaultPadding: Int = 9
        protected fun getDefaultPadding(): Int = defaultPadding

        private const val smallPadding = 9;
        private val transparentColor = R.color.transparent
        private const val thinLineWidth = 4;
        private const val headerGap = 23;
        private const val barcodeMaxWidth = 700;
        private const val footerGap = 40;
        /**
         * Bar heights for the view preset: dividerThickness feeds thinLine and dividerHeight feeds
         * lineHeight.
         */
        private var dividerThickness = 2;
        private var dividerHeight = 2;
        private const val signatureWidth = 290;
        private const val signatureHeight = 220;
        /**
         * Text sizes in sp for the view preset.
         */
        private var defaultTextSize: Int = 16
        private var defaultBoldTextSize: Int = 18
        /**
         * 68 underscores, drawn as the paper-out separator.
         */
        private val longSeparator = Strings.repeat(68, '_')
        private val shortSeparator = Strings.repeat(34, '_')
    }

    /**
     * init replaces this through setPrintWidth, so read it through the overridable getPrintWidth.
     */
    private var printWidth: Int = PrintConstants.defaultWidth

    /**
     * Subtracted from both sides of the print width to get the printable width.
     */
    private var horizontalMargin: Int = 0
    /**
     * Height of the bar added by onPrintEnd: 8 px in the plain preset versus 5 px for
     * onPrintStart's bar.
     */
    private var thinLine: Int = 0
    private var lineHeight: Int = 0
    /**
     * TextView.textSize interprets these values as sp.
     */
    private var textSize: Int = 0
    private var boldTextSize: Int = 0
    private var textColor: Int = 0
    private var lineColor: Int = 0
    /**
     * Set to Plain by init. Reading it before init throws UninitializedPropertyAccessException.
     */
    protected lateinit var printMode: ContentMode
    /**
     * Only the width-based constructor sets this. When true, onPaperOut draws a thick bar instead
     * of an underscore row.
     */
    private var replaceHyphenWithLine: Boolean = false
    /**
     * Stays null when the renderer is built with the width-based constructor.
     */
    private var printerSettings: PrinterInfo? = null
    private val normalTypeface: Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    private val boldTypeface: Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

    /**
     * The width is captured on first access, so a later setPrintWidth does not resize these layout
     * params. renderBitmap still measures at the current printable width.
     */
    private val receiptLayout: LinearLayout by lazy {
        LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(getPrintableWidth(), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, getDefaultPadding(), 0, getDefaultPadding() * 2)
            }
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Chooses the view preset when renderToView is true and the plain preset otherwise. No printer
     * settings are kept.
     */
    constructor(
        context: Context,
        printWidth: Int,
        renderToView: Boolean,
        replaceHiffenWithThickLine: Boolean
    ) : this(context) {
        init(null, printWidth, renderToView)
        this.replaceHyphenWithLine = replaceHiffenWithThickLine
    }

    /**
     * Always uses the plain preset. When printerSettings is null, the default width is used.
     */
    constructor(context: Context, printerSettings: PrinterInfo?) : this(context) {
        init(
            settings = printerSettings,
            printWidth = printerSettings?.printWidth ?: PrintConstants.defaultWidth,
            isView = false
        )
    }

    /**
     * init calls this during construction, so an override runs before the subclass's own
     * properties are initialized.
     */
    protected open fun setPrintWidth(printWidth: Int) {
        this.printWidth = printWidth
    }

    protected open fun getPrintWidth(): Int = printWidth

    /**
     * Measuring with an exact width and an unspecified height makes the layout as tall as its
     * stacked children. An empty layout measures 0 high, and createBitmap throws
     * IllegalArgumentException for a zero height, so at least one row must be added before build.
     */
    private fun renderBitmap(): Bitmap {
        receiptLayout.measure(
            View.MeasureSpec.makeMeasureSpec(getPrintableWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val bitmap = Bitmap.createBitmap(
            receiptLayout.measuredWidth,
            receiptLayout.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // layout() gives the children their positions. Without it, draw would paint them at
        // unassigned bounds.
        receiptLayout.layout(0, 0, receiptLayout.measuredWidth, receiptLayout.measuredHeight)
        receiptLayout.draw(canvas)
        return bitmap
    }

    /**
     * The width must be set before the presets run, because applyViewDefaults reads getPrintWidth
     * to compute the margin.
     */
    protected fun init(
        settings: PrinterInfo?,
        printWidth: Int,
        isView: Boolean
    ) {
        printerSettings = settings;
        setPrintWidth(printWidth)

        printMode = ContentMode.Plain
        if (isView) {
            applyViewDefaults()
        } else {
            applyPlainDefaults()
        }
    }

    private fun applyViewDefaults() {
        val relativeMargin = 0.08f
        // An 8% margin rounded to the nearest pixel: for width 576, (576 × 0.08 + 0.5).toInt() =
        // (46.08 + 0.5).toInt() = 46.
        horizontalMargin = (getPrintWidth() * relativeMargin + 0.5f).toInt()
        thinLine = dividerThickness
        lineHeight = dividerHeight
        textSize = defaultTextSize
        boldTextSize = defaultBoldTextSize

        textColor = talnorioLightText
        lineColor = talnorioDarkAccent
    }

    /**
     * With no margin, the printable width equals the full print width.
     */
    private fun applyPlainDefaults() {
        horizontalMargin = NO_MARGIN
        thinLine = 8
        lineHeight = 5
        textSize = 18
        boldTextSize = 18

        textColor = black
        lineColor = black
    }


    /**
     * For example, 576 − 2 × 46 = 484 in the view preset, or 576 in the plain preset.
     */
    private fun getPrintableWidth(): Int = getPrintWidth() - horizontalMargin * 2

    /**
     * Returns the same lazily created layout. The first call creates it.
     */
    fun getReceiptLayout2(): LinearLayout = receiptLayout

    /**
     * The bitmap is drawn pixels, so clearing the views afterwards leaves it intact and starts the
     * next receipt empty.
     */
    override fun build(): Any {
        val bitmap = renderBitmap()
        getReceiptLayout2().removeAllViews()
        return bitmap
    }

    /**
     * A header always gets Large. Both sizes are set to the same value, so bold and normal text
     * match from here on, for every later row. Example: Medium with a scale of 1.5 gives (22 ×
     * 1.5).toInt() = 33.
     */
    override fun addSizedText(textSize: TextSize, isHeader: Boolean) {
        val effectiveSize = if (isHeader) TextSize.Large else textSize
        val fontSize = when (effectiveSize) {
            TextSize.XSmall -> 14
            TextSize.Small -> 18
            TextSize.Medium -> 22
            TextSize.Large -> 26
            TextSize.XLarge -> 30
        }
        boldTextSize = (fontSize * PrintConstants.scale).toInt()
        this.textSize = boldTextSize
    }

    /**
     * Reads the sizes current at call time, so each view keeps the size in force when it was
     * added.
     */
    private fun styleTextView(view: TextView, isBold: Boolean) {
        view.setTextColor(textColor)
        view.textSize = (if (isBold) boldTextSize else textSize).toFloat()
        view.typeface = if (isBold) boldTypeface else normalTypeface
    }

    /**
     * Uses a fixed 14 sp, unaffected by the presets or addSizedText.
     */
    private fun styleSmallTextView(view: TextView, isBold: Boolean) {
        view.setTextColor(textColor)
        view.textSize = 14f
        view.typeface = if (isBold) boldTypeface else normalTypeface
    }

    /**
     * Adds one centered cell styled with the current color and size.
     */
    override fun addTextLine(text: String, isBold: Boolean, isUnderline: Boolean, isHeader: Boolean) {
        val single = PrintCenterAlignedTextCell(context)
        val view = single.textView!!
        styleTextView(view, isBold)
        view.text = text
        getReceiptLayout2().addView(single)
    }

    override fun addRowFlags(
        firstStr: String,
        rightText: String?,
        isBold: Boolean,
        isUnderline: Boolean,
        isNumericRight: Boolean,
        isHeader: Boolean
    ) {
        // Delegates with row index 0.
        addRowFlagsIndexed(firstStr, rightText, isBold, isUnderline, isNumericRight, isHeader, 0)
    }

    override fun addRowFlagsIndexed(
        firstStr: String,
        rightText: String?,
        isBold: Boolean,
        isUnderline: Boolean,
        isNumericRight: Boolean,
        isHeader: Boolean,
        rowIndex: Int
    ) {
        val two = PrintTwoTextCell(context)
        val first = two.firstTextView!!
        styleTextView(first, isBold)
        first.text = firstStr
        val second = two.secondTextView
        // Null or "" hides the second cell. GONE removes it from layout entirely.
        if (rightText.isNullOrEmpty()) second!!.visibility = View.GONE else {
            styleTextView(second!!, isBold)
            second.text = rightText
        }
        getReceiptLayout2().addView(two)
    }

    override fun addRowQuad(
        firstStr: String,
        centerText: String?,
        rightLabel: String?,
        rightValue: String?,
        isBold: Boolean,
        isUnderline: Boolean,
        allowExpansion: Boolean
    ) {
        // With a right value, the label is centered and the value shown. Without one, the fourth
        // cell is removed and the label aligns to the end.
        val quad = PrintFourTextCell(context)
        val hasRightValue = !rightValue.isNullOrEmpty()

        val first = quad.firstTextView!!
        styleTextView(first, isBold)
        // allowExpansion lets the first text wrap onto a second line.
        if (allowExpansion) {
            first.minLines = 1
            first.maxLines = 2
        }
        first.text = firstStr

        val second = quad.secondTextView!!
        styleTextView(second, isBold)
        second.text = centerText

        val third = quad.thirdTextView!!
        styleTextView(third, isBold)
        third.textAlignment = if (hasRightValue) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_END
        third.text = rightLabel

        val fourth = quad.fourthTextView
        if (hasRightValue) {
            styleTextView(fourth!!, isBold)
            fourth.text = rightValue
        } else {
            fourth!!.visibility = View.GONE
        }
        getReceiptLayout2().addView(quad)
    }

    override fun addRowQuint(
        firstStr: String,
        firstText: String?,
        secondText: String?,
        rightText: String?,
        fifthText: String?,
        isBold: Boolean,
        isUnderline: Boolean,
        allowExpansion: Boolean
    ) {
        // All five cells use the small fixed 14 sp style. Null texts display as empty.
        val quint = PrintFiveTextCell(context)

        quint.firstTextView!!.apply {
            styleSmallTextView(this, isBold)
            if (allowExpansion) {
                minLines = 1
                maxLines = 2
            }
            text = firstStr
        }
        
        quint.secondTextView!!.apply {
            styleSmallTextView(this, isBold)
            text = firstText
        }
        
        quint.thirdTextView!!.apply {
            styleSmallTextView(this, isBold)
            text = secondText
        }
        
        quint.fourthTextView!!.apply {
            styleSmallTextView(this, isBold)
            text = rightText
        }
        
        quint.fifthTextView!!.apply {
            styleSmallTextView(this, isBold)
            text = fifthText
        }

        getReceiptLayout2().addView(quint)
    }

    override fun onPaperOut() {
        // A thick bar takes the place of the underscore row when replaceHyphenWithLine is set.
        if (replaceHyphenWithLine) {
            onPrintEnd()
        } else {
            val two = PrintTwoTextCell(context)
            val first = two.firstTextView!!
            first.setTextColor(lineColor)
            first.textSize = textSize.toFloat()
            first.typeface = normalTypeface
            // A single line keeps the 68 underscores on one row even when they are wider than the
            // printable width.
            first.maxLines = 1
            first.text = longSeparator
            two.secondTextView!!.visibility = View.GONE
            getReceiptLayout2().addView(two)
        }
    }

    override fun onPrintStart() {
        // Full-width bar lineHeight pixels tall in lineColor: 5 px in the plain preset.
        val lineVisual: View = View(context)
        lineVisual.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                lineHeight
            )
        )
        lineVisual.setBackgroundColor(lineColor)
        getReceiptLayout2().addView(lineVisual)
    }

    override fun setLineSpacing(height: Int) {
        // height is a count of '-' characters. For example, 3 adds a "---" row with an empty right
        // side, and 0 or a negative value adds nothing.
        if (height > 0) {
            val dashes = CharArray(height).also { Arrays.fill(it, '-') }
            addRowText(String(dashes), "", false, false, false)
        }
    }

    override fun onPrintEnd() {
        // Full-width bar thinLine pixels tall: 8 px in the plain preset.
        val lineVisual: View = View(context)
        lineVisual.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                thinLine
            )
        )
        lineVisual.setBackgroundColor(lineColor)
        getReceiptLayout2().addView(lineVisual)
    }

    override fun feedLines(height: Int) {
        // The blank space scales with the current textSize and the requested number of lines.
        getReceiptLayout2().addView(
            PrintEmptyCell(context)
                .apply { setEmptyLines(textSize, height) }
        )
    }

    /**
     * The passed context, not the renderer's, builds both views and resolves the label string. A
     * bold "Signature" label row precedes the image cell, which receives the bitmap as given,
     * including null.
     */
    override fun printBitmap(context: Context, bitmap: Bitmap?) {
        val two = PrintTwoTextCell(context)
        val first = two.firstTextView!!
        styleTextView(first, true)
        first.text = context.getString(R.string.Signature)
        getReceiptLayout2().addView(two)

        getReceiptLayout2().addView(
            PrintSignatureCell(context)
                .apply {
                    setTextSize(textSize)
                    setSignatureBitmap(bitmap)
                }
        )
    }

    override fun printBarcode(image: Bitmap, barcodeString: String) {
        val barcodeView = PrintBarcodeCell(context)
        barcodeView.setBarcodeBitmap(image)
        // receiptLayout is the same view getReceiptLayout2 returns.
        receiptLayout.addView(barcodeView)
    }

    /**
     * Adds nothing to the layout.
     */
    override fun onCutPaper() {}
    protected fun getPrinterSettings(): PrinterInfo? = printerSettings
}

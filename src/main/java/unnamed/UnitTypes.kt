/*
 * Holds unit lookup tables and formats quantities with unit abbreviations. Two lazily built
 * private maps back it: conversions, keyed by source unit and then target mass unit with a
 * multiplying factor, and abbreviations, from upper-case unit names to short labels.
 * formatQuantity reads only abbreviations, through getAbbreviation. It treats HOUR specially by
 * splitting the amount into whole hours and rounded minutes.
 */
package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

object UnitTypes {
    /**
     * Holds the factor that turns an amount in the outer unit into the inner unit; for example,
     * conversions["lb"]["oz"] is 16, so 2 lb is 32 oz. Only oz, lb, g, kg and mg appear, and no
     * unit maps to itself.
     */
    private val conversions: HashMap<String, HashMap<String, BigDecimal>> by lazy {
        val set = HashMap<String, HashMap<String, BigDecimal>>()

        set["oz"] = hashMapOf(
                "lb" to BigDecimal(0.0625),
                "g" to BigDecimal(28.3495),
                "kg" to BigDecimal(0.0283495),
                "mg" to BigDecimal(28349.5)
        )

        set["lb"] = hashMapOf(
                "oz" to BigDecimal(16),
                "g" to BigDecimal(453.592),
                "kg" to BigDecimal(0.453592),
                "mg" to BigDecimal(453592)
        )

        set["g"] = hashMapOf(
                "oz" to BigDecimal(0.35274),
                "lb" to BigDecimal(0.00220462),
                "kg" to BigDecimal(0.001),
                "mg" to BigDecimal(1000)
        )

        set["kg"] = hashMapOf(
                "oz" to BigDecimal(35.274),
                "lb" to BigDecimal(2.20462),
                "g" to BigDecimal(1000),
                "mg" to BigDecimal(1000000)
        )

        set["mg"] = hashMapOf(
                "oz" to BigDecimal(0.00035274),
                "lb" to BigDecimal(0.0000022046200000),
                "g" to BigDecimal(0.001),
                "kg" to BigDecimal(0.000001)
        )

        set
    }

    private val abbreviations: HashMap<String, String> by lazy {
        val set = HashMap<String, String>()

        set["UNIT"] = "unit"
        set["GRAM"] = "g"
        set["KILOGRAM"] = "kg"
        set["MILLIGRAM"] = "mg"
        set["OUNCE"] = "oz"
        set["POUND"] = "lb"
        set["KILOMETER"] = "km"
        set["METER"] = "m"
        set["CENTIMETER"] = "cm"
        set["MILLIMETER"] = "mm"
        set["YARD"] = "yd"
        set["FOOT"] = "ft"
        set["INCH"] = "in"
        set["GALLON"] = "gal"
        set["QUART"] = "qt"
        set["PINT"] = "pt"
        set["CUP"] = "cup"
        set["FLUID_OUNCE"] = "fl oz"
        set["LITER"] = "l"
        set["MILLILITER"] = "ml"
        set["SQUARE_INCH"] = "sq in"
        set["SQUARE_FOOT"] = "sq ft"
        set["SQUARE_METER"] = "sq m"
        set["HOUR"] = "hr"
        set["MINUTE"] = "min"
        set
    }

    /**
     * Unknown names, including already abbreviated ones such as "g", give an empty string rather
     * than null.
     */
    fun getAbbreviation(unitType: String): String {
        return if (abbreviations.containsKey(unitType))
            abbreviations[unitType].orEmpty()
        else
            ""
    }

    fun formatQuantity(quantity: BigDecimal, timeUnit: String): String {
        if (timeUnit == "HOUR") {
            // Example: 1.75 gives hours 1 and minutes 105 - 60 = 45, so the result is "1 hr 45
            // min".
            val hours = quantity.setScale(0, RoundingMode.FLOOR)
            val minutes = quantity.multiply(BigDecimal(60)).subtract(hours.multiply(BigDecimal(60)))
                    .setScale(0, RoundingMode.HALF_UP)
            return if (hours.isZero()) {
                "$minutes ${getAbbreviation("MINUTE")}"
            } else {
                "$hours ${getAbbreviation("HOUR")} $minutes ${getAbbreviation("MINUTE")}"
            }
        }

        // Any other unit is printed with BigDecimal's toString, e.g. 2.5 with POUND gives "2.5
        // lb"; an unknown unit leaves an empty label after the space.
        return "$quantity ${getAbbreviation(timeUnit)}"
    }
}

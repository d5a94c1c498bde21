package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Formats numbers and percents for display, and joins lists of names; the text checks of
 * EmailValidator are reached under this name too.
 */
public class NumberFormatter extends EmailValidator {

    /** A percent value as text: 15 gives "15%", 8.250 gives "8.25%". */
    public static String formatPercent(BigDecimal percent) {
        return format(percent, Math.max(percent.stripTrailingZeros().scale(), 0)) + "%";
    }

    /** A percent value with exactly scale decimals: (12.3456, 2) gives "12.35%". */
    public static String formatPercentWithScale(BigDecimal percent, int scale) {
        return percent.setScale(scale, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    /** A tax rate, given in percent, as text: 8.25 gives "8.25%". */
    public static String formatTaxRate(BigDecimal rate) {
        return formatPercent(rate);
    }

    /** The number with at most maxDecimals decimals and no trailing zeros: (1.50, 2) gives "1.5". */
    public static String format(BigDecimal value, int maxDecimals) {
        DecimalFormat format = new DecimalFormat("0");
        format.setMaximumFractionDigits(maxDecimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** The number without trailing zeros: 10.00 gives "10", 2.50 gives "2.5". */
    public static String formatNumber(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /** The items' texts with the separator between them; an empty list gives "". */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            if (text.length() > 0) text.append(separator);
            text.append(item);
        }
        return text.toString();
    }

    /** The digits of the text, in order. */
    public static String digitsOnly(String text) {
        return extractDigits(text);
    }
}

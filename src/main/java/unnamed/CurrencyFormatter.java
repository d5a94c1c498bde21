/*
 * Keeps one process-wide locale and currency and formats, rounds, parses and converts money
 * amounts with them. configure or reset replace the locale and currency and null the cached
 * NumberFormat and symbol objects, and the getters rebuild them lazily on the next call.
 * Formatting goes formatCurrency to formatWith, which prints negative amounts as their magnitude
 * passed to wrapParenthesis. Minor-unit conversion scales by the currency's decimal count.
 */
package unnamed;

import android.text.TextUtils;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerDenomination;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class CurrencyFormatter {
    /**
     * Guards lazy creation of the two cached number formats.
     */
    private static final Object lock = new Object();

    private static Locale locale = Locale.getDefault();
    private static Currency currency = Currency.getInstance(Locale.getDefault());
    /**
     * Null means not built yet, or cleared by configure or reset. The next getter call rebuilds it
     * from the current locale and currency.
     */
    private static NumberFormat currencyFormat;
    private static NumberFormat integerCurrencyFormat;
    private static DecimalFormatSymbols currencySymbols;

    /**
     * Returns the cash drawer denominations for the app's configured locale.
     * @return List of CashDrawerDenomination
     */
    static public List<CashDrawerDenomination> getCashDrawerDenominations() {
        // Reads the locale from the app component, not this class's locale field, so the
        // denominations can follow a different locale than the one set by configure.
        final Locale locale = talnorio.getInstance().getAppComponent().getLocale();
        return CashDrawerDenominations.Companion.getDenominationsForLocale(locale);
    }

    public static String getCurrencyName() {
        // Only EUR and GBP get their own name; every other code, CAD included, falls through to
        // the Dollars string.
        switch (currency.getCurrencyCode()) {
            case "EUR":
                return talnorio.getInstance().getString(R.string.Euros);
            case "GBP":
                return talnorio.getInstance().getString(R.string.Pounds);
        }
        return talnorio.getInstance().getString(R.string.Dollars);
    }

    public static void reset() {
        locale = Locale.getDefault();
        currency = Currency.getInstance(locale);
        currencyFormat = null;
        integerCurrencyFormat = null;
        currencySymbols = null;
    }

    public static void configure(String localeName, String currencyCode) {
        // An empty or null locale name falls back to the device default, and an empty currency
        // code becomes USD. Currency.getInstance throws IllegalArgumentException for an unknown
        // code.
        final boolean isNoLocale = TextUtils.isEmpty(localeName);
        if (TextUtils.isEmpty(currencyCode)) {
            currencyCode = "USD";
        }
        locale = isNoLocale ? Locale.getDefault() : parseLocale(localeName);
        currency = Currency.getInstance(currencyCode);
        // Reset the NumberFormat instances so that they're recreated with the updated settings.
        currencyFormat = null;
        integerCurrencyFormat = null;
        currencySymbols = null;
    }

    /**
     * "en_US" gives language en and country US. A name without an underscore gives Locale.US, and
     * any parts after the second are ignored.
     */
    private static Locale parseLocale(String localeName) {
        if (localeName != null) {
            String[] parts = localeName.split("_");
            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }
        }
        return Locale.US;
    }

    public static String getCurrencyCode() {
        return currency.getCurrencyCode();
    }

    /**
     * The null check runs again inside the lock so that two callers cannot both build the format.
     */
    public static synchronized NumberFormat getCurrencyFormat() {
        if (currencyFormat == null) {
            synchronized (lock) {
                if (currencyFormat == null) {
                    initCurrencyFormat();
                }
            }
        }
        return currencyFormat;
    }

    private static void initCurrencyFormat() {
        currencyFormat = NumberFormat.getCurrencyInstance(locale);
        currencyFormat.setCurrency(currency);
        currencyFormat.setMinimumIntegerDigits(1);
        // Minimum and maximum fraction digits are equal, so with 2 decimals 5 prints as 5.00.
        // HALF_UP makes BigDecimal 1.005 print as 1.01.
        currencyFormat.setMinimumFractionDigits(getCurrencyDecimals());
        currencyFormat.setMaximumFractionDigits(getCurrencyDecimals());
        currencyFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    public static synchronized NumberFormat getIntegerCurrencyFormat() {
        if (integerCurrencyFormat == null) {
            synchronized (lock) {
                if (integerCurrencyFormat == null) {
                    initIntegerCurrencyFormat();
                }
            }
        }
        return integerCurrencyFormat;
    }

    private static void initIntegerCurrencyFormat() {
        // No fraction digits with HALF_UP, so 12.5 prints as 13 and 12.49 as 12.
        integerCurrencyFormat = NumberFormat.getCurrencyInstance(locale);
        integerCurrencyFormat.setCurrency(currency);
        integerCurrencyFormat.setMinimumIntegerDigits(1);
        integerCurrencyFormat.setMinimumFractionDigits(0);
        integerCurrencyFormat.setMaximumFractionDigits(0);
        integerCurrencyFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Built lazily like the formats, but without the lock.
     */
    private static DecimalFormatSymbols getCurrencySymbols() {
        if (currencySymbols == null) {
            currencySymbols = new DecimalFormatSymbols(locale);
            currencySymbols.setCurrency(currency);
        }
        return currencySymbols;
    }

    public static String getCurrencySymbol() {
        return getCurrencySymbols().getCurrencySymbol();
    }

    public static int getCurrencyDecimals() {
        return getDecimalsForCode(currency.getCurrencyCode());
    }

    /**
     * Returns 2 for every code, including the ones listed.
     */
    public static int getDecimalsForCode(String code) {
        switch (code) {
            case "CAD":
            case "EUR":
            case "GBP":
            case "USD":
                return 2;
            default:
                return 2;
        }
    }

    /**
     * A null amount becomes 0.00. For example, 2.345 becomes 2.35.
     */
    public static BigDecimal roundToCurrency(BigDecimal amount) {
        return (amount == null ? BigDecimal.ZERO : amount)
                .setScale(getCurrencyDecimals(), RoundingMode.HALF_UP);
    }

    public static String formatRoundedCurrency(final BigDecimal amount) {
        return formatCurrency(roundToCurrency(amount));
    }

    /**
     * A null amount is formatted as zero. For a negative amount, the format receives its positive
     * magnitude.
     */
    public static String formatWith(NumberFormat numberFormat, BigDecimal amount) {
        if (amount == null) { amount = BigDecimal.ZERO; }
        if (BigDecimalKt.isNotNegative(amount)) {
            return numberFormat.format(amount);
        } else {
            return StringWrapKt.wrapParenthesis(numberFormat.format(amount.negate()));
        }
    }

    public static String formatCurrency(BigDecimal amount) {
        return formatWith(getCurrencyFormat(), amount);
    }

    public static String format(BigDecimal amount) {
        return formatCurrency(amount);
    }

    public static long toMinorUnits(BigDecimal amount) {
        return toMinorUnitsScaled(amount, getCurrencyDecimals());
    }

    public static long toMinorUnitsScaled(BigDecimal amount, int decimalsFrom) {
        // Rounds HALF_UP in BigDecimal. 12.345 at 2 decimals becomes 1234.5 and rounds
        // to 1235, while -12.345 gives -1235.
        BigDecimal scaled = amount.scaleByPowerOfTen(decimalsFrom).setScale(0, RoundingMode.HALF_UP);
        return scaled.longValue();
    }

    public static BigDecimal fromMinorUnits(long amount) {
        return fromMinorUnitsScaled(amount, getCurrencyDecimals());
    }

    public static BigDecimal fromMinorUnitsScaled(long amount, int decimalsTo) {
        // The scale of the result equals decimalsTo, so 1235 at 2 decimals gives 12.35 and 5 gives
        // 0.05.
        return new BigDecimal(amount).scaleByPowerOfTen(-decimalsTo);
    }

    /**
     * nf.parse may return a Long or a Double; going through its toString keeps the printed digits.
     * Unparseable text is logged and yields zero instead of an exception.
     */
    public static BigDecimal parseAmount(NumberFormat nf, String amount) {
        try {
            return new BigDecimal(nf.parse(amount).toString());
        } catch (ParseException e) {
            Logger.debugThrowable(e);
            return BigDecimal.ZERO;
        }
    }

    public static String formatAccounting(BigDecimal amount) {
        String formatted = formatCurrency(amount.negate());
        if (BigDecimalKt.isNotNegative(amount)) {
            return formatted;
        } else {
            return String.format("(%s)", formatted);
        }
    }
}

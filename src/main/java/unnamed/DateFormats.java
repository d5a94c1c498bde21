/*
 * Supplies date formatting and parsing helpers built on lazily cached SimpleDateFormat instances,
 * one per pattern. Most use getLocale(), which is Locale.US until setLocale is called; the
 * date-time and RFC 1123 formats are fixed to Locale.US. setLocale clears every cache so getters
 * rebuild with the new locale. Parse helpers return null or throw ParseException, depending on the
 * method. Further helpers describe elapsed time between two dates and convert between Date and
 * Unix seconds.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
    /**
     * Stays null until setLocale. getLocale substitutes Locale.US, and that is the value every
     * locale-dependent format is built with.
     */
    private static Locale locale;

    /**
     * Each cached format stays null until its getter first builds it. resetFormats nulls all of
     * them at once.
     */
    private static SimpleDateFormat dateTimeFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat rfc1123Format;
    private static SimpleDateFormat longDayFormat;
    private static SimpleDateFormat shortDateTimeFormat;
    private static SimpleDateFormat monthFormat;
    private static SimpleDateFormat shortDateFormat;
    private static SimpleDateFormat mediumDateFormat;
    private static SimpleDateFormat longDateFormat;
    private static SimpleDateFormat timeWithSecondsFormat;
    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat dayTimeFormat;
    private static SimpleDateFormat dateTimeAmPmFormat;
    private static SimpleDateFormat time24Format;
    private static SimpleDateFormat yearFormat;
    private static DateFormatSymbols dateFormatSymbols;

    /**
     * Leaves the locale as it is. Formats built with a fixed Locale.US come back the same after a
     * reset.
     */
    public static void resetFormats() {
        dateTimeFormat = null;
        dateFormat = null;
        rfc1123Format = null;
        longDayFormat = null;
        shortDateTimeFormat = null;
        monthFormat = null;
        shortDateFormat = null;
        mediumDateFormat = null;
        longDateFormat = null;
        timeWithSecondsFormat = null;
        timeFormat = null;
        dayTimeFormat = null;
        dateTimeAmPmFormat = null;
        time24Format = null;
        dateFormatSymbols = null;
        yearFormat = null;
    }


    /**
     * Sets locale for localized date formatting specifics like month names,
     * AM/PM symbols, etc.
     * @param locale Locale, ie: settings.getLocale()
     */
    public static void setLocale(Locale locale) {
        // Formats built after this call use the new locale. Instances a caller already holds keep
        // the old one.
        DateFormats.locale = locale;
        resetFormats();
    }

    public static Locale getLocale() { return (locale == null) ? Locale.US : locale; }

    public static DateFormatSymbols getDateFormatSymbols() {
        if (dateFormatSymbols == null) {
            dateFormatSymbols = new DateFormatSymbols(getLocale());
        }
        return dateFormatSymbols;
    }

    public static String[] getMonths() {
        // DateFormatSymbols returns 13 month entries, and the last one is empty for the Gregorian
        // calendar.
        return getDateFormatSymbols().getMonths();
    }

    /** Format date with locale-specific symbols, does not use cached instance */
    public static String format(Date date, String formatString) {
        // Builds a fresh formatter on each call, so nothing is shared between callers.
        final SimpleDateFormat sdf = new SimpleDateFormat(formatString, getLocale());
        return sdf.format(date);
    }

    /**
     * Returns null on a ParseException after logging it at debug level, so callers must handle
     * null.
     */
    public static Date parseDate(SimpleDateFormat format, String date) {
        try {
            // Text that does not begin with a match yields null; trailing characters after a match
            // are ignored by SimpleDateFormat.parse. One thread at a time: a format that threads share
            // garbles what it parses.
            synchronized (format) {
                return format.parse(date);
            }
        } catch (ParseException e) {
            Logger.debugThrowable(e);
        }
        return null;
    }

    public static synchronized SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            // Fixed to Locale.US with 24-hour HH, so the text does not change with the configured
            // locale.
            dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        }
        return dateTimeFormat;
    }

    /**
     * Returns null on failure like parseDate but does not log. It locks the same instance that
     * formatDateTime locks.
     */
    public static Date parseDateTime(String dateTime) {
        Date date;
        try {
            synchronized (getDateTimeFormat()) {
                date =  getDateTimeFormat().parse(dateTime);
            }
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    public static Date parseDateTimeQuietly(String dateTime) {
        return parseDate(getDateTimeFormat(), dateTime);
    }

    public static String formatNowDateTime() {
        return formatDateTime(new Date());
    }

    public static String formatDateTime(Date date) {
        synchronized (getDateTimeFormat()) {
            return getDateTimeFormat().format(date);
        }
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Compares MM/dd/yyyy strings in the formatter's time zone, so 23:59 and 00:01 of the next
        // day are different days.
        return getDateFormat().format(date1.getTime())
               .equals(getDateFormat().format(date2.getTime()));
    }

    public static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy", getLocale());
        }
        return dateFormat;
    }

    public static String formatLongDateTime(Date date) {
        // Builds a new formatter each time.
        return new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss", getLocale()).format(date);
    }

    public static String formatTimeAndDate(Date date) {
        // HH is 24-hour while aa adds a marker, so 2:05 in the afternoon prints as 14:05 PM.
        return new SimpleDateFormat("HH:mm aa MM/dd/yyyy", getLocale()).format(date);
    }

    public static Date parseShortDate(String date) {
        return parseDate(getDateFormat(), date);
    }

    public static String formatDate(Date date) {
        return getDateFormat().format(date);
    }

    public static SimpleDateFormat getRfc1123Format() {
        if (rfc1123Format == null) {
            // Fixed to Locale.US so day and month names come out in English. z prints the
            // formatter's time zone, which is the device default unless changed.
            rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        }
        return rfc1123Format;
    }

    public static String formatRfc1123(Date date) {
        return getRfc1123Format().format(date);
    }

    public static SimpleDateFormat getLongDayFormat() {
        if (longDayFormat == null) {
            // The full day-of-week name.
            longDayFormat = new SimpleDateFormat("EEEE, MMMM d yyyy", getLocale());
        }
        return longDayFormat;
    }

    public static String formatNowLongDay() {
        return formatLongDay(new Date());
    }

    /** Seconds since 1970-01-01 UTC, now. */
    public static long timeIntervalSince1970() {
        // Integer division drops the milliseconds, so 1999 ms counts as 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static String formatLongDay(Date date) {
        return getLongDayFormat().format(date);
    }

    public static SimpleDateFormat getShortDateTimeFormat() {
        if (shortDateTimeFormat == null) {
            // A single M leaves the month unpadded, and hh is the 12-hour clock.
            shortDateTimeFormat = new SimpleDateFormat("M-dd-yy hh:mm a", getLocale());
        }
        return shortDateTimeFormat;
    }

    public static String formatNowShortDateTime() {
        return formatShortDateTime(new Date());
    }

    public static String formatShortDateTime(Date date) {
        return getShortDateTimeFormat().format(date);
    }

    public static SimpleDateFormat getMonthFormat() {
        if (monthFormat == null) {
            monthFormat = new SimpleDateFormat("MM", getLocale());
        }
        return monthFormat;
    }

    public static String formatNowMonth() {
        return formatMonth(new Date());
    }

    public static String formatMonth(Date date) {
        return getMonthFormat().format(date);
    }

    public static SimpleDateFormat getYearFormat() {
        if (yearFormat == null) {
            // Only the last two digits of the year.
            yearFormat = new SimpleDateFormat("yy", getLocale());
        }
        return yearFormat;
    }

    public static String formatNowYear() {
        return formatYear(new Date());
    }

    public static String formatYear(Date date) {
        return getYearFormat().format(date);
    }

    public static SimpleDateFormat getShortDateFormat() {
        if (shortDateFormat == null) {
            shortDateFormat = new SimpleDateFormat("MM/dd/yy", getLocale());
        }
        return shortDateFormat;
    }

    public static String formatNowShortDate() {
        return formatShortDate(new Date());
    }

    public static String formatShortDate(Date date) {
        return getShortDateFormat().format(date);
    }

    public static SimpleDateFormat getMediumDateFormat() {
        if (mediumDateFormat == null) {
            mediumDateFormat = new SimpleDateFormat("MMM dd yyyy", getLocale());
        }
        return mediumDateFormat;
    }

    public static String formatMediumDate(Date date) {
        return getMediumDateFormat().format(date);
    }

    public static SimpleDateFormat getLongDateFormat() {
        if (longDateFormat == null) {
            longDateFormat = new SimpleDateFormat("MMMM dd, yyyy", getLocale());
        }
        return longDateFormat;
    }

    public static String formatNowLongDate() {
        return formatLongDate(new Date());
    }

    public static String formatLongDate(Date date) {
        return getLongDateFormat().format(date);
    }

    public static SimpleDateFormat getTimeWithSecondsFormat() {
        if (timeWithSecondsFormat == null) {
            // hh is the 12-hour clock, so 14:05:09 prints as 02:05:09 with the PM marker.
            timeWithSecondsFormat = new SimpleDateFormat("hh:mm:ss aa", getLocale());
        }
        return timeWithSecondsFormat;
    }

    public static String formatTimeWithSeconds(Date date) {
        return getTimeWithSecondsFormat().format(date);
    }

    public static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null) {
            timeFormat =  new SimpleDateFormat("hh:mm aa", getLocale());
        }
        return timeFormat;
    }

    public static String formatNowTime() {
        return formatTime(new Date());
    }

    public static String formatTime(Date date) {
        return getTimeFormat().format(date);
    }

    public static SimpleDateFormat getDayTimeFormat() {
        if (dayTimeFormat == null) {
            dayTimeFormat = new SimpleDateFormat("MM/dd, hh:mm aa", getLocale());
        }
        return dayTimeFormat;
    }

    public static String formatDayTime(Date date) {
        return getDayTimeFormat().format(date);
    }

    public static SimpleDateFormat getDateTimeAmPmFormat() {
        if (dateTimeAmPmFormat == null) {
            dateTimeAmPmFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", getLocale());
        }
        return dateTimeAmPmFormat;
    }

    /** MM/dd/yyyy hh:mm aa */
    public static Date parseDateTimeAmPm(String dateTime) throws ParseException {
        // Builds a new US-locale formatter each time, so US AM/PM markers parse whatever locale is
        // configured.
        return new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US).parse(dateTime);
    }

    /** MM/dd/yyyy hh:mm aa */
    public static Date parseDateTimeAmPmCached(String dateTime) throws ParseException {
        // Uses the cached formatter with the configured locale, so the AM/PM text must match that
        // locale's markers. Failures throw instead of returning null.
        return getDateTimeAmPmFormat().parse(dateTime);
    }

    public static String formatDateTimeAmPm(Date date)  {
        return getDateTimeAmPmFormat().format(date);
    }

    public static SimpleDateFormat getTime24Format() {
        if (time24Format == null) {
            time24Format = new SimpleDateFormat("HH:mm:ss", getLocale());
        }
        return time24Format;
    }

    public static Date parseTime24(String date) {
        return parseDate(getTime24Format(), date);
    }

    public static String formatTime24(Date date) {
        return getTime24Format().format(date);
    }

    /**
     * Given two dates, this method would return the elapsed time between those dates in a
     * readable format
     * e.g. 1h 2m
     */
    public static String describeElapsed(Date date1, Date date2, boolean shortMode) {
        String result = "";

        // Positive when date2 is later. Differences under one second truncate to zero.
        int secondsElapsed = (int) ((date2.getTime() - date1.getTime()) / 1000);

        // Only a difference of exactly zero seconds takes this branch; other differences under a
        // minute reach the Now fallback further down.
        if (secondsElapsed == 0) {
            result = talnorio.getInstance().getString(R.string.Now);
        } else {

            int timeInSeconds = Math.abs(secondsElapsed);

            // Breaks the difference down by days, then hours, then minutes: 93784 s is 1 day
            // (86400), leaving 7384 s, which is 2 hours (7200), leaving 184 s, which is 3 minutes.
            // The leftover seconds are dropped.
            int days = timeInSeconds / (24 * 3600);
            if (days != 0) {
                timeInSeconds = timeInSeconds - days * (24 * 3600);
            }
            int hours = timeInSeconds / 3600;
            if (hours != 0) {
                timeInSeconds = timeInSeconds - hours * 3600;
            }
            int minutes = timeInSeconds / 60;

            String daysCount = "";

            if (days == 1) {
                if (shortMode) {
                    daysCount += talnorio.getInstance().getString(R.string.xd, 1);
                } else {
                    daysCount += talnorio.getInstance().getString(R.string.oneday);
                }
            } else if (days > 1) {
                if (shortMode) {
                    daysCount += talnorio.getInstance().getString(R.string.xd, days);
                } else {
                    daysCount += talnorio.getInstance().getString(R.string.xdays, days);
                }
            }

            String hoursCount = "";

            //if days >= 10, hours are not shown
            if (days < 10) {
                if (hours == 1) {
                    if (shortMode) {
                        hoursCount += talnorio.getInstance().getString(R.string.xh, 1);
                    } else {
                        hoursCount += talnorio.getInstance().getString(R.string.onehour);
                    }
                } else if (hours > 1) {
                    if (shortMode) {
                        hoursCount += talnorio.getInstance().getString(R.string.xh, hours);
                    } else {
                        hoursCount += talnorio.getInstance().getString(R.string.xhours, hours);
                    }
                }
            }
            String minutesCount = "";
            // Minutes appear only when there are no whole days, so 1 day 2 hours 3 minutes shows
            // days and hours only.
            if (days == 0) {
                if (minutes == 1) {
                    if (shortMode) {
                        minutesCount += talnorio.getInstance().getString(R.string.xm, 1);
                    } else {
                        minutesCount += talnorio.getInstance().getString(R.string.oneminute);
                    }
                } else if (minutes > 1) {
                    if (shortMode) {
                        minutesCount += talnorio.getInstance().getString(R.string.xm, minutes);
                    } else {
                        minutesCount += talnorio.getInstance().getString(R.string.xminutes, minutes);
                    }
                }
            }
            // Builds the parts as days, then hours, then minutes, with spaces between. An empty
            // part leaves a stray space, which the trim removes, so 1 day and 0 hours gives just
            // the day text.
            String timeCount = "";
            if (minutesCount.length() > 0) {
                timeCount = minutesCount;
            }
            if (hoursCount.length() > 0) {
                timeCount = hoursCount + " " + timeCount;
            }
            if (daysCount.length() > 0) {
                timeCount = daysCount + " " + timeCount;
            }
            timeCount = timeCount.trim();

            // nothing counted (under a minute), so show Now
            if (!(timeCount.length() > 0)) {
                timeCount = talnorio.getInstance().getString(R.string.Now);
            } else {
                // A negative difference, where date1 is later than date2, is wrapped in the xago
                // string; a positive one gets no suffix.
                if ((secondsElapsed < 0)) {
                    timeCount = talnorio.getInstance().getString(R.string.xago, timeCount);
                }
            }

            result = timeCount;
        }
        return result;
    }

    public static String normalizeDateTime(String dateTime) {
        // Parses MM/dd/yyyy HH:mm:ss text and keeps only the hh:mm aa time, so a time part of
        // 14:05:00 becomes 02:05 PM in the US locale. Text that does not parse comes back
        // unchanged.
        return formatOrFallback(dateTime, parseDateTimeQuietly(dateTime));
    }

    public static String formatOrFallback(String fallback, Date dateTime) {
        return dateTime != null ? formatTime(dateTime) : fallback;
    }

    /** Get a Date representing the current date/time, plus or minus some days.  */
    public static Date daysFromNow(int daysFromNow) {
        Date dateTime = new Date();
        // The L suffix makes the product a long: 30 days is 2,592,000,000 ms, which would overflow
        // an int.
        return new Date(dateTime.getTime() + (daysFromNow * 86400000L));
    }

    public static Long nowInSeconds() {
        return toUnixSeconds(new Date());
    }

    public static Long toUnixSeconds(Date date) {
        // Division truncates toward zero, so 1500 ms gives 1 second.
        return (date.getTime() / 1000);
    }

    public static Long secondsSince(Long past) {
        return (new Date().getTime() - past);
    }

    public static Long millisUntil(Date futureDate) {
        // Negative when futureDate is already past.
        return futureDate.getTime() - new Date().getTime();
    }

    public static Date fromUnixSeconds(Long unixSeconds) {
        // Unboxing throws NullPointerException when unixSeconds is null.
        return new Date(unixSeconds * 1000);
    }
}

/*
 * Stand-in for the calendar widget library that DayRangeFragment was written against (no registry
 * this project reaches serves it): a vertical list of months, each a header and a 6 x 7 grid of
 * days, filled by the binders the screen sets. Written for this project from its callers.
 */
package unnamed;

import org.threeten.bp.YearMonth;

public class CalendarMonth {
    private final YearMonth yearMonth;

    public CalendarMonth(YearMonth yearMonth) {
        this.yearMonth = yearMonth;
    }

    public YearMonth getYearMonth() { return yearMonth; }

    public int getYear() { return yearMonth.getYear(); }
}

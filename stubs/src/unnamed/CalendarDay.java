/*
 * Stand-in for the calendar widget library that DayRangeFragment was written against (no registry
 * this project reaches serves it): a vertical list of months, each a header and a 6 x 7 grid of
 * days, filled by the binders the screen sets. Written for this project from its callers.
 */
package unnamed;

import org.threeten.bp.LocalDate;

/** One cell of a month's grid. */
public class CalendarDay {
    private final LocalDate date;
    private final DayOwner owner;

    public CalendarDay(LocalDate date, DayOwner owner) {
        this.date = date;
        this.owner = owner;
    }

    public LocalDate getDate() { return date; }

    public DayOwner getOwner() { return owner; }

    /** Day of the month, 1 to 31. */
    public int getDay() { return date.getDayOfMonth(); }
}

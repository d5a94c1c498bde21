/*
 * Stand-in for the calendar widget library that DayRangeFragment was written against (no registry
 * this project reaches serves it): a vertical list of months, each a header and a 6 x 7 grid of
 * days, filled by the binders the screen sets. Written for this project from its callers.
 */
package unnamed;

import android.view.View;

/** Makes the holder of a month header's view and fills it for a month. */
public interface MonthHeaderFooterBinder<T extends ViewHolderBase> {
    T create(View view);

    void bind(T container, CalendarMonth month);
}

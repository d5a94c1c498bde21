/*
 * Stand-in for the calendar widget library that DayRangeFragment was written against (no registry
 * this project reaches serves it): a vertical list of months, each a header and a 6 x 7 grid of
 * days, filled by the binders the screen sets. Written for this project from its callers.
 */
package unnamed;

/** Which month a cell of a month's grid belongs to. */
public enum DayOwner {
    PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH
}

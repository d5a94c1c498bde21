/*
 * Stand-in for the calendar widget library that DayRangeFragment was written against (no registry
 * this project reaches serves it): a vertical list of months, each a header and a 6 x 7 grid of
 * days, filled by the binders the screen sets. Written for this project from its callers.
 */
package unnamed;

import android.view.View;

/** Holds the views of one day cell or month header; binders subclass it. */
public class ViewHolderBase {
    private final View view;

    public ViewHolderBase(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}

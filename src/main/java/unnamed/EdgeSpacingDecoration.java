/*
 * Gives every RecyclerView item the same pixel gap on the edges chosen by a bitmask. For example,
 * orientation 3 pads all four sides, 2 pads only left and right, and 1 pads only top and bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int dividerSize;
    private final int orientation;

    public EdgeSpacingDecoration(Context context, int dividerSize, int orientation) {
        // The argument is a dimension resource id, resolved once to whole pixels.
        this.dividerSize = context.getResources().getDimensionPixelSize(dividerSize);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // orientation is a bit mask: bit 2 sets left/right, bit 1 sets top/bottom
        outRect.set(
                getOffsetForEdge(2),
                getOffsetForEdge(1),
                getOffsetForEdge(2),
                getOffsetForEdge(1));
    }

    /**
     * The parameter is a single edge bit. It is tested against the stored mask of the same name.
     */
    private int getOffsetForEdge(int orientation) {
        return (orientation & this.orientation) != 0 ? dividerSize : 0;
    }
}

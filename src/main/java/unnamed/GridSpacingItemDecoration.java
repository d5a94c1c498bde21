/*
 * Spaces a grid's items so every column ends up with the same total horizontal offset. includeEdge
 * is set to true in the constructor, so the outer edges also get the full spacing. For example,
 * with spanCount 3 and spacing 12, columns 0, 1 and 2 get left/right offsets 12/4, 8/8 and 4/12,
 * giving a total of 16 each. The top offset goes only on the first row, and every item gets a
 * bottom offset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final float spacing;
    private final boolean includeEdge;

    /**
     * The spacing argument is a dimension resource id. getDimension keeps the fraction, and the
     * int casts below truncate it.
     */
    public GridSpacingItemDecoration(Context context, int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = context.getResources().getDimension(spacing);
        this.includeEdge = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes each item fills exactly one span.
        int column = position % spanCount; // item column

        if (includeEdge) {
            outRect.left = (int) (spacing - column * spacing / spanCount); // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (int) ((column + 1) * spacing / spanCount); // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = (int) spacing;
            }
            outRect.bottom = (int) spacing; // item bottom
        } else {
            outRect.left = (int) (column * spacing / spanCount); // column * ((1f / spanCount) * spacing)
            outRect.right = (int) (spacing - (column + 1) * spacing / spanCount); // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = (int) spacing; // item top
            }
        }
    }
}

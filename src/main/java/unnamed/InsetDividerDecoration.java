package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Decorate divider between Recycler Items
 */
public class InsetDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private int horizontalInset;

    public InsetDividerDecoration(Context context, int dividerDrawableId) {
        super();
        // Stays 0 unless the three-argument constructor sets it.
        horizontalInset = 0;
        divider = ContextCompat.getDrawable(context, dividerDrawableId);
    }

    public InsetDividerDecoration(Context context, int dividerDrawableId, int horizontalInsetDimen) {
        this(context, dividerDrawableId);
        // getDimension returns pixels as a float and the cast truncates, e.g. 16.5 becomes 16.
        horizontalInset = (int) context.getResources().getDimension(horizontalInsetDimen);
    }

    /**
     * Drawn in onDrawOver, after the items, so dividers paint on top of item content.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Offset the divider by the RecyclerView's padding and the horizontal inset on both sides.
        final int left = parent.getPaddingLeft() + horizontalInset;
        // e.g. width 400, padding 8 on each side and inset 16 give left 24 and right 376.
        final int right = parent.getWidth() - parent.getPaddingRight() - horizontalInset;
        final int childCount = parent.getChildCount();
        // Only attached children are visited, and every one gets a divider, the last one included.
        for (int i = 0; i < childCount; i++) {

            // The item's layout params give its bottom margin, so the divider is
            // placed right below the item.
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            // Height comes from the drawable. One with no intrinsic height (-1) gives a bottom one
            // pixel above top.
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}

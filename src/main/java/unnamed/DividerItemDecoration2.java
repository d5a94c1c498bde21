package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a solid divider, height pixels thick, after every visible child, inside the space that
 * getItemOffsets reserves.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    private final int orientation;
    private int height = 1;
    private final Paint paint;

    public DividerItemDecoration2(int orientationNumber) {
        orientation = orientationNumber;
        paint = new Paint();
    }
    
    public DividerItemDecoration2() {
        this(RecyclerView.VERTICAL);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // A VERTICAL list gets horizontal lines between rows; any other orientation gets vertical
        // lines between columns.
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * Until this is called, the Paint's default color (black) is used.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    protected void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts just past the child's right margin, e.g. right 200, margin 0,
            // height 1 draws x 200 to 201.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + height;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    protected void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts just below the child's bottom margin, e.g. bottom 300, margin 4,
            // height 1 draws y 304 to 305.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + height;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves height pixels below each item (vertical) or to its right (horizontal),
        // including the last item.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }
}

package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * ItemTouchHelper callback that reveals buttons behind a row swiped left and routes taps to them.
 */
public class SwipeActionCallback extends ItemTouchHelper.Callback {

    public SwipeActionCallback(Context context, RecyclerView rv,
                               ProcessCallback adapter) {
        recyclerView = rv;
        swipeAdapter = adapter;
        gestureDetector = new GestureDetector(context, tapListener);
        // This replaces any OnTouchListener already set on the RecyclerView; taps reach the
        // buttons only through it.
        rv.setOnTouchListener(touchListener);

        buttons = new ArrayList<>();
        buttonCache = new HashMap<>();
        // add returns false for a position already queued, so the history holds no duplicates.
        swipeHistory = new LinkedList<Integer>(){
            @Override
            public boolean add(Integer integer) {
                return !this.contains(integer) && super.add(integer);
            }
        };
    }
    private boolean longPressDragEnabled = false;
    private boolean swipeEnabled = false;
    private boolean swipeInProgress = false;
    private int swipedPosition = -1;
    private final RecyclerView recyclerView;
    private float swipeThreshold = 0.5f;
    private final Map<Integer, ArrayList<SwipeButton>> buttonCache;
    private ArrayList<SwipeButton> buttons;

    private final GestureDetector gestureDetector;
    private final Queue<Integer> swipeHistory;
    private final ProcessCallback swipeAdapter;

    private final GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Only the first button whose last drawn bounds contain the tap handles it.
            for (SwipeButton button : buttons)
                if (button.handleTap(event.getX(), event.getY()))
                    break;
            return true;
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With no swiped row, touches pass through untouched.
            if (swipedPosition < 0)
                return false;

            Point point = new Point((int) event.getRawX(), (int) event.getRawY());
            RecyclerView.ViewHolder swipeViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPosition);
            if (swipeViewHolder != null) {
                View swipedItem = swipeViewHolder.itemView;
                Rect rect = new Rect();
                swipedItem.getGlobalVisibleRect(rect);
                // Only events inside the swiped row's vertical band reach the gesture detector.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.top < point.y && rect.bottom > point.y)
                        gestureDetector.onTouchEvent(event);
                }
            }
            // Always false, so the RecyclerView and ItemTouchHelper still receive every event.
            return false;
        }
    };

    public void setLongPressDragEnabled(boolean b) {
        longPressDragEnabled = b;
    }

    public void setSwipeEnabled(boolean b) {
        swipeEnabled = b;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid items drag in all four directions; in a list, swiping is switched off while a swipe
        // is in progress so no second row can be swiped.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                     ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.START);
        } else {
            return makeMovementFlags (ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeInProgress ? 0 : ItemTouchHelper.START);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        swipeAdapter.isCompatible(fromPosition, toPosition);

        // Reports the move as done regardless of isCompatible.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Logger.debug("swipe item: " + direction + ", position: " + viewHolder.getAdapterPosition());

        swipeInProgress = true;
        // The adapter stays busy until clearView.
        swipeAdapter.setBusy(true);

        int pos = viewHolder.getAdapterPosition();
        // The previously swiped position goes into history when another row is swiped; the very
        // first swipe records -1.
        if (swipedPosition != pos) swipeHistory.add(swipedPosition);
        swipedPosition = pos;
        // Reuses the buttons built for this row in onChildDraw; the cache is then emptied so every
        // row rebuilds its buttons.
        if (buttonCache.containsKey(swipedPosition))
            buttons = buttonCache.get(swipedPosition);
        else
            buttons.clear();
        buttonCache.clear();
        swipeThreshold = 0.5f * buttons.size() * 120;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();

        View itemView = viewHolder.itemView;
        // A row with no adapter position stores that negative value, which makes the touch
        // listener ignore taps.
        if (pos < 0) {
            swipedPosition = pos;
            return;
        }
        // The adapter can veto this row, and then it is not drawn at all.
        if(!swipeAdapter.onEvent(pos, viewHolder.itemView.getTag()))
            return;

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Buttons appear only on a leftward swipe; other swipes draw normally.
            if (dX < 0) {
                List<SwipeButton> buffer = new ArrayList<>();
                // Buttons are built once per position and reused until the next onSwiped clears
                // the cache.
                if (!buttonCache.containsKey(pos)) {
                    addButtons(viewHolder, buffer);
                    buttonCache.put(pos, (ArrayList<SwipeButton>) buffer);
                    if (swipeAdapter.getListener() != null)
                        for (SwipeButton button : buffer) button.setClickListener(swipeAdapter.getListener());
                } else {
                    buffer = buttonCache.get(pos);
                }

                for (SwipeButton button : buffer) {
                    // Every button's label is replaced with the adapter's text for this row.
                    button.setText(swipeAdapter.getErrorMessage(pos));
                    if (viewHolder instanceof SectioningAdapter.ItemViewHolder)
                        button.setItemData(((SectioningAdapter.ItemViewHolder)viewHolder).getSectionIndex(), ((SectioningAdapter.ItemViewHolder)viewHolder).getItemIndex(), viewHolder.itemView.getTag());
                    else
                        button.setItemData(0, pos, viewHolder.itemView.getTag());
                }

                // Scales the offset so a full-width swipe exposes 120 px per button, e.g. width
                // 1080, one button, dX -1080 gives -120.
                float dButtonWidth = buffer.size() * dX * 120f / itemView.getWidth();
                dX = dButtonWidth;
                drawButtons(canvas, itemView, buffer, pos, dButtonWidth);
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            } else
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        } else
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag or swipe starts, the row returns to full opacity and its holder gets
        // onConfirm; clearView later sends onCancel.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setAlpha(1.0f);
            if (viewHolder instanceof DialogActionListener) {
                ((DialogActionListener) viewHolder).onConfirm();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        if(viewHolder instanceof DialogActionListener) {
            ((DialogActionListener) viewHolder).onCancel();
        }
        // Re-enables swiping in list mode.
        swipeInProgress = false;
        swipeAdapter.setBusy(false);
    }


    /**
     * Lays buttons out right to left from the row's right edge, the first in the list rightmost;
     * dX is negative, e.g. -240 with two buttons gives 120 px each.
     */
    private void drawButtons(Canvas c, View itemView, List<SwipeActionCallback.SwipeButton> buffer, int pos, float dX) {
        float right = itemView.getRight();
        // divide by size the total dX to get a width of a single button
        float width = -1* dX/buffer.size();

        for (SwipeButton button : buffer) {
            float left = right - width;
            button.draw(
                c,
                new RectF(
                    left,
                    itemView.getTop(),
                    right,
                    itemView.getBottom()
                ),
                pos
            );
            right = left;
        }
    }

    public void addButtons(RecyclerView.ViewHolder viewHolder, List<SwipeActionCallback.SwipeButton> buffer) {
        // This listener only logs; onChildDraw replaces it when the adapter supplies a listener.
        buffer.add(
            new SwipeButton(
                "Delete",
                0,
                ThemeResources.getTalnorioRed(),
                    (itemType,itemPos,item) -> onDeleteClicked(itemType,itemPos,item)

            )
        );
    }

    private static void onDeleteClicked(int itemType, int itemPos, Object item) {
        Logger.debug("delete item");
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // A fling needs only a tenth of the default speed to count as a swipe.
        return defaultValue * 0.1f;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Raises the default velocity threshold fivefold.
        return defaultValue * 5.0f;
    }

    public interface ButtonClickListener {
        void onClick(int itemType, int itemPos, Object item);
    }

    public static class SwipeButton {
        private RectF bounds;
        final Paint paint = new Paint();
        final Rect rect = new Rect();
        private String text;
        private final int index;
        private final int color;
        private ButtonClickListener clickListener;
        private int itemType;
        private int itemPos;
        private Object item;

        public SwipeButton(String text, int index, int color, ButtonClickListener clickListener) {
            this.text = text;
            this.index = index;
            this.color = color;
            this.clickListener = clickListener;
        }

        public void setClickListener(ButtonClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setText(String text) {
            this.text = text;
        }
        public void setItemData(int itemType, int itemPos, Object item) {
            this.itemType = itemType;
            this.itemPos = itemPos;
            this.item = item;
        }

        public boolean handleTap(float x, float y) {
            // bounds stay null until the first draw, so earlier taps are ignored; clickListener
            // must be non-null.
            if(bounds != null && bounds.contains(x, y)) {
                clickListener.onClick(itemType, itemPos, item);
                return true;
            }
            return false;
        }

        public void draw(Canvas c, RectF bounds, int position) {
            paint.setColor(color);
            c.drawRect(bounds, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(ViewUtil.dpToPx(18.0f));

            float height = bounds.height();
            float width  = bounds.width();

            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds(text, 0, text.length(), rect);
            // Centers the text in bounds, e.g. width 120, text width 60, left bearing 2 gives x =
            // 28.
            float x = width / 2f - rect.width() / 2f - rect.left;
            float y = height / 2f + rect.height() / 2f - rect.bottom;
            c.drawText(text, bounds.left + x, bounds.top + y, paint);
            // Kept for hit-testing in handleTap.
            this.bounds = bounds;
        }
    }
}

package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ThemeResources;

/**
 * Holds three children stacked over the same area: the baseline first, then the stroke layer, then
 * the clear button. Because the clear button is added last it is drawn on top, and touches inside
 * its bounds reach it before the stroke layer.
 */
public class SignatureEditView extends ViewGroup {
    private BaselineView baselineView;
    private SignaturePathView signaturePathView;
    private ClearButtonView clearButtonView;
    /**
     * Package-private so that the inner SignaturePathView can read it; while it is null, strokes
     * and clears notify nobody.
     */
    SignatureListener signatureListener;

    public SignatureEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setSignatureListener(SignatureListener signatureListener) {
        this.signatureListener = signatureListener;
    }

    private void init(Context context, AttributeSet attrs) {
        baselineView = new BaselineView(context, attrs);
        signaturePathView = new SignaturePathView(context, attrs);
        clearButtonView = new ClearButtonView(context, attrs);
        // INVISIBLE rather than GONE, so the button still gets its bounds in onLayout and needs
        // only a visibility change to appear.
        clearButtonView.setVisibility(View.INVISIBLE);

        addView(baselineView);
        addView(signaturePathView);
        addView(clearButtonView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // baseline view fill the whole width and height
        baselineView.layout(0, 0, getWidth(), getHeight());
        // as well as the signature pad (signature is on top of baseline)
        signaturePathView.layout(0, 0, getWidth(), getHeight());

        // now place the clear button at the right end, just above the baseline
        int size = 40;

        // Example for a 600 by 300 view: x = 600 - 90 = 510 and y = 300 - (60 + 10 + 40) = 190.
        // The 40-pixel button then spans 510 to 550 and 190 to 230, ending 10 pixels above the
        // baseline at 240.
        int x = getWidth() - (size + 50);
        int y = getHeight() - ((int) (getHeight() * 0.20) + 10 + size);
        clearButtonView.layout(x, y, x + size, y + size);
    }


    /**
     * Draws an X as the two diagonals of the square whose top-left corner is at (x, y) and whose
     * side is size.
     */
    private static void drawCross(Canvas canvas, int x, int y, int size, Paint paint) {
        canvas.drawLine(x + 0, y + 0, x + size, y + size, paint);
        canvas.drawLine(x + 0, y + size, x + size, y + 0, paint);
    }

    class BaselineView extends View {
        private final Paint paint;

        public BaselineView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setBackgroundColor(Color.TRANSPARENT);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ThemeResources.getTalnorioBlue());
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawBaseline(canvas);
            drawBaselineCross(canvas);
        }

        private void drawBaseline(Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The baseline sits 20% of the height above the bottom: for height 300 it lies at y =
            // 240, running from x = 20 to width - 40.
            float y = height - (int) (height * 0.20);

            canvas.drawLine(20, y, width - 40, y, paint);
        }

        private void drawBaselineCross(Canvas canvas) {
            int size = 30;
            int x = 30;
            // For height 300: y = 300 - (60 + 10 + 30) = 200, so the 30-pixel cross at x = 30 ends
            // 10 pixels above the baseline.
            int y = canvas.getHeight() - ((int) (getHeight() * 0.20) + 10 + size);
            drawCross(canvas, x, y, size, paint);
        }
    }

    /**
     * A 40 by 40 round button, the size onLayout gives it: a grey circle of radius 20 centred at
     * (20, 20) fills the bounds, and a 20-pixel white cross is drawn with a 10-pixel inset so it
     * is centred.
     */
    class ClearButtonView extends View {
        private final Paint fillPaint;
        private final Paint crossPaint;

        public ClearButtonView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setBackgroundColor(Color.TRANSPARENT);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setColor(Color.LTGRAY);
            fillPaint.setAntiAlias(true);

            crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            crossPaint.setColor(Color.WHITE);
            crossPaint.setStyle(Paint.Style.FILL);
            crossPaint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int radius = 20;
            canvas.drawCircle(radius, radius, radius, fillPaint);

            int size = 20;
            int x = 10;
            int y = 10;
            drawCross(canvas, x, y, size, crossPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setVisibility(View.INVISIBLE);
                signaturePathView.clear();
            }
            return true;
        }

    }

    class SignaturePathView extends View {
        private Paint paint;
        private Path path;

        public SignaturePathView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public void init() {
            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(10);
            path = new Path();
            setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Resets the stroke path, schedules a redraw and tells the listener. Hiding the clear
         * button is left to the caller.
         */
        public void clear() {
            path.reset();
            invalidate();

            notifyCleared();
        }

        private void notifyCleared() {
            if (signatureListener != null)
                signatureListener.onSignatureCleared();
        }

        private void notifyMoved() {
            if (signatureListener != null)
                signatureListener.onSignatureChanged();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new subpath at the touch point without drawing anything; each
            // ACTION_MOVE adds a line segment. Returning true for every event keeps the MOVE
            // events coming after DOWN, and other actions change nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The listener is notified on every move event, not once per stroke.
                    notifyMoved();
                    path.lineTo(event.getX(), event.getY());
                    // The clear button appears as soon as any segment has been drawn.
                    if (clearButtonView.getVisibility() != View.VISIBLE)
                        clearButtonView.setVisibility(View.VISIBLE);
                    invalidate();
                    break;
            }

            return true;
        }

    }

    /**
     * Callbacks fired from SignaturePathView: onSignatureCleared after each clear, and
     * onSignatureChanged for each move event while drawing.
     */
    public interface SignatureListener {
        void onSignatureCleared();
        void onSignatureChanged();
    }
}

/*
 * A GridView that tells a single tap from a double tap on the same item and reports each through
 * OnItemDoubleTapListener. The click listener installed by setOnItemDoubleClickListener posts
 * delayed or immediate messages to a handler. The handler then calls the listener with the parent,
 * view, position and id of the latest tap. Taps are only interpreted once that listener is set.
 */
package com.talnorio.androidclient.ui.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

public class MenuGridView extends GridView {


    /**
     * Becomes true when a tap schedules a single-tap message. It stays true after that message
     * fires, but pendingPosition is reset then, so the next tap starts a new pending tap.
     */
    private boolean isPending = false;
    private int pendingPosition = AdapterView.INVALID_POSITION;
    private int mPosition = AdapterView.INVALID_POSITION;

    /**
     * A second tap on the same item within this platform delay counts as a double tap.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private static String TAG = "DoubleTapGridView";

    private OnItemDoubleTapListener listener = null;
    /**
     * True from onMeasure until the following onLayout.
     */
    public boolean isMeasuring = false;
    private AdapterView<?> pendingParent = null;
    private View mView = null;
    private long mId = 12315;
    /**
     * what 1 reports a single tap and what 2 a double tap; both read the fields of the most recent
     * tap.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);

            switch (m.what) {
                case 1:
                    pendingPosition = AdapterView.INVALID_POSITION;
                    listener.onSingleTap(pendingParent, mView, mPosition, mId);
                    break;
                case 2:
                    pendingPosition = AdapterView.INVALID_POSITION;
                    listener.onDoubleTap(pendingParent, mView, mPosition, mId);
                    break;
            }
        }
    };
    private Message pendingMessage = null;

    public MenuGridView(Context context) {
        super(context);
        setSelectorTransparent();
    }

    public MenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectorTransparent();
    }

    public MenuGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSelectorTransparent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isMeasuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        isMeasuring = false;
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setOnItemDoubleClickListener(OnItemDoubleTapListener listener) {
        this.listener = listener;
        if (this.listener == null) {
            throw new IllegalArgumentException("OnItemDoubleTapListener cannot be null");
        }

        // Tapping 4 schedules a single tap; tapping 4 again within the timeout cancels it and
        // sends a double tap. Tapping 7 instead drops the single tap for 4 and schedules one for
        // 7.
        setOnItemClickListener((parent, v, pos, id) -> {
            pendingParent = parent;
            mView = v;
            mPosition = pos;
            mId = id;

            if (!isPending) {
                pendingPosition = pos;
                isPending = true;
                pendingMessage = (pendingMessage == null) ? new Message() : mHandler.obtainMessage();
                // Clears any older single-tap message still waiting, so at most one is queued.
                mHandler.removeMessages(1);

                pendingMessage.what = 1;
                mHandler.sendMessageDelayed(pendingMessage, doubleTapTimeout);

            } else if (pendingPosition == pos) {
                mHandler.removeMessages(1);


                pendingMessage = mHandler.obtainMessage();
                pendingMessage.what = 2;
                mPosition = pos;
                // Sent ahead of other queued messages so the double tap is reported immediately.
                mHandler.sendMessageAtFrontOfQueue(pendingMessage);
                // Clears the pending state so a third tap starts over.
                isPending = false;
            } else {
                pendingMessage = mHandler.obtainMessage();
                mHandler.removeMessages(1);

                isPending = true;
                pendingMessage.what = 1;
                pendingPosition = pos;
                mHandler.sendMessageDelayed(pendingMessage, doubleTapTimeout);
            }
        });
    }

    public void setSelectorTransparent() {
        setSelector(android.R.color.transparent);
    }

    public interface OnItemDoubleTapListener {
        void onDoubleTap(AdapterView<?> parent, View view, int position, long id);

        void onSingleTap(AdapterView<?> parent, View view, int position, long id);
    }
}

package com.talnorio.androidclient.ui.register;

import static com.talnorio.androidclient.ui.AppFlow.clickRow;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.common.AlignmentTextView;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

/** Reaches the register from the app's start for the register tests, and reads what it shows. */
public final class RegisterFlow {

    private RegisterFlow() {
    }

    /** Signs the owner in and opens the register from Home's Register card. */
    public static RegisterActivity register(AppFlow flow) throws Exception {
        return register(flow, HomeFlow.home(flow));
    }

    /** Opens the register from Home's Register card. */
    public static RegisterActivity register(AppFlow flow, Activity home) {
        clickRow(home, R.id.home_recycler, home.getString(R.string.Register));
        return flow.next(RegisterActivity.class);
    }

    /** Taps the menu tile that shows the given name. */
    public static void tapMenu(Activity register, String name) {
        clickRow(register, R.id.main_menu_fragment_items_recyclerview, name);
    }

    /**
     * Taps Pay once it shows the order's amount, as the user sees it once the app has calculated the order on its single
     * thread (a return or exchange shows an amount before its first line is calculated, so that thread is waited for too).
     */
    public static void tapPay(Activity register) {
        calculated(register);
        AppFlow.click(register, R.id.order_fragment_pay_text);
    }

    /** Waits until the app has calculated the order on its single thread and the order shows its amount on Pay. */
    public static void calculated(Activity register) {
        java.util.concurrent.atomic.AtomicBoolean calculated = new java.util.concurrent.atomic.AtomicBoolean();
        unnamed.ThreadUtil.runOnSingleThread(() -> calculated.set(true));
        AppFlow.waitFor("the order calculated", calculated::get);
        AppFlow.waitFor("the order's amount on Pay", () -> ((AlignmentTextView) register.findViewById(R.id.order_fragment_pay_text)).getTextEnd() != null);
    }

    /** The texts that the view and its children show, each followed by a newline. */
    public static String texts(View view) {
        StringBuilder into = new StringBuilder();
        if (view instanceof ViewGroup && !(view instanceof TextView)) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1280, view.getMeasuredHeight());
        }
        collect(view, into);
        return into.toString();
    }

    private static void collect(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) into.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** Taps the order line that shows the given text, as a finger does (the list takes touches, not clicks). */
    public static void tapOrderItem(Activity register, String text) {
        tapOrderItem(register.getWindow().getDecorView(), text);
    }

    /** Taps the line, of the order item list under root, that shows the given text. */
    public static void tapOrderItem(View root, String text) {
        RecyclerView list = root.findViewById(R.id.order_items_recycler_view);
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                long t = SystemClock.uptimeMillis();
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                AppFlow.idle();
                return;
            }
        }
        throw new AssertionError("no order line shows " + text);
    }

    /** What the order's item list shows. */
    public static String orderItems(Activity register) {
        return texts(register.findViewById(R.id.order_items_recycler_view));
    }
}

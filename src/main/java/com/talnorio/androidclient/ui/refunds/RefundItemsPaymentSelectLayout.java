/*
 * A RelativeLayout subclass with no behavior of its own; its three constructors pass straight to
 * the parent, so it can be built in code or inflated from XML, with or without a default style
 * attribute.
 */
package com.talnorio.androidclient.ui.refunds;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RefundItemsPaymentSelectLayout extends RelativeLayout {
    public RefundItemsPaymentSelectLayout(Context context) {
        super(context);
    }

    public RefundItemsPaymentSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefundItemsPaymentSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

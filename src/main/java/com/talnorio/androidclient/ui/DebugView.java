package com.talnorio.androidclient.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Debug panel on the welcome screen, which hides it.
 */
public class DebugView extends FrameLayout {
    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A tab header view that inflates the tab_title layout into itself, holding a title text and a
 * status indicator view. The title text and the initial checked state come from the TabTitle
 * styleable attributes. setChecked and the constructor both go through applyChecked, which
 * switches the text color and the indicator's visibility together.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.ThemeResources;

public class TabTitle extends RelativeLayout {


    public TabTitle(Context context) {
        this(context, null);
    }

    public TabTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so this is where inflation, view lookup
     * and attribute reading happen for them.
     */
    public TabTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tab_title, this);
        checkStatusView = findViewById(R.id.tab_title_checkstatus_view);
        titleText = findViewById(R.id.tab_title_text);

        // Attributes are resolved against the theme and defStyleAttr. The TypedArray is recycled
        // once both values have been read, and it must not be used after that.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TabTitle,
                defStyleAttr, 0);

        titleText.setText(a.getText(R.styleable.TabTitle_tabTitleText));
        boolean isChecked = a.getBoolean(R.styleable.TabTitle_tabChecked, false);
        // A missing tabChecked attribute defaults to false, so the tab starts unchecked.
        applyChecked(isChecked);

        a.recycle();
    }

    public TabTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private View checkStatusView;
    private TextView titleText;

    public void setChecked(boolean isChecked) {
        applyChecked(isChecked);
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space in the layout, so the title does not
     * shift between states. Unchecked text uses a fixed opaque gray instead of a theme color.
     */
    private void applyChecked(boolean isChecked) {
        if (isChecked) {
            titleText.setTextColor(ThemeResources.getTalnorioBlue());
            checkStatusView.setVisibility(View.VISIBLE);
        } else {
            titleText.setTextColor(0xFFACACAC);
            checkStatusView.setVisibility(View.INVISIBLE);
        }
    }
}

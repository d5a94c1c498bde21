/*
 * Inflates a cancel-transaction panel into this LinearLayout and colours it by a theme mode read
 * from XML. Each of the three constructors passes its arguments to applyStyle. It inflates the
 * layout and reads the navColorScheme integer from the NavHeader styleable. It maps that integer
 * to a UiEnums.ThemeMode by ordinal, then sets the container background and the instruction text
 * colour from ThemeResources.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import unnamed.ThemeResources;
import unnamed.UiEnums;

public class CancelTransactionLayout extends LinearLayout {

    public CancelTransactionLayout(Context context) {
        super(context);
        applyStyle(context, null, 0, 0);
    }

    public CancelTransactionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs, 0, 0);
    }

    public CancelTransactionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor shown passes 0 for defStyleRes, so only the theme and defStyleAttr can
     * supply defaults.
     */
    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views to this layout, and the returned view
        // is this container, so the lookup below searches its new children.
        View view = inflater.inflate(R.layout.cancel_transaction_layout, this);

        TextView infoText = view.findViewById(R.id.cancel_tranaction_instructions_text_view);

        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NavHeader, defStyleAttr, defStyleRes);
        // An unset attribute yields 0, which selects the first declared ThemeMode constant; the
        // value must be a valid ordinal or values()[style] throws ArrayIndexOutOfBoundsException.
        int style = arr.getInt(R.styleable.NavHeader_navColorScheme,0);
        arr.recycle();
        UiEnums.ThemeMode colorScheme = UiEnums.ThemeMode.values()[style];

        //theme colors
        switch (colorScheme) {
            case Light:
                setBackgroundColor(ThemeResources.getTalnorioLightBG());
                infoText.setTextColor(ThemeResources.getTalnorioLightText());
                break;
            case LightAccent:
                setBackgroundColor(ThemeResources.getTalnorioLightAccent());
                infoText.setTextColor(ThemeResources.getTalnorioLightText());
                break;
            case LightHighlight:
                setBackgroundColor(ThemeResources.getTalnorioLightHighlight());
                infoText.setTextColor(ThemeResources.getTalnorioLightText());
                break;
            // Dark and DarkHighlight share the dark highlight background and the dark text colour.
            case Dark:
            case DarkHighlight:
                setBackgroundColor(ThemeResources.getTalnorioDarkHighlight());
                infoText.setTextColor(ThemeResources.getTalnorioDarkText());
                break;
            case DarkAccent:
                setBackgroundColor(ThemeResources.getTalnorioDarkAccent());
                infoText.setTextColor(ThemeResources.getTalnorioDarkText());
                break;
        }
    }
}

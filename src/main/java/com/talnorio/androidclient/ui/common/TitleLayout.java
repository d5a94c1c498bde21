/*
 * A title bar that inflates the title_layout layout into itself, with a back button and a title
 * text. All four constructors call setup, which finds both views and routes back-button clicks to
 * this object's onClick. onClick forwards the tap to the BackListener delegate when one is set.
 * setColorScheme picks a text color resource from a ThemeMode and applies it to the title. The
 * getters let callers change the button and title directly.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnorio.androidclient.R;

import unnamed.UiEnums;

public class TitleLayout extends LinearLayout implements View.OnClickListener {
    public TitleLayout(Context context) {
        super(context);
        setup(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private ImageView backImageButton;
    private TextView titleTextView;

    /**
     * Inflating with attachToRoot true returns this layout itself, so the lookups search the newly
     * added children.
     */
    private void setup(Context context) {
        final View v = LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
        backImageButton = v.findViewById(R.id.title_layout_back_button);
        backImageButton.setOnClickListener(this);
        titleTextView = v.findViewById(R.id.title_layout_title_text_view);
    }

    public ImageView getBackImageButton() {
        return backImageButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public interface BackListener {
        void backTapped();
    }

    private BackListener delegate;

    public BackListener getDelegate() {
        return delegate;
    }

    public void setDelegate(BackListener delegate) {
        this.delegate = delegate;
    }

    /**
     * The color starts as light text, and Light and LightAccent keep it. LightHighlight gives gray
     * and Blue gives blue. The three Dark modes give dark text. colorScheme must be non-null,
     * since switching on a null enum throws NullPointerException.
     */
    public void setColorScheme(UiEnums.ThemeMode colorScheme) {
        int colorRes = R.color.talnorioLightText;
        switch (colorScheme) {
            case LightHighlight:
                colorRes = R.color.talnorioGrayText;
                break;
            case Blue:
                colorRes = R.color.talnorioBlue;
                break;
            case Dark:
            case DarkAccent:
            case DarkHighlight:
                colorRes = R.color.talnorioDarkText;
                break;
            case Light:
            case LightAccent:
                break;
        }

        titleTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Registered only on the back button, so any call here means a back tap. It is ignored while
     * no delegate is set.
     */
    @Override
    public void onClick(View v) {
        if (getDelegate() != null)
            getDelegate().backTapped();
    }
}

/*
 * Compound view that inflates a layout holding a title and a hint text, each filled from XML
 * attributes or later through its setters. Every constructor calls initView. It inflates into this
 * RelativeLayout, looks up both text views and applies the dropDownTitle and dropDownTitleHint
 * attributes when they are given.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;


public class DropDownText extends RelativeLayout {

    /**
     * Declares no methods; a listener passed to setDropDownTextListener is kept in the public
     * field below.
     */
    public interface DropDownTextListener {
    }

    TextView hintTextView;
    TextView titleTextView;

    public DropDownTextListener dropDownTextListener;

    public void setDropDownTextListener(DropDownTextListener dropDownTextListener) {
        this.dropDownTextListener = dropDownTextListener;
    }

    public void setHintText(String text) {
        hintTextView.setText(text);
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    public DropDownText(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DropDownText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DropDownText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The static View.inflate with this as root adds the layout's views as children, so the
        // findViewById calls below can resolve them.
        inflate(context, R.layout.drop_down_text_view, this);
        hintTextView = findViewById(R.id.dropdown_text_hint);
        titleTextView = findViewById(R.id.dropdown_text_title);

        // Views built in code pass null attrs and keep whatever text the layout file sets.
        if (attrs != null) {
            TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DropDownText, defStyleAttr, 0);
            // Indexes follow R.styleable.DropDownText: 0 is the title and 1 is the
            // hint.
            String title = arr.getString(R.styleable.DropDownText_dropDownTitle);
            String hint = arr.getString(R.styleable.DropDownText_dropDownTitleHint);
            arr.recycle();

            // A null value means the attribute was not set, so the layout's own text is kept
            // rather than cleared.
            if (title != null) {
                titleTextView.setText(title);
            }

            if (hint != null) {
                hintTextView.setText(hint);
            }
        }
    }
}

/*
 * Button made of an image and a caption that inherits the press feedback of LinearLayoutButton.
 * Each constructor calls the matching superclass constructor and then initView. initView inflates
 * the child layout and applies the itbImage, itbText, itbTextColor and itbTextSize attributes to
 * its image and text views.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;


public class ImageTextButton extends LinearLayoutButton {
    public ImageTextButton(Context context) {
        this(context, null, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the inflated views children of the button, so the lookups below
        // resolve among them.
        inflater.inflate(R.layout.image_text_button, this);

        ImageView imageView = findViewById(R.id.image_text_button_image_view);
        TextView textView = findViewById(R.id.image_text_button_text_view);

        // Indexes follow R.styleable.ImageTextButton: 0 is the image, 1 the text, 2 the
        // text color (default white) and 3 the text size (default 20).
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageTextButton, defStyleAttr, 0);

        CharSequence text = arr.getText(R.styleable.ImageTextButton_itbText);
        int textColor = arr.getColor(R.styleable.ImageTextButton_itbTextColor, Color.WHITE);
        // getDimension returns pixels, so the default is first converted from 20 sp; on a display
        // with scaled density 2 it becomes 40 px.
        float textSize = arr.getDimension(R.styleable.ImageTextButton_itbTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));

        Drawable image = arr.getDrawable(R.styleable.ImageTextButton_itbImage);

        textView.setText(text);
        textView.setTextColor(textColor);
        // The size is applied in pixels because it is already converted; passing sp here would
        // scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // An unset itbImage gives a null drawable, which leaves the image view empty.
        imageView.setImageDrawable(image);

        arr.recycle();
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // initView receives only defStyleAttr, so attributes are read with a default style
        // resource of 0 whatever defStyleRes is passed here.
        initView(context, attrs, defStyleAttr);
    }
}

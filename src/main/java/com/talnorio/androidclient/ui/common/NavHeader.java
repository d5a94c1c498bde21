/*
 * Header bar with a left-aligned title, a centred title, and left and right rows of action
 * buttons, coloured by a UiEnums.ThemeMode. Every constructor calls init, which inflates the
 * header layout and finds its title views and action rows. init then reads navColorScheme from XML
 * and applies it with setColorScheme. Callers add actions through the add methods, which build an
 * image or text button in createActionView, record it in that side's list and append it to that
 * side's row. setTitleText and setCenterTitleText switch which title is shown.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;

import java.util.ArrayList;

import unnamed.ThemeResources;
import unnamed.UiEnums;
import unnamed.ViewUtil;

public class NavHeader extends RelativeLayout {

    /**
     * Chooses the button kind in createActionView and how contentId is read: a drawable id for
     * Image, a string id for Text.
     */
    public enum ActionType {
        Text,
        Image
    }

    /**
     * Kept from init so createActionView can build buttons after construction.
     */
    private Context context;

    private LinearLayout leftActionsLayout;
    private LinearLayout rightActionsLayout;

    private TextView titleView;
    private TextView centerTitleView;

    /**
     * Hold each side's action views in the order they were added, matching the children appended
     * to that side's row.
     */
    private final ArrayList<View> leftActionViews = new ArrayList<>();
    private final ArrayList<View> rightActionViews = new ArrayList<>();

    /**
     * The scheme most recently applied; setColorScheme stores it before changing colours.
     */
    private UiEnums.ThemeMode colorScheme;

    /* ************************************************************** */
    /* *********************** CONSTRUCTORS ************************* */
    /* ************************************************************** */

    public NavHeader(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public NavHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public NavHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public NavHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /* ************************************************************** */
    /* ************************* METHODS **************************** */
    /* ************************************************************** */

    public void setColorScheme(UiEnums.ThemeMode colorScheme) {
        this.colorScheme = colorScheme;
        // Every case sets the background and both title colours, so switching schemes fully
        // replaces the previous colours; Dark and DarkHighlight give the same result.
        switch (colorScheme) {
            case Light:
                setBackgroundColor(getResources().getColor(R.color.talnorioLightBG));
                titleView.setTextColor(getResources().getColor(R.color.talnorioLightText));
                centerTitleView.setTextColor(getResources().getColor(R.color.talnorioLightText));
                break;
            case LightAccent:
                setBackgroundColor(getResources().getColor(R.color.talnorioLightAccent));
                titleView.setTextColor(getResources().getColor(R.color.talnorioLightText));
                centerTitleView.setTextColor(getResources().getColor(R.color.talnorioLightText));
                break;
            case LightHighlight:
                setBackgroundColor(getResources().getColor(R.color.talnorioLightHighlight));
                titleView.setTextColor(getResources().getColor(R.color.talnorioLightText));
                centerTitleView.setTextColor(getResources().getColor(R.color.talnorioLightText));
                break;
            case Dark:
                setBackgroundColor(getResources().getColor(R.color.talnorioDarkHighlight));
                titleView.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                centerTitleView.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                break;
            case DarkAccent:
                setBackgroundColor(getResources().getColor(R.color.talnorioDarkAccent));
                titleView.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                centerTitleView.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                break;
            case DarkHighlight:
                setBackgroundColor(getResources().getColor(R.color.talnorioDarkHighlight));
                titleView.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                centerTitleView.setTextColor(getResources().getColor(R.color.talnorioDarkText));
                break;
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // The centred title goes GONE and gives up its space, while setCenterTitleText makes the
        // plain title INVISIBLE, which keeps its space in the layout.
        titleView.setVisibility(VISIBLE);
        centerTitleView.setVisibility(GONE);
    }

    public void setCenterTitleText(String title) {
        titleView.setVisibility(INVISIBLE);
        centerTitleView.setText(title);
        centerTitleView.setVisibility(VISIBLE);
    }

    public void setLeftActionsVisibility(int visibility) {
        leftActionsLayout.setVisibility(visibility);
    }

    public void setRightActionsVisibility(int visibility) {
        rightActionsLayout.setVisibility(visibility);
    }

    public ImageView addLeftImageButton(View.OnClickListener onClickListener) {
        // Uses the back-arrow drawable; the cast holds because Image actions are built as
        // ImageViewButton.
        return (ImageView) addLeftAction(ActionType.Image, R.drawable.back_arrow_blue, onClickListener);
    }

    public ImageView addRightImageButton(View.OnClickListener onClickListener) {
        // The right-side image action uses the close drawable.
        return (ImageView) addRightAction(ActionType.Image, R.drawable.close_blue, onClickListener);
    }

    public TextView addLeftCancelButton(View.OnClickListener onClickListener) {
        return (TextView) addLeftAction(ActionType.Text, R.string.Cancel, onClickListener);
    }

    public TextView addLeftBackButton(View.OnClickListener onClickListener) {
        return (TextView) addLeftAction(ActionType.Text, R.string.Back, onClickListener);
    }

    public View addLeftAction(ActionType actionType, int contentId, View.OnClickListener onClickListener) {
        // Each call appends another view after those already in the row and returns it so the
        // caller can adjust it further.
        View actionView = createActionView(actionType, contentId, onClickListener);

        leftActionViews.add(actionView);
        leftActionsLayout.addView(actionView);
        return actionView;
    }

    public TextView addRightSaveButton(View.OnClickListener onClickListener) {
        // contentId is a string resource for text actions.
        return (TextView) addRightAction(ActionType.Text, R.string.Save, onClickListener);
    }

    public TextView addRightNextButton(View.OnClickListener onClickListener) {
        return (TextView) addRightAction(ActionType.Text, R.string.Next, onClickListener);
    }

    public TextView addRightDoneButton(View.OnClickListener onClickListener) {
        return (TextView) addRightAction(ActionType.Text, R.string.Done, onClickListener);
    }

    public View addRightAction(ActionType actionType, int contentId, View.OnClickListener onClickListener) {
        View actionView = createActionView(actionType, contentId, onClickListener);

        rightActionViews.add(actionView);
        rightActionsLayout.addView(actionView);
        return actionView;
    }

    private View createActionView(ActionType actionType, int contentId, View.OnClickListener onClickListener) {

        switch (actionType) {
            case Image:
                ImageViewButton imageViewButton = new ImageViewButton(context);
                // Image buttons are a fixed 60 dp wide and fill the row height; CENTER draws the
                // drawable unscaled in the middle.
                imageViewButton.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dpToPxInt(60), LinearLayout.LayoutParams.MATCH_PARENT));
                imageViewButton.setScaleType(ImageView.ScaleType.CENTER);
                imageViewButton.setImageResource(contentId);
                if (onClickListener != null) {
                    imageViewButton.setOnClickListener(onClickListener);
                }
                return imageViewButton;
            case Text:
                // Any actionType other than Image falls through to a text button.
                default:
                TextViewButton textViewButton = new TextViewButton(context);
                textViewButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                textViewButton.setPadding(ViewUtil.dpToPxInt(5), 0, ViewUtil.dpToPxInt(5), 0);
                // getDimension already returns pixels, so the size is set in PX to avoid scaling
                // it twice.
                textViewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.nav_header_action_text_size));
                textViewButton.setGravity(Gravity.CENTER);

                // Text actions use the blue theme colour whatever the header's scheme is.
                textViewButton.setTextColor(ThemeResources.getTalnorioBlue());
                // setText(int) loads a string resource, so contentId must be a string id here.
                textViewButton.setText(contentId);

                if (onClickListener != null) {
                    textViewButton.setOnClickListener(onClickListener);
                }

                return textViewButton;
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;

        // Inflate the layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as root the layout is attached, and the returned view is this header itself.
        View rootView = inflater.inflate(R.layout.nav_header, this);

        // Get layout elements
        titleView = rootView.findViewById(R.id.nav_header_title_text_view);
        centerTitleView = rootView.findViewById(R.id.nav_header_centered_title_text_view);

        leftActionsLayout = rootView.findViewById(R.id.nav_header_left_action_layout);
        rightActionsLayout = rootView.findViewById(R.id.nav_header_right_action_layout);

        //theme style
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NavHeader, defStyleAttr, defStyleRes);
        // 0 when unset, which picks the first declared ThemeMode; the value must be a valid
        // ordinal or values()[i] throws ArrayIndexOutOfBoundsException.
        int i = arr.getInt(R.styleable.NavHeader_navColorScheme, 0);
        arr.recycle();
        UiEnums.ThemeMode colorScheme = UiEnums.ThemeMode.values()[i];

        // Runs only after the title views are found, because setColorScheme writes their text
        // colours.
        setColorScheme(colorScheme);
    }
}

/*
 * Pairs an EditText with a label that takes the place of the field's hint while the field is
 * focused or holds text, plus a clear button. The constructors chain into the four-argument one,
 * which inflates the layout, reads the hint and editable flag from XML and wires the listeners.
 * After that, focus changes drive updateFocusState and the IME Done action notifies
 * EndEditingListener and drops focus. The clear button empties the field. The label text doubles
 * as the hint that reset puts back.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;


public class EditTextWithLabel extends LinearLayout {

    private EditText editText;
    private TextView labelView;
    protected ImageViewButton clearButton;
    /**
     * Defaults to false; only setCanClearText changes it, and it is checked only in the
     * focus-gained branch of updateFocusState.
     */
    protected boolean canClearText;

    private EndEditingListener endEditingListener;

    public EditTextWithLabel(Context context) {
        this(context, null);
    }

    public EditTextWithLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextWithLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.edit_text_with_label_layout, this);

        editText = findViewById(R.id.edit_text_with_label_edit_text);
        labelView = findViewById(R.id.edit_text_with_label_hint_text);
        clearButton = findViewById(R.id.edit_text_with_label_clear_button);

        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditTextWithLabel, defStyleAttr, defStyleRes);
        CharSequence hintText = arr.getText(R.styleable.EditTextWithLabel_etlHint);
        // Defaults to true, so the field stays editable unless the XML sets etlEditable to false.
        boolean editable = arr.getBoolean(R.styleable.EditTextWithLabel_etlEditable, true);

        // The label starts grey; setLabelColor can change it afterwards.
        labelView.setTextColor(context.getResources().getColor(R.color.talnorioGrayText));
        labelView.setText(hintText);
        // With a hint, the label starts hidden because the hint already shows inside the field.
        // With an empty hint, or none (created in code), the label is shown.
        labelView.setVisibility(hintText != null && hintText.length() > 0 ? INVISIBLE : VISIBLE);

        editText.setHint(hintText);
        editText.setEnabled(editable);

        arr.recycle();

        // The hint captured here is the one restored whenever the field loses focus while blank,
        // so a later setEditTextHint is replaced at that point.
        initEditListeners(hintText);

    }

    private void initEditListeners(CharSequence hint) {
        // All of the logic found inside/within EditTextWithLabel is a result of EditText's listeners
        // So it is important that EditTextWithLabel listens to its appropriate EditText elements
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            onFocusChanged(hint, view, hasFocus);
        });

        editText.setOnEditorActionListener((view, actionId, event) -> {
            return onEditorAction(view, actionId, event);
        });

        clearButton.setOnClickListener(view -> {
            onClearClicked(view);
        });
    }


    private void onFocusChanged(CharSequence hint, View view, boolean hasFocus) {
        updateFocusState(view, hasFocus, hint);
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Other action ids are ignored, and returning false in every case lets the EditText's
        // default editor action handling run as well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The listener is told first; if the field held focus, the clearFocus that follows
            // runs updateFocusState with hasFocus false, which calls endEditing again when the
            // text is not blank.
            if (endEditingListener != null) {
                endEditingListener.endEditing(view);
            }
            // clear focus to consider the editing finished
            view.clearFocus();
        }
        return false;
    }

    private void onClearClicked(View view) {
        clearText();
    }

    public interface EndEditingListener {
        void endEditing(View view);
    }

    public void setEndEditingListener(EndEditingListener listener) {
        this.endEditingListener = listener;
    }

    //This in case you want to override editText's event listeners elsewhere
    //You can restore EditTextWithLabel's functionality via this function
    public void updateFocusState(View view, boolean hasFocus, CharSequence hint) {
        // On focus the label shows and the in-field hint is emptied so the two never overlap; the
        // clear button appears only if clearing is allowed and text exists at that moment.
        if (hasFocus) {
            labelView.setVisibility(VISIBLE);
            editText.setHint("");
            // Show dismiss button if there is any editText text
            if (canClearText && editText.getText().length() > 0) {
                clearButton.setVisibility(VISIBLE);
            }
        } else {
            String editTextString = editText.getText().toString();
            // Whitespace-only text counts as empty, e.g. "  " hides the label and restores the
            // hint without notifying the listener.
            if (editTextString.trim().equals("")) {
                labelView.setVisibility(INVISIBLE);
                editText.setHint(hint);
            } else {
                labelView.setVisibility(VISIBLE);
                // Only non-blank text on focus loss notifies the listener.
                if (endEditingListener != null) {
                    endEditingListener.endEditing(view);
                }
            }
            // By default dismiss button is hidden
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    public void clearText() {
        // Focus, label visibility and hint are left as they are; only the text and the clear
        // button change.
        editText.setText("");
        clearButton.setVisibility(INVISIBLE);
    }

    public void reset() {
        labelView.setVisibility(INVISIBLE);
        // The label's text is reused as the hint, so a label changed by setLabel becomes the hint
        // restored here.
        CharSequence hintText = labelView.getText();

        editText.setHint(hintText);
        editText.setText("");

        clearButton.setVisibility(INVISIBLE);
    }

    public EditTextWithLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public void setLabelColor(int color) {
        labelView.setTextColor(color);
    }

    public void setLabel(String label){labelView.setText(label);}

    public void setEditTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setEditTextHint(String text) {
        editText.setHint(text);
    }

    public void setText(String text) {
        editText.setText(text);

        // text must be non-null; an empty string hides the label and any other shows it, without
        // touching the hint, focus or clear button.
        labelView.setVisibility(text.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLabel() {
        return labelView;
    }

    public void setCanClearText(boolean value) {
        this.canClearText = value;
    }
}

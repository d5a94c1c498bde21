/*
 * Compound view that wraps a SignaturePad together with a clear button and a description label. A
 * signature can be drawn on the pad or supplied as a bitmap through setSignature. A supplied
 * bitmap wins in getSignatureBitmap until clear resets it; otherwise the pad's drawing is
 * returned, cropped by BitmapUtils.cropToContent.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.talnorio.androidclient.R;

import unnamed.BitmapUtils;
import unnamed.ThreadUtil;

public class SignatureCaptureLayout extends RelativeLayout implements View.OnClickListener {

    private SignaturePad signaturePad;
    /**
     * A bitmap given through setSignature. While it is non-null it is returned as is, ahead of
     * anything drawn on the pad.
     */
    private Bitmap signatureBitmap;
    private ImageView clearButton;
    private TextView descriptionView;

    /**
     * Every constructor calls setup after super, so the child views exist whichever constructor
     * the layout inflater or code uses.
     */
    public SignatureCaptureLayout(Context context) {
        super(context);
        setup(context);
    }

    public SignatureCaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public SignatureCaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public SignatureCaptureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children are added to this RelativeLayout and the
        // findViewById calls search within it.
        View containerView = inflater.inflate(R.layout.signature_capture_layout, this, true);
        signaturePad = containerView.findViewById(R.id.signature_capture_signature_pad);
        clearButton = containerView.findViewById(R.id.signature_capture_clear_button);
        clearButton.setOnClickListener(this);
        descriptionView = containerView.findViewById(R.id.signature_capture_description_text_view);
    }

    @Override
    public void onClick(View v) {
        // Clears the pad and any bitmap stored through setSignature, so getSignatureBitmap returns
        // what is drawn next.
        clear();
    }

    /**
     * A stored bitmap is returned uncropped; only the pad's own drawing goes through
     * cropToContent.
     */
    public Bitmap getSignatureBitmap() {
        if (signatureBitmap != null)
            return signatureBitmap;

        return BitmapUtils.cropToContent(signaturePad.getSignatureBitmap());
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setSignatureListener(SignaturePad.OnSignedListener listener) {
        signaturePad.setOnSignedListener(listener);
    }

    /**
     * Passing null clears the stored bitmap but leaves whatever is on the pad; a non-null bitmap
     * is also drawn onto the pad through applySignature.
     */
    public void setSignature(Bitmap signature) {
        signatureBitmap = signature;
        if (signatureBitmap != null) {
            ThreadUtil.runInBackground(() -> applySignature());
        }
    }

    private void applySignature() {
        // clear may have run before this task, leaving no bitmap to show.
        if (signatureBitmap != null)
            signaturePad.setSignatureBitmap(signatureBitmap);
    }

    /**
     * Resets both the stored bitmap and the pad, as the clear button does.
     */
    public void clear() {
        signatureBitmap = null;
        signaturePad.clear();
    }
}

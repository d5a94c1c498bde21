/*
 * Extends the base tile binding with the foreground overlay of a product tile.
 */
package com.talnorio.androidclient.ui.menu;

import android.view.View;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class ProductViewHolder_ViewBinding extends BaseMenuViewHolder_ViewBinding {
    private ProductViewHolder target2;

    public ProductViewHolder_ViewBinding(ProductViewHolder target2, View source) {
        super(target2, source);

        this.target2 = target2;

        // Required, so a missing id throws during binding.
        target2.foregroundAlpha = Utils.findRequiredView(source, R.id.menu_item_foreground, "field 'foregroundAlpha'");
    }

    @Override
    public void unbind() {
        ProductViewHolder target = this.target2;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clears its own field first, then lets the base binding release the shared fields; a
        // second call throws.
        this.target2 = null;

        target.foregroundAlpha = null;

        super.unbind();
    }
}

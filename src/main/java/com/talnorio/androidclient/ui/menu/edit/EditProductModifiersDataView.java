/*
 * Shows one modifier in a product's modifier list: its name, a number taken from the item's
 * position, and either an add/remove button or a chevron depending on the modifier type. VARIATION
 * modifiers get the chevron and, with rows that have no modifier, are the only rows whose click
 * passes on to the base holder. Other types act through the button, which reports this holder to
 * the listener.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.ui.common.ImageViewButton;

import unnamed.DataItemHolder;
import unnamed.DataItem;
import unnamed.EditProductModifierItem;

public class EditProductModifiersDataView extends DataItemHolder {
    @BindView(R.id.edit_product_modifiers_data_view_name)
    TextView modifierName;
    @BindView(R.id.edit_product_modifiers_data_view_default_options)
    TextView defaultOptions;
    @BindView(R.id.edit_product_modifiers_data_view_button)
    ImageViewButton buttonAddRemove;
    @BindView(R.id.edit_product_modifiers_data_view_chevron)
    ImageView imageChevron;

    public EditProductModifiersDataView(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);

        if (dataItem instanceof EditProductModifierItem) {
            EditProductModifierItem modifierDataItem = ((EditProductModifierItem) dataItem);
            Modifier modifier = modifierDataItem.getModifier();

            if (modifier != null) {
                modifierName.setText(modifier.getModifierName());
                // A position of 0 or more is shown as its number, e.g. 2 as "2"; a negative
                // position leaves the text empty.
                defaultOptions.setText(modifierDataItem.getPosition() >= 0 ? String.valueOf(modifierDataItem.getPosition()) : "");
                buttonAddRemove.setSelected(modifierDataItem.isSelected());
                // Type matching is exact and case-sensitive against VARIATION.
                buttonAddRemove.setVisibility(modifier.getModifierType().equals("VARIATION") ? View.GONE : View.VISIBLE);
                imageChevron.setVisibility(modifier.getModifierType().equals("VARIATION") ? View.VISIBLE : View.GONE);
            } else {
                modifierName.setText("");
                defaultOptions.setText("");
                buttonAddRemove.setVisibility(View.GONE);
                imageChevron.setVisibility(View.GONE);
            }

            updateView();
        }
    }

    @OnClick(R.id.edit_product_modifiers_data_view_button)
    void tappedAddRemove() {
        // With no listener set, the tap is ignored.
        if (getListener() != null) {
            getListener().onItemClicked(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Assumes the bound item is an EditProductModifierItem; the cast fails otherwise.
        EditProductModifierItem dataItem = (EditProductModifierItem)super.dataItem;
        Modifier modifier = dataItem.getModifier();
        // Rows for non-VARIATION modifiers swallow the row click, so they respond only through the
        // button; a row with no modifier still passes the click on.
        if (modifier != null && !modifier.getModifierType().equals("VARIATION")) {
            return;
        }

        super.onClick(v);
    }

    private void updateView() {
    }
}

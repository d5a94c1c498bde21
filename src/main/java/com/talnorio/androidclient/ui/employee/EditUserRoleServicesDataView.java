/*
 * Binds one service row in the role services list. It shows a UserRoleServiceItem's product name,
 * an add/remove button whose selected state follows the item, and an inherited label for offered
 * items. Button taps go to the holder's listener through onItemClicked, while plain row clicks
 * reach the base handler only for a row with no product.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.ImageViewButton;

import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.UserRoleServiceItem;

public class EditUserRoleServicesDataView extends DataItemHolder {

    @BindView(R.id.edit_user_role_services_data_view_name) TextView serviceName;
    @BindView(R.id.edit_user_role_services_data_view_inherited) TextView textInherited;
    @BindView(R.id.edit_user_role_services_data_view_button) ImageViewButton buttonAddRemove;

    public EditUserRoleServicesDataView(View itemView) {
        super(itemView);
        // Binds the three annotated views from itemView; they stay null until this runs, so
        // setDataItem has to come after construction.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);

        // Items of any other type are still stored by the base call, but the views are left as
        // they were.
        if (dataItem instanceof UserRoleServiceItem) {
            UserRoleServiceItem item = (UserRoleServiceItem) dataItem;

            if (item.getProduct() != null) {
                serviceName.setText(item.getProduct().getName());

                buttonAddRemove.setSelected(item.isSelected());
                // Offered items keep the button's space (INVISIBLE) and show the inherited label
                // instead; e.g. isOffered true gives a hidden button and a visible label, while
                // false gives a visible button and the label GONE.
                buttonAddRemove.setVisibility(item.isOffered() ? View.INVISIBLE : View.VISIBLE);
                textInherited.setVisibility(item.isOffered() ? View.VISIBLE : View.GONE);
            } else {
                serviceName.setText("");
                buttonAddRemove.setVisibility(View.GONE);
                textInherited.setVisibility(View.GONE);
            }

            updateView();
        }
    }

    private void updateView() {
    }

    @OnClick(R.id.edit_user_role_services_data_view_button)
    void tappedAddRemove() {
        if (getListener() != null) {
            getListener().onItemClicked(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Casts without checking, so a UserRoleServiceItem must have been set; a row with a
        // product swallows the click, and only its button tap reaches the listener.
        UserRoleServiceItem item = (UserRoleServiceItem) dataItem;

        if (item.getProduct() != null) {
            return;
        }

        super.onClick(view);
    }
}

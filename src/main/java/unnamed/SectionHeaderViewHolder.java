/*
 * Binds the header at the top of each order item section: a title, a paid label, an edit button
 * and a hold/fire button. Click listeners are attached once in the constructor, with the title and
 * edit button sharing one listener. bindSimpleHeader serves plain groups and bindCourseHeader
 * serves course groups, where the hold/fire button's state comes from the order's item groups at
 * the given section index.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.util.Date;

class SectionHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
    final TextView titleText;
    final TextViewButton editButton;
    final TextViewButton holdFireButton;

    private final TextView paidText;
    private final View headerView;

    SectionHeaderViewHolder(final View headerView, View.OnClickListener onClickListener, View.OnClickListener onHoldFireClickListener) {
        super(headerView);
        this.headerView = headerView;

        this.titleText = headerView.findViewById(R.id.order_items_section_header_title);
        this.paidText = headerView.findViewById(R.id.order_items_section_header_paid_text);
        this.editButton = headerView.findViewById(R.id.order_items_section_header_edit_button);
        this.holdFireButton = headerView.findViewById(R.id.order_items_section_header_hold_fire_button);

        // With a null listener the title and edit button keep no click handler; the hold/fire
        // listener is handled separately below.
        if (onClickListener != null) {
            this.titleText.setOnClickListener(onClickListener);
            this.editButton.setOnClickListener(onClickListener);
        }
        if (onHoldFireClickListener != null) {
            this.holdFireButton.setOnClickListener(onHoldFireClickListener);
        }
    }

    void bindSimpleHeader(String title, Integer section, boolean isSelected, boolean isPaid) {
        Context context = itemView.getContext();
        itemView.setSelected(isSelected);

        titleText.setText(title);
        // Simple headers never show the hold/fire button.
        holdFireButton.setVisibility(View.GONE);

        // A null section gives a plain header with a white title, the unselected background, and
        // no paid label or edit button; otherwise paid sections show a green title and the paid
        // label, and the edit button shows only when selected and not paid.
        if (section != null) {
            titleText.setTextColor(context.getResources().getColor(isPaid ? R.color.talnorioGreen : R.color.white));
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(0, 0, 0, 0);
            headerView.setBackgroundColor(context.getResources().getColor(isSelected ? R.color.orderGroupHeaderSelected : R.color.talnorioDarkHighlight));
            paidText.setVisibility(isPaid ? View.VISIBLE : View.GONE);
            editButton.setVisibility(isSelected && !isPaid ? View.VISIBLE : View.GONE);
        } else {
            titleText.setTextColor(ThemeResources.getWhite());
            headerView.setBackgroundColor(context.getResources().getColor(R.color.talnorioDarkHighlight));
            paidText.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }
    }

    void bindCourseHeader(String title, boolean isSelected, int section, OrderDetails orderDetails) {
        Context context = itemView.getContext();
        itemView.setSelected(isSelected);

        titleText.setText(title);
        headerView.setBackgroundColor(context.getResources().getColor(isSelected ? R.color.orderGroupHeaderSelected : R.color.talnorioDarkHighlight));
        paidText.setVisibility(View.GONE);
        holdFireButton.setVisibility(View.GONE);

        // Hold/fire controls show only in Entry mode with coursing enabled, and then the edit
        // button is always hidden; in every other case the edit button follows selection alone.
        if (orderDetails != null && orderDetails.getOrderMode() == OrderDetails.OrderMode.Entry && talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()) {
            editButton.setVisibility(View.GONE);
            // section must be a valid index into the order's item groups, since it is used here
            // and in the status lookups below.
            int courseGroupSize = orderDetails.getOrderItemGroups().getItemsGroups().get(section).size();

            // An empty course group keeps the hold/fire button hidden.
            if (courseGroupSize > 0) {
                OrderItem.HoldFireStatus status = orderDetails.getOrderItemGroups().getCourseGroupHoldFireStatusWithIndex(section);
                // A fired course shows a grey label with the fired time when one is known, and
                // plain "Fired" otherwise.
                if (status == OrderItem.HoldFireStatus.Fired) {
                    Date firedTime = orderDetails.getOrderItemGroups().getFiredTimeOfCourseGroupWithIndex(section);
                    holdFireButton.setVisibility(View.VISIBLE);

                    holdFireButton.setText(firedTime == null ? context.getString(R.string.Fired) : String.format(context.getString(R.string.FiredX), DateFormats.formatTime(firedTime)));
                    holdFireButton.setTextColor(ContextCompat.getColor(context, R.color.talnorioGrayText));
                } else {
                    OrderItem.UserSetHoldFireStatus userSetStatus = orderDetails.getOrderItemGroups().getCourseGroupUserSetHoldFireStatusWithIndex(section);
                    // Otherwise the user's choice decides: ToBeHeld shows an unselected blue Hold,
                    // ToBeFired shows a selected red Fire, and any other status hides the button.
                    switch (userSetStatus) {
                        case ToBeHeld:
                            holdFireButton.setVisibility(View.VISIBLE);
                            holdFireButton.setSelected(false);
                            holdFireButton.setText(context.getString(R.string.Hold));
                            holdFireButton.setTextColor(ContextCompat.getColor(context, R.color.talnorioBlue));
                            break;
                        case ToBeFired:
                            holdFireButton.setVisibility(View.VISIBLE);
                            holdFireButton.setSelected(true);
                            holdFireButton.setText(context.getString(R.string.Fire));
                            holdFireButton.setTextColor(ContextCompat.getColor(context, R.color.talnorioRed));
                            break;
                        default:
                            holdFireButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            editButton.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }
}

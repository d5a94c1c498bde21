/*
 * Non-cancelable dialog that edits the value of a discount or service-charge line on an order.
 * initDiscount or initServiceCharge must be called before the view is built. They fix whether the
 * line is a discount and whether its value is a percent, and these choose the title, the label and
 * which of the two inputs is shown. The save and left buttons both end in close, which writes the
 * visible input's amount into the line, posts an order-dirty event and dismisses. The left button
 * first removes the line and, for a discount, lowers the discount's selected amount.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.ServiceChargeOrderItem;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.keyboard.PercentEditText;

import java.math.BigDecimal;

public class EditOrderDiscountFragment extends BaseDialogFragment3 {
    /**
     * Can be true only for a discount whose type is "P". Service charges always use the currency
     * input.
     */
    private boolean isPercent;
    private boolean isDiscount;
    private Discount discount;
    private ServiceCharge serviceCharge;
    private OrderItem orderItem;
    private CurrencyEditText currencyInput;
    private PercentEditText percentInput;
    private OrderDetails orderDetails;
    /**
     * Set by requestFocusOnShow, which must be called before the view is created to take effect.
     */
    private boolean focusPending = false;

    public void initDiscount(OrderItem item, Discount discount, OrderDetails orderDetails) {
        this.orderItem = item;
        this.discount = discount;
        this.orderDetails = orderDetails;
        // "P" selects the percent input, and any other type selects currency. A null type throws
        // here.
        isPercent = item.getDiscountType().equals("P");
        isDiscount = true;
    }

    public void initServiceCharge(OrderItem item, ServiceCharge serviceCharge, OrderDetails orderDetails) {
        this.orderItem = item;
        this.serviceCharge = serviceCharge;
        this.orderDetails = orderDetails;
        isPercent = false;
        isDiscount = false;
    }

    @Override
    protected DialogStyle getDefaultStyle() {
        return DialogStyle.LANDSCAPE_DEFAULT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Leaving must go through one of the header buttons, so every exit passes through close.
        setCancelable(false);
        return inflater.inflate(R.layout.edit_order_discount_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavHeader navHeader = view.findViewById(R.id.edit_order_discount_nav_header);
        navHeader.setCenterTitleText(isDiscount ? discount.getName() : serviceCharge.getName());
        navHeader.addLeftCancelButton(this::onRemoveClicked);
        navHeader.addRightSaveButton(this::onSaveClicked);

        TextView amountLabel = view.findViewById(R.id.edit_order_discount_amount_label);
        amountLabel.setText(isDiscount ? talnorio.getInstance().getString(R.string.DiscountValue) : talnorio.getInstance().getString(R.string.Amount));
        currencyInput = view.findViewById(R.id.edit_order_discount_currency);
        percentInput = view.findViewById(R.id.edit_order_discount_percent);
        currencyInput.setVisibility(isPercent ? View.GONE : View.VISIBLE);
        percentInput.setVisibility(isPercent ? View.VISIBLE : View.GONE);

        // Both inputs start at the line's stored value each time the view is built, so close()
        // keeps it when nothing is entered.
        BigDecimal stored = isDiscount ? orderItem.getDiscountValue() : ((ServiceChargeOrderItem) orderItem).getRate();
        currencyInput.setAmount(stored == null ? BigDecimal.ZERO : stored);
        percentInput.setAmount(stored == null ? BigDecimal.ZERO : stored);

        if (focusPending) {
            if (isPercent) {
                // Focus is posted to the input's queue rather than requested inline, so it runs
                // after the view is attached.
                percentInput.post(this::focusPercentInput);
            } else {
                currencyInput.post(this::focusCurrencyInput);
            }
        }

    }

    private void onRemoveClicked(View v) {
        if (isDiscount) {
            // The selected amount is lowered only while positive, so it never drops below zero
            // here. For example, 1 becomes 0 and posts ItemFlagHolder(discount, false), while 0
            // stays 0 with no event.
            if (BigDecimalKt.isPositive(discount.getSelectedAmount())) {
                discount.setSelectedAmount(discount.getSelectedAmount().subtract(BigDecimal.ONE));
                EventBus.getDefault().post(new ItemFlagHolder(discount, false));
            }
            // The line is removed even when the selected amount was already zero.
            orderDetails.getOrderDiscounts().remove(orderItem);
        } else {
            orderDetails.getServiceCharges().remove(orderItem);
        }
        // close still applies the input amount and posts the dirty flag after the line is removed.
        close();
    }

    private void onSaveClicked(View v) {
        close();
    }

    private void focusPercentInput() {
        percentInput.requestFocus();
    }

    private void focusCurrencyInput() {
        currencyInput.requestFocus();
    }

    public void requestFocusOnShow() {
        focusPending = true;
    }

    /**
     * A discount is changed only when the entered value differs. compareTo ignores scale, so a
     * stored 10 and an entered 10.00 count as equal and leave the computed amounts alone. Entering
     * 15 zeroes the amount and custom amount before setting the value to 15.
     */
    private void applyAmount(BigDecimal amount) {
        if (isDiscount) {
            if (orderItem.getDiscountValue() == null || amount.compareTo(orderItem.getDiscountValue()) != 0) {
                // reset amount and custom amount.
                orderItem.setDiscountAmount(BigDecimal.ZERO);
                orderItem.setDiscountCustomAmt(BigDecimal.ZERO);

                orderItem.setDiscountValue(amount);
            }
        } else {
            // This is for modifying service charge, service charge rate is saved
            ((ServiceChargeOrderItem) orderItem).setRate(amount);
            ((ServiceChargeOrderItem) orderItem).setAmount(amount);
        }
    }

    private void close() {
        // The amount is applied before the dirty event and the dismiss, so anything reacting to
        // the event sees the updated line.
        applyAmount(getAmount());

        hideKeyboard();

        EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
        dismiss();

        // A service charge also dismisses the parent, which must be a NavDialogFragment or the
        // cast throws.
        if (!isDiscount) {
            ((NavDialogFragment)getParentFragment()).dismiss();
        }
    }

    /**
     * Only the visible input is read, chosen by isPercent.
     */
    private BigDecimal getAmount() {
        if (isPercent) {
            return percentInput.getAmount();
        } else {
            return currencyInput.getAmount();
        }
    }
}

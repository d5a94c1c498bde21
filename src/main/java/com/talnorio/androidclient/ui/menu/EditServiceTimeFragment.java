/*
 * Dialog that edits the duration of a service order item as whole hours plus minutes. The item
 * comes from the "orderItem" argument or from setOrderItem. populateFields splits its quantity
 * into the two fields: products with the HOUR unit store hours, and others store minutes. Done
 * converts the fields back, stores the quantity at scale 4, and adjusts the menu registry by the
 * change when an original quantity is known. It then either calls doneListener or posts an
 * OrderItemSelection event and dismisses. Cancel works the same way with cancelListener.
 */
package com.talnorio.androidclient.ui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.NumericEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.SizedDialogFragment;
import unnamed.UiEnums;
import org.greenrobot.eventbus.EventBus;
import unnamed.MenuRegistry;
import unnamed.OrderItemSelection;

public class EditServiceTimeFragment extends SizedDialogFragment {

    @BindView(R.id.edit_service_time_nav_header) NavHeader navHeader;
    @BindView(R.id.edit_service_time_title) TextView textTitle;
    @BindView(R.id.edit_service_time_product) TextView textProduct;
    @BindView(R.id.edit_service_time_hours) NumericEditText editHours;
    @BindView(R.id.edit_service_time_minutes) NumericEditText editMinutes;

    private OrderItem orderItem;
    /**
     * Set only through setOrderItem. When the item arrives only through the arguments, this stays
     * null and the registry is not adjusted.
     */
    private BigDecimal originalQuantity;
    private View.OnClickListener doneListener = null;
    private View.OnClickListener cancelListener = null;
    /**
     * Used both to split the quantity into hours and minutes and to convert it back.
     */
    private BigDecimal minutesPerHour = new BigDecimal(60);
    private BigDecimal totalMinutes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // An item from the arguments replaces any item given earlier through setOrderItem, but
            // originalQuantity keeps its earlier value.
            orderItem = (OrderItem) getArguments().getSerializable("orderItem");
        }
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
        // Recorded so that done can report only the difference to the registry.
        originalQuantity = orderItem.getQuantity();
    }

    public void setDoneListener(View.OnClickListener doneListener) {
        this.doneListener = doneListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_service_time_fragment, container, false);
    }

    /*
     * Sets up the header and the input fields, then fills
     * the fields from the order item.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navHeader.setColorScheme(UiEnums.ThemeMode.DarkAccent);
        navHeader.setCenterTitleText(getString(R.string.Services));
        navHeader.addLeftImageButton(this::onNavHeaderClick);

        editHours.setOnFocusChangeListener(this::onHoursFocusChange);

        // Minutes are capped at 59 so that overflow goes into hours. Hours have no cap.
        editMinutes.setMaxAmount(new BigDecimal(59));
        editMinutes.setOnFocusChangeListener(this::onMinutesFocusChange);

        populateFields();
    }

    private void onNavHeaderClick(View view) {
        cancelEdit();
    }

    private void onHoursFocusChange(View view, boolean hasFocus) {
        // The title is hidden while a field has focus, presumably to make room for the keyboard,
        // and shown again when focus leaves.
        textTitle.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
    }

    private void onMinutesFocusChange(View view, boolean hasFocus) {
        textTitle.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
    }

    /**
     * Example for an HOUR product with quantity 1.75: the total is 105 minutes, hours are
     * floor(105/60) = 1, and minutes are 105 − 60 = 45. A minute-based quantity of 90 gives 1 hour
     * and 30 minutes. Fractional minutes are rounded half up to whole numbers.
     */
    private void populateFields() {
        textProduct.setText(orderItem.getProduct() != null ? orderItem.getProduct().getName() : "");

        // get time in minutes
        if (orderItem.getProduct() != null && orderItem.getProduct().getUnitTypeInherited().equals("HOUR")) {
            totalMinutes = orderItem.getQuantity().multiply(minutesPerHour);
        } else {
            totalMinutes = orderItem.getQuantity();
        }

        // the hours are the whole hours contained in the total minutes
        BigDecimal hoursTime = totalMinutes.divide(minutesPerHour, 0, RoundingMode.FLOOR);
        // the minutes are what is left from the quantity after removing the hours
        BigDecimal minutesTime = totalMinutes.subtract(hoursTime.multiply(minutesPerHour));

        editHours.setAmount(hoursTime);
        editMinutes.setAmount(minutesTime.setScale(0, BigDecimal.ROUND_HALF_UP));
    }

    @OnClick(R.id.edit_service_time_done) void onDoneTapped() {
        // get total time as minutes
        totalMinutes = editHours.getAmount().multiply(minutesPerHour);
        totalMinutes = editMinutes.getAmount().add(totalMinutes);

        // for hourly products, the quantity is the total number of hours
        if (orderItem.getProduct() != null && orderItem.getProduct().getUnitTypeInherited().equals("HOUR")) {
            orderItem.setQuantity(totalMinutes.divide(minutesPerHour, 4, RoundingMode.HALF_UP));
        } else {
            orderItem.setQuantity(totalMinutes);
        }
        orderItem.setQuantity(orderItem.getQuantity().setScale(4, RoundingMode.HALF_UP));
        // The stored original is set to the new value, so later edits start from the edited
        // duration.
        orderItem.setQuantityOriginal(orderItem.getQuantity());

        // The registry gets the difference, for example going from 1.5 to 2.25 adds 0.75.
        if (originalQuantity != null) {
            MenuRegistry menuDataManager = talnorio.getInstance().getMenuRegistry();
            menuDataManager.addSelectedAmount(orderItem, orderItem.getQuantity().subtract(originalQuantity));
        }

        // The listener receives a null view. In this branch the fragment does not dismiss itself,
        // so the listener's owner handles closing it.
        if (doneListener != null) {
            doneListener.onClick(null);
        } else {
            EventBus.getDefault().post(new OrderItemSelection(orderItem));
            dismiss();
        }
    }

    /**
     * Like done, a set listener replaces the plain dismiss.
     */
    private void cancelEdit() {
        if (cancelListener != null) {
            cancelListener.onClick(null);
        } else {
            dismiss();
        }
    }

}

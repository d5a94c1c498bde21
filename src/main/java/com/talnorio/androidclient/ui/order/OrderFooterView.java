/*
 * Displays an order's money summary (discount, subtotal, service charge, tax, total and tip rows),
 * its grand total, any exchange amount, closing notes and a list of payments. The constructors
 * inflate the child layout, and `onFinishInflate` then binds the views and sets up two lists with
 * swipe handlers that start disabled. `bindOrderDetails` stores the order, enables swiping only
 * for open orders and rebuilds the shared `amountItems` list in place through the static
 * `setupAmountData`. Swiping a discount or service charge row checks employee permissions and then
 * marks the model item deleted. Those deletions post EventBus events instead of redrawing here, so
 * the rows change on the next `bindOrderDetails`.
 */
package com.talnorio.androidclient.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderItem;
import com.talnorio.androidclient.model.order.ServiceChargeOrderItem;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.apache.commons.collections4.IterableUtils;

import unnamed.AdminPinVoidDialog;
import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DialogButton;
import unnamed.DirtyFlagHolder;
import unnamed.EmailValidator;
import org.greenrobot.eventbus.EventBus;
import unnamed.FooterAmountAdapter;
import unnamed.ItemFlagHolder;
import unnamed.Logger;
import unnamed.PaymentDetailsAdapter;
import unnamed.SummaryRow;
import unnamed.SwipeActionCallback;
import unnamed.AppData;

public final class OrderFooterView extends LinearLayout {
    /**
     * The one list instance given to `FooterAmountAdapter` in `init`; `setupAmountData` clears and
     * refills it in place, so the adapter always reads this same object.
     */
    private final ArrayList<SummaryRow> amountItems =  new ArrayList<>();
    /**
     * Stays null until `bindOrderDetails` runs; the delete handlers read it.
     */
    private OrderDetails orderDetails;
    private FooterAmountAdapter amountAdapter;
    private PaymentDetailsAdapter paymentAdapter;
    private SwipeActionCallback amountSwipeCallback;
    private SwipeActionCallback paymentSwipeCallback;

    private TextView totalNameView;
    private TextView totalValueView;
    private LinearLayout exchangeLayout;
    private TextView exchangeValueView;
    private TextView noteText;

    private LinearLayout paymentLayout;

    public OrderFooterView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public OrderFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public OrderFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // With attachToRoot set to true, the inflated layout's children become this view's own
        // children, so the later `findViewById` calls can find them.
        LayoutInflater.from(context).inflate(R.layout.order_footer_fragment, this, true);
    }

    @Override
    protected void onFinishInflate() {
        // By the time this runs, a constructor has already inflated the child layout, so
        // `bindViews` and `init` find their targets.
        super.onFinishInflate();
        bindViews();
        init();
    }

    private void bindViews() {
        totalNameView = findViewById(R.id.order_footer_total_name);
        totalValueView = findViewById(R.id.order_footer_total_value);
        exchangeLayout = findViewById(R.id.order_footer_exchange_layout);
        exchangeValueView = findViewById(R.id.order_footer_exchange_value);
        noteText = findViewById(R.id.order_footer_note);
        paymentLayout = findViewById(R.id.order_footer_payment_layout);
    }

    private void init() {
        RecyclerView paymentRecyclerView = findViewById(R.id.order_footer_payment_recycler_view);
        RecyclerView amountRecyclerView = findViewById(R.id.order_footer_amount_recycler_view);

        amountAdapter = new FooterAmountAdapter(getContext(), amountItems);
        amountAdapter.setFooterListener(this::deleteAmountItem);
        amountRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        amountRecyclerView.setAdapter(amountAdapter);

        // Swipe stays off until `refreshSwipeAndAmounts` turns it on for an open order.
        amountSwipeCallback = new SwipeActionCallback(getContext(), amountRecyclerView, amountAdapter);
        amountSwipeCallback.setSwipeEnabled(false);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(amountSwipeCallback);
        itemTouchHelper.attachToRecyclerView(amountRecyclerView);

        paymentAdapter = new PaymentDetailsAdapter();
        paymentAdapter.setSelectionListener(this::deletePaymentItem);
        paymentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        paymentRecyclerView.setAdapter(paymentAdapter);

        paymentSwipeCallback = new SwipeActionCallback(getContext(), paymentRecyclerView, paymentAdapter);
        paymentSwipeCallback.setSwipeEnabled(false);

        ItemTouchHelper paymentItemTouchHelper = new ItemTouchHelper(paymentSwipeCallback);
        paymentItemTouchHelper.attachToRecyclerView(paymentRecyclerView);
    }

    /**
     * Called by the amount adapter when a row is swiped. `menuItemIndex` indexes `amountItems`.
     * Only Discount and ServiceCharge rows lead to an action; any other row type is ignored.
     */
    private void deleteAmountItem(int sectionIndex, int menuItemIndex, Object tag) {
        Logger.debug("delete footer item: " + menuItemIndex);

        SummaryRow summaryRow = amountItems.get(menuItemIndex);
        if (summaryRow.getType() == SummaryRow.SummaryRowType.Discount) {
            removeDiscountItem(menuItemIndex, summaryRow);
        }
        else if (summaryRow.getType() == SummaryRow.SummaryRowType.ServiceCharge) {
            removeAmountItem(summaryRow);
        }
    }

    private void deletePaymentItem(int sectionIndex, int menuItemIndex, Object tag) {
        // The payment adapter passes the swiped `PaymentDetails` as the tag. The order manager
        // then cancels or refunds it against the currently bound order.
        PaymentDetails paymentDetails = (PaymentDetails)tag;

        Logger.debug("delete order item: " + paymentDetails.getId() +
                " " + paymentDetails.localizedPaymentType(getContext()));

        talnorio.getInstance().getOrderManager().cancelOrRefundPayment(orderDetails, paymentDetails, null);
    }

    private void removeAmountItem(SummaryRow summaryRow) {
        // The row's item is treated as a `ServiceChargeOrderItem`. The dialog needs a
        // `BaseActivity`, so any other context returns without changing anything.
        final ServiceChargeOrderItem serviceChargeOrderItem = ((ServiceChargeOrderItem) summaryRow.getItem());

        if (!(getContext() instanceof BaseActivity)) {
            return;
        }

        final BaseActivity thisActivity = (BaseActivity) getContext();

        // ask user to confirm
        DialogButton buttonYes = new DialogButton(getString(R.string.Yes),
                (dialog, which) -> confirmServiceChargeDeletion(serviceChargeOrderItem, thisActivity, dialog, which));
        DialogButton buttonCancel = new DialogButton(getString(R.string.Cancel));
        thisActivity.showAlertWithThreeButtons("", getString(R.string.DeleteAutoGratuityMessage),
                buttonYes, buttonCancel, null);
    }

    /**
     * Deletes directly unless the menu has this service charge and it requires admin approval. In
     * that case, a null current employee aborts silently. An employee without StoreAdminAccess
     * gets the admin PIN dialog, and the deletion happens only through that dialog's callback.
     */
    private void confirmServiceChargeDeletion(ServiceChargeOrderItem serviceChargeOrderItem, BaseActivity thisActivity, DialogInterface dialog, int which) {
        final Employee employee;

        ServiceCharge serviceCharge = talnorio.getInstance().getMenuRegistry().getMenu().findServiceChargeById(serviceChargeOrderItem.getServiceChargeId());
        if (serviceCharge != null && serviceCharge.getSettingsMeta().requireAdminApproval()) {
            // get employee
            employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
            if (employee == null) {
                return;
            }

            // check whether the employee has StoreAdminAccess permission
            if (!employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess)) {
                AdminPinVoidDialog adminPinVoidDialog = new AdminPinVoidDialog();
                adminPinVoidDialog.showAdminPinPrompt(view1 -> removeServiceChargeAfterApproval(serviceChargeOrderItem, view1));
                adminPinVoidDialog.show(thisActivity.getSupportFragmentManager(), AdminPinVoidDialog.class.getSimpleName());
                return;
            }
        }

        markServiceChargeDeleted(serviceChargeOrderItem);
    }

    /**
     * Runs as the admin PIN prompt's callback and performs the same deletion as the direct path.
     */
    private void removeServiceChargeAfterApproval(ServiceChargeOrderItem serviceChargeOrderItem, View view) {
        markServiceChargeDeleted(serviceChargeOrderItem);
    }

    /**
     * A null employee aborts. An employee without ApplyDiscount gets an alert whose OK redraws the
     * row at `position`, so the swiped row shows normally again and the discount stays. Otherwise
     * the discount order item is flagged deleted rather than removed from `amountItems`;
     * `setupAmountData` skips deleted discounts on the next rebuild.
     */
    private void removeDiscountItem(int position, SummaryRow item) {
        // verify with the employee about authorization
        Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();

        if (employee == null) {
            return;
        }

        if (!employee.getPermission(EmployeePermissions.Permission.ApplyDiscount)) {
            if (!(getContext() instanceof BaseActivity)) {
                return;
            }

            ((BaseActivity) getContext()).showAlertWithPositive("", getString(R.string.Alert_RemoveDiscountPermission),
                    new DialogButton(getString(R.string.OK),
                            (dialog, which) -> refreshAmountItem(position, dialog, which)));
            return;
        }

        OrderItem orderItem = (OrderItem) item.getItem();
        // The lookup can return null. The selected-amount decrement is then skipped, but both
        // events are still posted.
        Discount discount = (Discount) talnorio.getInstance().getMenuRegistry().getDiscountsById().get(orderItem.getDiscountId().longValue());

        orderItem.setIsDeleted(true);

        // track the deleted discount id only once
        if (IterableUtils.find(orderDetails.getDeletedDiscountIds(), deletedDiscountId -> matchesDiscountId(orderItem, deletedDiscountId)) == null) {
            orderDetails.getDeletedDiscountIds().add(orderItem.getDiscountId());
        }

        if (discount != null) {
            BigDecimal selectedAmount = discount.getSelectedAmount();
            // One use of the discount is taken back, for example a selected amount of 2 becomes 1.
            selectedAmount = selectedAmount.subtract(BigDecimal.ONE);
            discount.setSelectedAmount(selectedAmount);
        }

        EventBus.getDefault().post(new ItemFlagHolder(discount, false));
        EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
    }

    private static boolean matchesDiscountId(OrderItem orderItem, Long deletedDiscountId) {
        // `compareTo` compares numeric values, so two distinct Long objects holding the same id
        // still match.
        return deletedDiscountId.compareTo(orderItem.getDiscountId()) == 0;
    }

    private void refreshAmountItem(int position, DialogInterface dialog, int which) {
        amountAdapter.notifyItemChanged(position);
    }

    private void markServiceChargeDeleted(ServiceChargeOrderItem serviceChargeOrderItem) {
        // The item stays in the order's service charge list with the deleted flag;
        // `setupAmountData` skips deleted service charges on the next rebuild.
        serviceChargeOrderItem.setIsDeleted(true);
        serviceChargeOrderItem.setDeletionStatus(3);

        EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
    }

    /**
     * Accepts null. Swiping is then disabled and the exchange and notes views are hidden, but the
     * total and payment views keep whatever they showed before.
     */
    public void bindOrderDetails(OrderDetails order) {
        orderDetails = order;

        BigDecimal multiplier;
        // In refund mode the total is shown negated, for example an order amount of 12.50 shows as
        // -12.50.
        if (OrderDetails.isRefundMode(orderDetails)) {
            multiplier = BigDecimal.ONE.negate();
        } else {
            multiplier = BigDecimal.ONE;
        }

        refreshSwipeAndAmounts();

        // The total, label and payments are filled only when the order has items or payments;
        // otherwise those views are left unchanged.
        if (order != null &&
                (order.getOrderItems().size() > 0 || order.getPaymentDetails().size() > 0)) {

            amountAdapter.setFooterItems(amountItems);

            // Retail merchants, and orders without a positive tip, get the plain Total label. This
            // matches `setupAmountData`, which adds separate Total and Tip rows only in the other
            // case.
            if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail() ||
                !BigDecimalKt.isPositive(order.getTipsAmount())) {
                totalNameView.setText(getString(R.string.Total));
            } else {
                totalNameView.setText(getString(R.string.TotalWithTip));
            }
            
            BigDecimal total = order.getOrderAmount().multiply(multiplier);
            totalValueView.setText(CurrencyFormatter.formatRoundedCurrency(total));

            ArrayList<PaymentDetails> paymentDetailsArrayList = new ArrayList<>();
            // Existing pre-auth payments are listed first. With none, and when the merchant does
            // not validate the card, a placeholder row with id 0 and a Pending auth code is built
            // from the stored pre-authorized card. The order's actual payments are appended after
            // either.
            if (order.getPreAuthPayments() != null && order.getPreAuthPayments().size() > 0) {
                paymentDetailsArrayList.addAll(order.getPreAuthPayments());
            }
            else if (!talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthValidateCard()) {
                CreditCard creditCard = talnorio.getInstance().getAppComponent().getMerchantData().getPreAuthorizedCardData(order);
                if (creditCard != null)
                {
                    PaymentDetails preauthPayment = new PaymentDetails();
                    preauthPayment.setId(0L);
                    preauthPayment.setOrderId(order.getId());
                    preauthPayment.setPaymentType("CCRD");
                    preauthPayment.setCardHolderFirstName(creditCard.getNameFirst());
                    preauthPayment.setCardHolderLastName(creditCard.getNameLast());
                    preauthPayment.setCardNumber(creditCard.getCardLast4Digits());
                    preauthPayment.setAuthCode(getString(R.string.Pending));
                    preauthPayment.setTransactionType("PREAUTH");

                    paymentDetailsArrayList.add(preauthPayment);
                }
            }
            paymentDetailsArrayList.addAll(order.getPaymentDetails());
            // The payment section disappears entirely when there is nothing to list.
            if (paymentDetailsArrayList.size() > 0) {
                paymentLayout.setVisibility(VISIBLE);
                paymentAdapter.setPaymentDetails(paymentDetailsArrayList);
            }
            else {
                paymentLayout.setVisibility(GONE);
            }
        }

        if (order != null && order.getOrderMode() == OrderDetails.OrderMode.Exchange) {
            exchangeLayout.setVisibility(VISIBLE);
            // The exchange amount is shown negated, for example 5.00 appears as -5.00.
            exchangeValueView.setText(CurrencyFormatter.formatCurrency(order.getExchangeAmount().negate()));
        } else {
            exchangeLayout.setVisibility(GONE);
        }

        // Notes appear only on closed orders that have non-empty note text.
        if (order != null && !order.isOpen() && !TextUtils.isEmpty(order.getOrderNotesDisplay())) {
            noteText.setVisibility(VISIBLE);
            String note = getString(R.string.Notes) + ": " + order.getOrderNotesDisplay();
            noteText.setText(note);
        } else {
            noteText.setVisibility(GONE);
        }

    }

    private String getString(int resId) { return getContext().getString(resId); }


    /**
     * Without a bound order, only disables swiping.
     */
    private void refreshSwipeAndAmounts() {
        // Swipe-to-delete on both lists follows whether the bound order is open.
        if (orderDetails != null) {
            amountSwipeCallback.setSwipeEnabled(orderDetails.isOpen());
            paymentSwipeCallback.setSwipeEnabled(orderDetails.isOpen());
            setupAmountData(getContext(), amountItems, orderDetails);
        } else {
            amountSwipeCallback.setSwipeEnabled(false);
            paymentSwipeCallback.setSwipeEnabled(false);
        }
    }

    /**
     * Static, so other screens can build the same rows. It clears `amountItems`, then appends in
     * display order: individual discounts, Subtotal, DiscountSum, service charges, taxes with a
     * positive per-unit amount, and finally Total and Tip when the merchant is not retail and the
     * tip is positive.
     */
    public static void setupAmountData(Context context, ArrayList<SummaryRow> amountItems,
                                       OrderDetails orderDetails) {
        boolean refundMode =  OrderDetails.isRefundMode(orderDetails);
        boolean taxInclusive = talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder();
        // Holds +1 or -1. It signs subtotal, tax, total and tip values; discount amounts are
        // negated regardless of mode, and service charges are never signed.
        BigDecimal orderAmountForUnit = BigDecimal.ONE;
        if (refundMode) {
            orderAmountForUnit = orderAmountForUnit.negate();
        }

        amountItems.clear();

        for (OrderItem discountItem : orderDetails.getOrderDiscounts()) {
            Discount discount = talnorio.getInstance().getMenuRegistry().findDiscountById(discountItem.getDiscountId());
            // Automatic discounts that came to zero are hidden, as are deleted discounts.
            if (discount != null && discount.isAutomatic() && BigDecimalKt.isZero(discountItem.getDiscountAmount())) {
                continue;
            }
            if (discountItem.isDeleted()) {
                continue;
            }
            String discountName;
            // Variable discounts show their value in parentheses after the name: type "P" goes
            // through `EmailValidator.formatPercent`, and any other type is formatted as currency.
            if (discountItem.isVariable() != null && discountItem.isVariable().intValue() == 1) {
                if (discountItem.getDiscountType().equals("P")) {
                    discountName = discountItem.getDiscountName() + " (" + EmailValidator.formatPercent(discountItem.getDiscountValue()) + ")";
                }
                else {
                    discountName = discountItem.getDiscountName() + " (" + CurrencyFormatter.formatCurrency(discountItem.getDiscountValue()) + ")";
                }
            } else {
                discountName = discountItem.getDiscountName();
            }
            BigDecimal discountAmount;
            if (taxInclusive) {
                // in tax inclusive mode show the tax inclusive discount amount when present
                if (discountItem.getMeta().getDiscountAmountInclusive() != null) {
                    discountAmount = discountItem.getMeta().getDiscountAmountInclusive();
                } else {
                    discountAmount = discountItem.getDiscountAmount();
                }
            } else {
                // closed orders outside refund mode also show the refunded part of the discount
                discountAmount = discountItem.getDiscountAmount();
                // On a closed, non-refund order, a discount of 3.00 with 1.00 already refunded
                // shows the full 4.00 that was originally given.
                if (!orderDetails.isOpen() && !refundMode) {
                    discountAmount = discountAmount.add(discountItem.getRefundedDiscountAmount());
                }
            }
            // The amount is rounded half-up to two places and then negated, for example 2.345
            // becomes 2.35 and shows as -2.35.
            String amount = CurrencyFormatter.formatCurrency(discountAmount.setScale(2, RoundingMode.HALF_UP).negate());
            amountItems.add(new SummaryRow(SummaryRow.SummaryRowType.Discount, discountName, amount, discountItem, false));
        }

        // add subtotal item
        String subtotalName = context.getString(R.string.Subtotal);
        BigDecimal subtotal;
        // A subtotal stored in the order's meta takes priority over the order's own subtotal.
        if (orderDetails.getMeta().getSubtotal() != null) {
            subtotal = orderDetails.getMeta().getSubtotal();
        } else {
            subtotal = orderDetails.getOrderSubTotal();
        }
        String amount = CurrencyFormatter.formatCurrency(subtotal.multiply(orderAmountForUnit));
        amountItems.add(new SummaryRow(SummaryRow.SummaryRowType.Subtotal, subtotalName, amount, null, true));

        // add discount sum item
        String discountSumName = context.getString(R.string.Discount);
        BigDecimal discountSum;
        // Unlike the per-discount rows, the sum prefers the meta inclusive amount whether or not
        // the order is tax-inclusive.
        if (orderDetails.getMeta().getDiscountAmountInclusive() != null) {
            discountSum = orderDetails.getMeta().getDiscountAmountInclusive();
        } else {
            discountSum = orderDetails.getDiscountSum();
        }
        amount = CurrencyFormatter.formatCurrency(discountSum.setScale(2, RoundingMode.HALF_UP).negate());
        amountItems.add(new SummaryRow(SummaryRow.SummaryRowType.DiscountSum, discountSumName, amount, null, false));

        // Service charges are skipped in refund mode unless the details are
        // `RefundedOrderDetails`.
        if (!refundMode || orderDetails instanceof RefundedOrderDetails) {
            // add service charges
            for (OrderItem serviceChargeOrderItem : orderDetails.getServiceCharges()) {
                if (!serviceChargeOrderItem.isDeleted()) {

                    if (serviceChargeOrderItem instanceof RefundedOrderItem) {
                        // `setName` changes the order item itself. A refunded item with a name
                        // takes the refunded service charge name. One with an empty name takes the
                        // menu's name for its id, or a generic label when the menu lacks it, and
                        // keeps its empty name when the id is null. A regular item with an empty
                        // name gets the EU or non-EU automatic label.
                        if (serviceChargeOrderItem.getName().length() > 0) {
                            serviceChargeOrderItem.setName(((RefundedOrderItem) serviceChargeOrderItem).getRefundedServiceChargeName());
                        } else {
                            Long id = ((RefundedOrderItem) serviceChargeOrderItem).getServiceChargeId();
                            if (id != null) {
                                ServiceCharge serviceCharge = talnorio.getInstance().getMenuRegistry().getMenu().findServiceChargeById(id);
                                serviceChargeOrderItem.setName(serviceCharge != null ? serviceCharge.getName() : context.getString(R.string.ServiceCharge));
                            }
                        }
                    } else if (serviceChargeOrderItem.getName().isEmpty()) {
                        serviceChargeOrderItem.setName(context.getString(AppData.getRegion() == AppData.Region.EU ? R.string.AutomaticServiceCharge : R.string.AutomaticGratuity));
                    }

                    // Stays zero for an `OrderItem` that is neither refunded nor a
                    // `ServiceChargeOrderItem`.
                    BigDecimal serviceChargeAmount = BigDecimal.ZERO;
                    if (serviceChargeOrderItem instanceof RefundedOrderItem) {
                        serviceChargeAmount = ((RefundedOrderItem) serviceChargeOrderItem).getRefundedServiceCharge();
                    } else if (serviceChargeOrderItem instanceof ServiceChargeOrderItem) {
                        serviceChargeAmount = ((ServiceChargeOrderItem) serviceChargeOrderItem).getAmount();
                    }
                    amountItems.add(new SummaryRow(SummaryRow.SummaryRowType.ServiceCharge, serviceChargeOrderItem.getName(),
                            CurrencyFormatter.formatCurrency(serviceChargeAmount), serviceChargeOrderItem, true));
                }
            }
        }

        // add taxes
        for (OrderItem orderTax : orderDetails.getOrderTaxes()) {
            if (BigDecimalKt.isPositive(orderTax.getTaxPerUnit())) {
                String taxName;
                // An empty tax name falls back to the registry's tax with the same id.
                if (orderTax.getTaxName().length() > 0) {
                    taxName = orderTax.getTaxName();
                } else {
                    taxName =  talnorio.getInstance().getMenuRegistry().findTaxById(orderTax.getTaxId()).getTaxName();
                }
                amount = CurrencyFormatter.formatRoundedCurrency(orderTax.getTaxPerUnit().multiply(orderAmountForUnit));
                amountItems.add(new SummaryRow(SummaryRow.SummaryRowType.Tax, taxName, amount, orderTax, false));
            }
        }

        // add Total with tip If tips enabled
        if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail() &&
            BigDecimalKt.isPositive(orderDetails.getTipsAmount())) {
            String totalName = context.getString(R.string.Total);
            BigDecimal total;

            // When the stored amount without tips is zero it is derived instead, for example an
            // order amount of 25.00 with 4.00 in tips gives 21.00.
            if (BigDecimalKt.isZero(orderDetails.getOrderAmountWithoutTips())) {
                total = orderDetails.getOrderAmount().subtract(orderDetails.getTipsAmount());
            } else {
                total = orderDetails.getOrderAmountWithoutTips();
            }

            amount = CurrencyFormatter.formatCurrency(total.multiply(orderAmountForUnit));
            amountItems.add(new SummaryRow(SummaryRow.SummaryRowType.Total, totalName, amount, null, false));

            BigDecimal tipAmount;
            // Only an explicit Refund order mode shows the tips still to be refunded; any other
            // mode shows the full tip.
            if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Refund) {
                tipAmount = orderDetails.getTipsToRefund();
            } else {
                tipAmount = orderDetails.getTipsAmount();
            }

            String tipName = context.getString(R.string.Tip);
            amount = CurrencyFormatter.formatCurrency(tipAmount.multiply(orderAmountForUnit));
            amountItems.add(new SummaryRow(SummaryRow.SummaryRowType.Tip, tipName, amount, null, false));
        }
    }
}

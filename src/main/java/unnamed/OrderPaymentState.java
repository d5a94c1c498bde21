/*
 * Holds the state of one payment being taken against an order: the tender type, the split
 * settings, the amounts entered and the store credit or gift card chosen, together with the
 * Payment whose request and response carry the transaction. getAmountDue works out what this
 * payment should cover from the order's remaining balance and the shares still unpaid. applyTender
 * turns the entered tender into request amounts, change and cash back, and finishPayment then
 * records the result as PaymentDetails on the order, recalculates and saves the order locally, and
 * bumps paymentCount. That count feeds getSharesRemaining, so each finished payment shrinks the
 * divisor the next amount due is computed with.
 */
package unnamed;

import android.text.TextUtils;

import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.giftcard.GiftCardActivationData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Serializable, but storeCredits is transient, so after deserialization that list is null until it
 * is set again.
 */
public class OrderPaymentState implements Serializable {

    private OrderDetails orderDetails;
    /**
     * Carries the PaymentRequest and response that applyTender fills in and finishPayment reads
     * back.
     */
    private Payment orderPayment;

    private PaymentScope scope;
    private SplitMode splitMode;
    /**
     * Number of payments finished through finishPayment; subtracted from totalShares to get the
     * shares still unpaid.
     */
    private int paymentCount;
    private BigDecimal totalShares;
    private TenderType tenderType;
    private BigDecimal tenderAmount;
    private BigDecimal pendingAmount;
    private BigDecimal cashAdjustment;
    private BigDecimal cashTendered;
    private BigDecimal cardPaymentAmount;
    private String notes;
    /**
     * Computed on the first cash applyTender and reused on later calls while it stays non-null.
     */
    private BigDecimal cashRoundingAmount;
    private OrderDetails orderSnapshot;
    private ArrayList<Long> selectedItemIds;
    private PaymentGateway.TransactionStatus transactionStatus;
    private String reference;

    private StoreCredit storeCredit;
    private Customer customer;
    private transient ArrayList<StoreCredit> storeCredits;
    private StoreCreditSelection storeCreditLookup;

    private GiftCardActivationData giftCardActivation;
    private GiftCardData giftCard;

    private boolean confirmed;

    public enum PaymentScope {Full, Split}

    public enum TenderType {
        Credit, Cash, Check, GiftCard, StoreCredit, Other
    }

    public enum SplitMode {None, Half, Quarter, Custom, ByPosition}

    /**
     * The tender type must be set before initForOrder, because getPaymentType switches on
     * tenderType and a null enum in a switch throws NullPointerException. With totalShares at one
     * and no payments, the first amount due is the whole remaining balance.
     */
    public OrderPaymentState(OrderDetails orderDetails) {
        setPaymentCount(0);
        setSplitMode(SplitMode.None);
        setTotalShares(BigDecimal.ONE);
        setTenderType(talnorio.getInstance().getAppComponent().getMerchantData().getDefaultTenderType());
        setScope(PaymentScope.Full);
        this.orderDetails = orderDetails;
        orderPayment = new Payment();
        orderPayment.initForOrder(orderDetails, "CLIENT", getPaymentType());
    }

    public Payment getOrderPayment() {
        return orderPayment;
    }

    public void setOrderPayment(Payment orderPayment) {
        this.orderPayment = orderPayment;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public PaymentScope getScope() {
        return scope;
    }

    public void setScope(PaymentScope scope) {
        this.scope = scope;
    }

    public SplitMode getSplitMode() {
        return splitMode;
    }

    public void setSplitMode(SplitMode splitMode) {
        this.splitMode = splitMode;
    }

    public int getPaymentCount() {
        return paymentCount;
    }

    public void setPaymentCount(int paymentCount) {
        this.paymentCount = paymentCount;
    }

    public BigDecimal getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(BigDecimal totalShares) {
        this.totalShares = totalShares;
    }

    public OrderDetails getOrderSnapshot() {
        return orderSnapshot;
    }

    public void setOrderSnapshot(OrderDetails orderSnapshot) {
        this.orderSnapshot = orderSnapshot;
    }

    public ArrayList<Long> getSelectedItemIds() {
        return selectedItemIds;
    }

    public void setSelectedItemIds(ArrayList<Long> selectedItemIds) {
        this.selectedItemIds = selectedItemIds;
    }

    public boolean isByPositionSplit() {
        return getScope() == PaymentScope.Split && getSplitMode() == SplitMode.ByPosition;
    }

    public boolean isSplit() {
        return getScope() == PaymentScope.Split;
    }

    /**
     * Example: totalShares 4 with 1 finished payment leaves 3; with the default of one share, any
     * finished payment leaves zero or less.
     */
    public BigDecimal getSharesRemaining() {
        return getTotalShares().subtract(new BigDecimal(getPaymentCount()));
    }

    /**
     * By-position splits take the amount from the split calculator's position order and ignore
     * shares. Otherwise the remaining balance is divided by the remaining shares, rounded HALF_UP
     * at the balance's own scale, then floored to the currency's decimals: 100.00 over 3 shares
     * gives 33.33. When no positive share remains, the full remaining balance is due.
     */
    public BigDecimal getAmountDue() {
        BigDecimal amount;
        amount = orderDetails.getAmountRemainingToBePaid();
        if (isByPositionSplit()) {
            return talnorio.getInstance().getOrderSplitCalculator().getPositionOrder().getOrderAmount();
        }
        BigDecimal remainingShares = getSharesRemaining();
        if (BigDecimalKt.isPositive(remainingShares)) {
            return orderDetails.getAmountRemainingToBePaid()
                    .divide(remainingShares, RoundingMode.HALF_UP)
                    .setScale(CurrencyFormatter.getCurrencyDecimals(), RoundingMode.FLOOR);
        }
        return amount;
    }

    public TenderType getTenderType() {
        return tenderType;
    }

    public void setTenderType(TenderType tenderType) {
        this.tenderType = tenderType;
    }

    public String getPaymentType() {
        return getPaymentTypeCode(tenderType);
    }

    /**
     * Credit has no case of its own and falls to the default, so it maps to "CCRD".
     */
    public String getPaymentTypeCode(TenderType tenderType) {
        switch (tenderType) {
            case Check: {
                return "CHECK";
            }
            case Cash: {
                return "CASH";
            }
            case GiftCard: {
                return "GCRD";
            }
            case StoreCredit: {
                return "STORECRT";
            }
            case Other: {
                return "OTHER";
            }
            default: {
                return "CCRD";
            }
        }
    }

    public BigDecimal getTenderAmount() {
        return tenderAmount;
    }

    /**
     * The value must be non-null, since setScale is called on it. The two-decimal copy only feeds
     * the log line; the request gets the unrounded amount.
     */
    public void setTenderAmount(BigDecimal tenderAmount) {
        this.tenderAmount = tenderAmount;
        final BigDecimal amount = tenderAmount.setScale(2, RoundingMode.HALF_UP);
        Logger.debug("tender amount changed " + amount);
        orderPayment.getPaymentRequest().setAmount(tenderAmount);
    }

    public BigDecimal getPendingAmount() {
        return pendingAmount;
    }

    public void setPendingAmount(BigDecimal pendingAmount) {
        this.pendingAmount = pendingAmount;
    }

    public BigDecimal getCashRoundingAmount() {
        return cashRoundingAmount;
    }

    public void setCashRoundingAmount(BigDecimal cashRoundingAmount) {
        this.cashRoundingAmount = cashRoundingAmount;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public StoreCredit getStoreCredit() {
        return storeCredit;
    }

    public void setStoreCredit(StoreCredit storeCredit) {
        this.storeCredit = storeCredit;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public ArrayList<StoreCredit> getStoreCredits() {
        return storeCredits;
    }

    public void setStoreCredits(ArrayList<StoreCredit> storeCredits) {
        this.storeCredits = storeCredits;
    }

    public PaymentGateway.TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(PaymentGateway.TransactionStatus transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public GiftCardActivationData getGiftCardActivation() {
        return giftCardActivation;
    }

    public void setGiftCardActivation(GiftCardActivationData giftCardActivation) {
        this.giftCardActivation = giftCardActivation;
    }

    public GiftCardData getGiftCard() {
        return giftCard;
    }

    public void setGiftCard(GiftCardData giftCard) {
        this.giftCard = giftCard;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public StoreCreditSelection getStoreCreditLookup() {
        return storeCreditLookup;
    }

    public void setStoreCreditLookup(StoreCreditSelection storeCreditLookup) {
        this.storeCreditLookup = storeCreditLookup;
    }

    // The gift card split: the gift card pays its balance, and the cash tendered and the card
    // payment cover what is left.
    public void setGiftCardAmount(BigDecimal giftCardAmount) {
        setTenderAmount(giftCardAmount);
    }

    public BigDecimal getCashTendered() {
        return cashTendered;
    }

    public void setCashTendered(BigDecimal cashTendered) {
        this.cashTendered = cashTendered;
    }

    public BigDecimal getCardPaymentAmount() {
        return cardPaymentAmount;
    }

    public void setCardPaymentAmount(BigDecimal cardPaymentAmount) {
        this.cardPaymentAmount = cardPaymentAmount;
    }

    public BigDecimal getCashAdjustment() {
        return cashAdjustment;
    }

    public void setCashAdjustment(BigDecimal cashAdjustment) {
        this.cashAdjustment = cashAdjustment;
    }

    /**
     * Only Credit tenders outside a split qualify. Since && binds tighter than ||, the condition
     * is true when the order already holds pre-auth payments, or when the merchant enables
     * pre-auth and treats this order as pre-authorized.
     */
    public boolean isPreAuthRequired() {
        return getTenderType() == TenderType.Credit && getScope() != PaymentScope.Split &&
                (getOrderDetails().getPreAuthPayments().size() > 0 //always pre-auth if payments already added
                        || talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthEnabled() && talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthorizedOrder(getOrderDetails()));
    }

    /**
     * Returns a name only once the payment is processed, trying the customer's full name, then the
     * order's customer name, then the card holder name; any empty string is skipped, and with no
     * match the result is "".
     */
    public String getPayerName() {
        if (orderPayment.processed) {
            if (orderDetails.getCustomer() != null && orderDetails.getCustomer().getFullName().length() > 0)
                return orderDetails.getCustomer().getFullName();
            if (orderDetails.getCustomerFullName().length() > 0)
                return orderDetails.getCustomerFullName();
            if (orderPayment.getPaymentRequest().getCardHolderName().length() > 0)
                return orderPayment.getPaymentRequest().getCardHolderName();
        }
        return "";
    }

    /**
     * The overage is the tender minus the amount due and is negative when the tender falls short;
     * a null tender counts as zero overage. Pending amount is reset to zero first, so a call that
     * takes no branch setting it leaves no stale change behind.
     */
    public void applyTender(String paymentMode, CreditCard creditCard) {
        final BigDecimal amountDue = getAmountDue();
        BigDecimal amount = tenderAmount != null ? tenderAmount.subtract(amountDue) : BigDecimal.ZERO;
        final BigDecimal amountOverage = amount;
        final PaymentRequest pay = orderPayment.getPaymentRequest();
        orderPayment.setPaymentMode(paymentMode);
        orderPayment.setPaymentType(getPaymentType());
        orderPayment.setCreditCard(creditCard);
        orderPayment.applyStoreCredit(orderDetails, tenderAmount);
        setPendingAmount(BigDecimal.ZERO);
        // Cash stores the tendered figure as the notes, so finishPayment can carry it into the
        // recorded details.
        if (tenderType == TenderType.Cash) {

            orderPayment.getPaymentRequest().setPaymentNotes(tenderAmount.toString());
            if (cashRoundingAmount == null) {
                cashRoundingAmount = talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding() ?
                        BigDecimalKt.roundToNearest(amountDue, new BigDecimal("0.05")) : BigDecimal.ZERO;
            }
            // The rounding is added to the overage, so a positive result is the change to hand
            // back.
            amount = amount.add(cashRoundingAmount);
            // Short tender: the request covers just what was handed over and pending stays zero.
            if (BigDecimalKt.isNegative(amount)) {
                orderPayment.getPaymentRequest().setAmount(tenderAmount);
            } else {
                // BigDecimal.equals compares scale as well as value, so 10.0 and 10.00 take the
                // else branch. When this payment covers the whole balance, the request is the
                // amount due and a non-zero rounding is reported as change due; otherwise the
                // rounding is taken off the request amount. Example without rounding: due 10.00,
                // tendered 20.00 gives a request of 10.00 and pending change of 10.00.
                if (amountDue.equals(orderDetails.getAmountRemainingToBePaid())) {
                    orderPayment.getPaymentRequest().setAmount(amountDue);
                    if (BigDecimalKt.isNotZero(cashRoundingAmount)) {
                        orderPayment.getPaymentRequest().setChangeDue(cashRoundingAmount);
                    }
                } else {
                    orderPayment.getPaymentRequest().setAmount(amountDue.subtract(cashRoundingAmount));
                }
                setPendingAmount(amount);
            }
        } else {
            // For non-cash tenders other than Credit, an overage becomes cash back at retail
            // merchants and pending change elsewhere; the request still carries the full tender.
            // Example: gift card tender 25 against 20 due gives 5 of cash back or 5 pending.
            if (BigDecimalKt.isPositive(amountOverage) && tenderType != TenderType.Credit) {
                if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
                    orderPayment.getPaymentRequest().setCashBackAmount(amountOverage);
                } else {
                    setPendingAmount(amountOverage);
                }
            }
            orderPayment.getPaymentRequest().setAmount(tenderAmount);
        }
        // A lookup with a non-empty code wins over the directly chosen store credit and sets the
        // request amount from the lookup. The direct path instead lowers the attached credit's
        // balance by the tender amount. pay is the same request object fetched above.
        if (tenderType == TenderType.StoreCredit) {
            if (storeCreditLookup != null && (storeCreditLookup.code != null && storeCreditLookup.code.length() > 0)) {
                pay.setBarCode(storeCreditLookup.code);
                pay.setAmount(storeCreditLookup.amount);
                if (storeCreditLookup.storeCredit != null)
                    orderPayment.setStoreCredit(storeCreditLookup.storeCredit);
            } else if (storeCredit != null) {
                pay.setBarCode(storeCredit.getBarCode());
                pay.setStoreCreditPaymentMode(0);
                orderPayment.setStoreCredit(storeCredit);
                orderPayment.getStoreCredit().setBalance(storeCredit.getBalance().subtract(getTenderAmount()));
            }
        }
    }

    /**
     * A failed Credit response returns before anything is recorded, so paymentCount and the order
     * stay unchanged. Every other path adds a PaymentDetails built from the request, then
     * recalculates, saves the order and counts the payment.
     */
    public void finishPayment() {
        final PaymentRequest request = orderPayment.getPaymentRequest();
        final PaymentResponse2 response = orderPayment.getPaymentResponse();
        if (tenderType == TenderType.Credit && response.isStatusFailed()) return;
        PaymentDetails pay = new PaymentDetails();
        pay.setId(request.getPaymentId());
        pay.setOrderId(orderDetails.getId());
        pay.setPaymentType(request.getPaymentType());
        pay.setPaymentAmount(request.getAmount());
        pay.setTipAmount(request.getTipAmount());
        pay.setPaymentDate(orderPayment.getPaymentDate());
        // Each paid item id tags the first order item with that id with this payment's id; ids
        // with no matching item are passed over.
        if (orderPayment.getPaymentRequest().getOrderItemsPaid() != null) {
            for (Long id : orderPayment.getPaymentRequest().getOrderItemsPaid()) {
                for (OrderItem item : orderDetails.getOrderItems()) {
                    if (item.getId().equals(id)) {
                        item.setPaymentInfoId(pay.getId());
                        break;
                    }
                }
            }
        }
        switch (tenderType) {
            case Cash: {
                if (request.getChangeDue() != null && BigDecimalKt.isPositive(request.getChangeDue())) {
                    pay.setChangeDue(request.getChangeDue());
                }
                if (request.getCashBackAmount() != null && BigDecimalKt.isPositive(request.getCashBackAmount())) {
                    pay.setCashBackAmount(request.getCashBackAmount());
                }
                // Checked after the request's change due, so a positive pending amount replaces
                // it.
                if (pendingAmount != null && BigDecimalKt.isPositive(pendingAmount)) {
                    pay.setChangeDue(pendingAmount);
                }
                // the tendered amount, kept as the server keeps it, so the local copy reprints it
                pay.setPaymentNotes(request.getPaymentNotes());
                orderPayment.setPaymentDetails(pay);
                orderDetails.getPaymentDetails().add(pay);
                // The paid amount grows by the request amount, which for a full cash payment is
                // the amount due rather than the larger tendered sum.
                orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(request.getAmount()));
            }
            break;
            case Credit: {
                String fullCardNumber;
                final Employee user = talnorio.getInstance().getAppComponent().getCurrentEmployee();
                String firstSix = request.getCardIIN();
                String last4 = request.getCardLast4Digits();
                // Pads the masked number to sixteen characters: six leading and four trailing
                // digits leave six asterisks between them.
                String fillGap = "****************".substring((firstSix.length() + last4.length()));

                fullCardNumber = firstSix + fillGap + last4;

                pay.setCardNumber(fullCardNumber);
                pay.setAuthCode(response.getAuthCode());
                pay.setCardHolderFirstName(request.getCardHolderFirstName());
                pay.setCardHolderLastName(request.getCardHolderLastName());
                pay.setUserFirstName(user.getUserFirstName());
                pay.setUserLastName(user.getUserLastName());
                pay.setPaymentStatus(response.getStatus());
                pay.setStatusMsg(response.getStatusMsg());
                pay.setPaymentNotes(request.getPaymentNotes());
                pay.setUnsavedPrePaymentNotes(request.getUnsavedPrePaymentNotes());
                // Settlement follows whether the request is a sale, and the transaction type
                // follows whether the payment was processed; processed ones are marked PREAUTH.
                pay.setSettlementStatus(request.isSale() ? "CAPTURED" : "AUTHORIZED");
                pay.setTransactionType(orderPayment.processed ? "PREAUTH" : "SALE");
                pay.setProcessorTransactionCode(response.getExtTxnId());
                pay.setSignature(request.getSignature());
                if (!TextUtils.isEmpty(request.getSignature())) {
                    pay.setHasDigitalSignature(true);
                }
                pay.setEntryType(request.getEntryType());
                pay.setCardValidation(request.getCardValidation());
                orderPayment.setPaymentDetails(pay);

                // A processed payment replaces the pre-auth list with a new list holding just this
                // entry and leaves paid and tip totals alone; otherwise it counts as paid, tips
                // included.
                if (orderPayment.processed) {
                    orderDetails.setPreAuthPayments(new ArrayList<PaymentDetails>());
                    orderDetails.getPreAuthPayments().add(pay);
                } else {
                    orderDetails.getPaymentDetails().add(pay);
                    orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(request.getAmount()));
                    orderDetails.setTipsAmount(orderDetails.getTipsAmount().add(request.getTipAmount()));
                }
            }
            break;
            default: {
                if (tenderType == TenderType.GiftCard) {
                    pay.setCardNumber(request.getCardLast4Digits());
                    pay.setProcessorTransactionCode(response.getExtTxnId());
                }
                orderPayment.setPaymentDetails(pay);
                orderDetails.getPaymentDetails().add(pay);

                // Cash back is recorded as a cloned CASH row with a negative amount, and only the
                // net counts as paid. Example: amount 25 with 5 cash back adds a -5 row and raises
                // the paid amount by 20.
                if (request.getCashBackAmount() != null && BigDecimalKt.isPositive(request.getCashBackAmount())) { //cash back
                    PaymentDetails cashBackPayment = pay.clone();
                    cashBackPayment.setPaymentType("CASH");
                    cashBackPayment.setPaymentAmount(request.getCashBackAmount().negate());
                    BigDecimal net = request.getAmount().subtract(request.getCashBackAmount());
                    orderDetails.getPaymentDetails().add(cashBackPayment);
                    orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(net));
                } else {
                    // Both branches add the request amount to the paid total; a positive tip is
                    // also added to the tips total.
                    if (request.getTipAmount() != null && BigDecimalKt.isPositive(request.getTipAmount())) {
                        orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(request.getAmount()));
                        orderDetails.setTipsAmount(orderDetails.getTipsAmount().add(request.getTipAmount()));
                    }
                    else {
                        orderDetails.setPaidAmount(orderDetails.getPaidAmount().add(request.getAmount()));
                    }
                }
                if (isSplit() && isByPositionSplit()) {
                    final ArrayList<OrderItem> itemsPaid = new ArrayList<>(CollectionUtils.select(orderDetails.getOrderItems(), item -> itemMatchesPayment(request, item)));
                    for (OrderItem item : itemsPaid) {
                        item.setPaymentInfoId(pay.getId());
                    }
                }
                // Recording any of these tenders empties the order's pre-auth payments.
                orderDetails.getPreAuthPayments().clear();
            }
        }
        // The tip is added to the order amount for every tender that gets this far, so the
        // request's tip amount must be non-null here.
        orderDetails.setOrderAmount(orderDetails.getOrderAmount().add(request.getTipAmount()));
        setSelectedItemIds(null);
        orderDetails.clearPreCalculatedPaymentsValues();
        orderDetails.calculateOrder();
        orderDetails.updateStatus();
        orderDetails.setDirtyFlag(true);
        orderDetails.setDirtyFlag(false);
        talnorio.getInstance().getOrderManager().getOrderStore().saveLocalOrder(orderDetails);
        // Incremented last, so the next getAmountDue divides by one fewer remaining share.
        setPaymentCount(getPaymentCount() + 1);
    }

    /**
     * The request's paid item list must be non-null for this match.
     */
    private static boolean itemMatchesPayment(PaymentRequest request, OrderItem item) {
        return request.getOrderItemsPaid().contains(item.getId());
    }
}

/*
 * Lets the user choose what to print for one order, then prints it. The choices are the whole
 * order as one receipt, each listed position on its own receipt, a chosen set of positions
 * together, and any number of individual payments. PrintSelectionAdapter builds up to three
 * sections (All, Positions, Payments), renders them and keeps every selection in its fields. The
 * Done button reads those fields in printAll on an RxJava io thread, then dismisses the popup on
 * the main thread when printing ends or fails. All partial receipts come from the shared order
 * split calculator, which printAll initializes with the order first, and dismissing disposes any
 * pending print subscription.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PrintSelectionPopup extends PopupWindow {

    /**
     * Holds the print subscription so onDismissed can dispose it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final PrintSelectionAdapter adapter;

    public PrintSelectionPopup(final Context context, final OrderDetails orderDetails, final ArrayList<Integer> selectedPositions) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set together with setOutsideTouchable(true) so that a tap
        // outside the popup dismisses it.
        setBackgroundDrawable(new PaintDrawable());
        setOutsideTouchable(true);

        View v = LayoutInflater.from(context).inflate(R.layout.order_print_selection_popup, null);

        NavHeader header = (NavHeader)v.findViewById(R.id.order_print_selection_nav_header);
        header.setCenterTitleText(context.getString(R.string.Print));
        header.addLeftCancelButton(view -> onCloseClicked(view));
        header.addRightDoneButton(view -> onPrintClicked(context, view));

        // The constructor's selectedPositions list becomes the adapter's list of offered
        // positions; the adapter's own selection starts empty.
        adapter = new PrintSelectionAdapter(orderDetails, selectedPositions);
        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.order_print_selection_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new InsetDividerDecoration(context, R.drawable.talnorio_light_accent_divider));
        recyclerView.setAdapter(adapter);

        // Approximate height from the row count instead of waiting for layout
        int itemCount = adapter.sections.size() + orderDetails.getPaymentDetails().size() + (adapter.sections.contains(SectionType.Positions) ? selectedPositions.size() + 1 : 0);
        // The row count matches the adapter exactly. sections.size() counts the single All row
        // plus one header each for Positions and Payments; then the payment rows and the
        // positions+1 rows are added. For 2 positions and 1 payment that is 3 + 1 + 3 = 7 rows,
        // multiplied by row_height, plus the nav header height, then capped at 700 pixels.
        int height = (int)(itemCount * context.getResources().getDimension(R.dimen.row_height) + context.getResources().getDimension(R.dimen.nav_header_height));
        height = Math.min(height, 700);
        setHeight(height);

        setContentView(v);

        setOnDismissListener(() -> onDismissed());
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onPrintClicked(Context context, View view) {
        print(context);
    }

    /**
     * Clearing and disposing the subscription means a print still running can no longer deliver
     * its result to the observer.
     */
    private void onDismissed() {
        disposables.clear();
        disposables.dispose();
    }

    private void print(final Context context) {
        // The Boolean only seeds the chain; printSelected ignores it. Printing runs on
        // Schedulers.io() so the main thread stays free. Both success and error dismiss the popup
        // on the main thread, and an error is only logged.
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(flag -> printSelected(context, flag))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {
                    @Override
                    public void onSuccess(Object value) {
                        onPrinted((Boolean) value);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    public void onPrinted(Boolean result) {
                        Logger.debug("printClicked: success");
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("printClicked: error");
                        Logger.debugThrowable(e);
                        dismiss();
                    }
                });
    }

    private Boolean printSelected(Context context, Boolean ok) throws Exception {
        printAll(context);
        return true;
    }

    /**
     * Receipts come out in a fixed order: the whole order, then position receipts, then one
     * receipt per selected payment. The split calculator is initialized with the order first
     * because calculatePositionOrder and getPositionOrder below work from that state.
     */
    private void printAll(Context context) {
        OrderDetails order = adapter.orderDetails;
        talnorio.getInstance().getOrderSplitCalculator().init(order, false, null);

        // For an open order, the items are marked printed and no payments are attached. For a
        // closed order, its payments are printed with it.
        if (adapter.allSelected) {
            if (order.isOpen()) {
                order.markOrderItemsPrinted();
            }

            ReceiptPrinter
                    .createForDefaultPrinter(context)
                    .printReceiptWithPayments(context, order, order.isOpen() ? null : order.getPaymentDetails(), new PrintOptions());
        }

        // Position printing is either one receipt per listed position or one combined receipt for
        // the chosen positions, never both. This is an if/else, and selecting the "all unpaid
        // separate" row also clears selectedPositions.
        if (adapter.allUnpaidSeparateSelected) {
            for (Integer position : adapter.positions) {
                ArrayList<Integer> printedPositions = new ArrayList<Integer>();
                printedPositions.add(position);
                // The calculator's order for one position is filtered again to that position's
                // items, and the position is passed as the print code. For an open order, the
                // order is saved and its dirty flag cleared after every single receipt, not once
                // at the end.
                OrderDetails orderDetails = talnorio.getInstance().getOrderSplitCalculator().calculatePositionOrder(printedPositions);
                orderDetails.setOrderItems(new ArrayList<OrderItem>(CollectionUtils.select(orderDetails.getOrderItems(), item -> item.getPositionNo().equals(position))));
                PrintOptions printOptions = new PrintOptions();
                printOptions.setFeedEnabled(true);
                printOptions.setCodes(printedPositions);

                if (order.isOpen()) {
                    order.markOrderItemsPrintedFromOrder(orderDetails);
                    OrderService.saveOrder(order);
                    order.setDirtyFlag(false);
                }

                ReceiptPrinter
                        .createForDefaultPrinter(context)
                        .printReceiptWithPayments(context, orderDetails, (ArrayList<PaymentDetails>)null, printOptions);
            }
        }
        else if (adapter.selectedPositions.size() > 0) {
            // The chosen positions are fed into the calculator and recalculated. The resulting
            // combined order is printed once, with no payments attached.
            talnorio.getInstance().getOrderSplitCalculator().setSelectedPositions(adapter.selectedPositions);
            talnorio.getInstance().getOrderSplitCalculator().recalculate();
            OrderDetails orderDetails = talnorio.getInstance().getOrderSplitCalculator().getPositionOrder();

            PrintOptions printOptions = new PrintOptions();
            printOptions.setFeedEnabled(true);
            printOptions.setCodes(adapter.selectedPositions);

            if (order.isOpen()) {
                order.markOrderItemsPrintedFromOrder(orderDetails);
                OrderService.saveOrder(order);
                order.setDirtyFlag(false);
            }

            ReceiptPrinter
                    .createForDefaultPrinter(context)
                    .printReceiptWithPayments(context, orderDetails, (ArrayList<PaymentDetails>)null, printOptions);
        }

        // Each selected payment gets its own receipt. The header switch value is passed to
        // setCutEnabled for each one.
        for (final PaymentDetails payment : adapter.selectedPayments) {
            ArrayList<PaymentDetails> filteredPayments = new ArrayList<>();
            filteredPayments.add(payment);
            PrintOptions printOptions = new PrintOptions();
            printOptions.setCutEnabled(adapter.separateReceipts);

            // A payment tied to positions prints only those positions' items, as a recalculated
            // Entry-mode order. Its order amount is set to the payment minus tip and cash back.
            // For example, a 50.00 payment with a 5.00 tip and 10.00 cash back gives 35.00. A
            // payment without positions prints with the full order.
            if (payment.getPaidPositions().size() > 0) {
                OrderDetails paidOrderDetails = talnorio.getInstance().getOrderSplitCalculator().calculatePositionOrder(payment.getPaidPositions());
                paidOrderDetails.setOrderItems(new ArrayList<OrderItem>(CollectionUtils.select(paidOrderDetails.getOrderItems(), item -> payment.getPaidPositions().contains(item.getPositionNo()))));
                paidOrderDetails.setOrderMode(OrderDetails.OrderMode.Entry);
                paidOrderDetails.calculateOrder();

                BigDecimal amountWithoutTips = payment.getPaymentAmount();
                if (payment.getTipAmount() != null) {
                    amountWithoutTips = amountWithoutTips.subtract(payment.getTipAmount());
                }
                if (payment.getCashBackAmount() != null) {
                    amountWithoutTips = amountWithoutTips.subtract(payment.getCashBackAmount());
                }

                paidOrderDetails.setOrderAmountWithoutTips(amountWithoutTips);

                printOptions.setFeedEnabled(true);
                printOptions.setCodes(payment.getPaidPositions());

                ReceiptPrinter
                        .createForDefaultPrinter(context)
                        .printReceiptWithPayments(context, paidOrderDetails, filteredPayments, printOptions);
            } else {
                ReceiptPrinter
                        .createForDefaultPrinter(context)
                        .printReceiptWithPayments(context, order, filteredPayments, printOptions);
            }
        }
    }

    /**
     * The ordinal doubles as the RecyclerView item view type, so getSectionItemUserType and
     * onCreateItemViewHolder depend on the order of these constants.
     */
    enum SectionType {
        All,
        Positions,
        Payments
    }

    interface SelectionListener {
        void onChildClicked(SectioningAdapter.ItemViewHolder holder);
    }

    /**
     * Holds all the selection state the print step reads. allSelected picks the single full
     * receipt and allUnpaidSeparateSelected the per-position receipts. selectedPositions and
     * selectedPayments hold the individual choices. separateReceipts comes from the Payments
     * header switch and starts as true.
     */
    class PrintSelectionAdapter extends SectioningAdapter implements SelectionListener {

        final OrderDetails orderDetails;
        final ArrayList<Integer> positions;
        final ArrayList<SectionType> sections = new ArrayList<>();
        final ArrayList<Integer> selectedPositions = new ArrayList<>();
        final ArrayList<PaymentDetails> selectedPayments = new ArrayList<>();

        boolean allSelected;
        boolean allUnpaidSeparateSelected;
        boolean separateReceipts;

        public PrintSelectionAdapter(final OrderDetails order, final ArrayList<Integer> positions) {
            super();

            allSelected = false;
            allUnpaidSeparateSelected = false;
            separateReceipts = true;

            orderDetails = order;
            this.positions = positions;
            sections.add(SectionType.All);

            // Checks whether any payment is already tied to positions; a null paid-positions list
            // counts as none.
            boolean isAnyPaid = false;
            for (PaymentDetails payment : orderDetails.getPaymentDetails()) {
                if (payment.getPaidPositions() != null && payment.getPaidPositions().size() > 0) {
                    isAnyPaid = true;
                    break;
                }
            }

            // With positions already paid, one listed position is enough to show the Positions
            // section; with none paid, it takes at least two. For example, an order with a single
            // position and no position payments gets only All (plus Payments if there are any).
            if (isAnyPaid ? positions.size() > 0 : positions.size() > 1) {
                sections.add(SectionType.Positions);
            }

            if (orderDetails.getPaymentDetails().size() > 0) {
                sections.add(SectionType.Payments);
            }
        }

        @Override
        public int getNumberOfSections() {
            return sections.size();
        }

        /**
         * The All section is just its one row; Positions and Payments each get a header.
         */
        @Override
        public boolean doesSectionHaveHeader(int sectionIndex) {
            return sections.get(sectionIndex) != SectionType.All;
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_print_selection_header, parent, false);
            // Every header gets the same listener, which writes separateReceipts.
            return new HeaderHolder(headerView, (c, isChecked) -> onSeparateSwitchChanged(c, isChecked));
        }

        private void onSeparateSwitchChanged(CompoundButton c, boolean isChecked) {
            separateReceipts = isChecked;
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder holder, int sectionIndex, int relativePosition) {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            boolean isPositionsSection = sections.get(sectionIndex) == SectionType.Positions;

            headerHolder.titleText.setText(isPositionsSection ? talnorio.getInstance().getString(R.string.Positions) : talnorio.getInstance().getString(R.string.Payments));
            // Only headers for Positions and Payments are ever bound. The switch is shown only on
            // Payments because separateReceipts is read only when printing payments.
            headerHolder.separateSwitch.setVisibility(isPositionsSection ? View.GONE : View.VISIBLE);
            headerHolder.separateSwitch.setChecked(separateReceipts);
        }

        /**
         * Positions has one extra leading row for "all unpaid separate receipts", so 3 positions
         * give 4 rows.
         */
        @Override
        public int getNumberOfItemsInSection(int sectionIndex) {
            switch (sections.get(sectionIndex)) {
                case Payments:
                    return orderDetails.getPaymentDetails().size();
                case Positions:
                    return positions.size() + 1;
                case All:
                    return 1;
                default:
                    break;
            }

            return 0;
        }

        @Override
        public int getSectionItemUserType(int sectionIndex, int relativePosition) {
            return sections.get(sectionIndex).ordinal();
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Payment rows use the payment layout; All and Positions share the simple position row
            // layout.
            SectionType section = SectionType.values()[viewType];
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (section == SectionType.Payments) {
                View paymentView = inflater.inflate(R.layout.order_print_selection_payment_item, parent, false);
                return new PaymentItemHolder(paymentView, this);
            } else {
                View itemView = inflater.inflate(R.layout.order_print_selection_item, parent, false);
                return new PositionItemHolder(itemView, this);
            }
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder holder, int sectionIndex, int relativePosition, int viewType) {
            SectionType section = SectionType.values()[viewType];
            if (section == SectionType.Payments) {
                PaymentItemHolder paymentHolder = (PaymentItemHolder) holder;
                PaymentDetails payment = orderDetails.getPaymentDetails().get(relativePosition);
                // A payment with paid positions shows its type and the positions it covers instead
                // of the plain title. Credit payments append getCardLast4Digit in parentheses, and
                // cash back uses its own label.
                boolean isPositionPayment = payment.getPaidPositions().size() > 0;

                paymentHolder.titleText.setVisibility(isPositionPayment ? View.GONE : View.VISIBLE);
                paymentHolder.typeText.setVisibility(isPositionPayment ? View.VISIBLE : View.GONE);
                paymentHolder.positionText.setVisibility(isPositionPayment ? View.VISIBLE : View.GONE);
                paymentHolder.positionText.setText(String.format(talnorio.getInstance().getString(R.string.PositionX), payment.paidPositionDisplay()));

                String paymentType;
                if (payment.isCreditPayment()) {
                    paymentType = payment.localizedPaymentType(getContentView().getContext()) + " (" + payment.getCardLast4Digit() + ")";
                } else if (payment.isCashBackPayment()) {
                    paymentType = talnorio.getInstance().getString(R.string.CashBack);
                } else {
                    paymentType = payment.localizedPaymentType(getContentView().getContext());
                }

                paymentHolder.titleText.setText(paymentType);
                paymentHolder.typeText.setText(paymentType);
                paymentHolder.amountTextView.setText(CurrencyFormatter.formatCurrency(payment.getPaymentAmount()));
                paymentHolder.setSelected(selectedPayments.contains(payment));

            } else {
                PositionItemHolder positionHolder = (PositionItemHolder) holder;
                if (section == SectionType.All) {
                    positionHolder.textView.setText(talnorio.getInstance().getString(R.string.AllSingleReceipt));
                    positionHolder.setSelected(allSelected);
                } else if (relativePosition == 0) {
                    positionHolder.textView.setText(talnorio.getInstance().getString(R.string.AllUnpaidSeparateReceipts));
                    positionHolder.setSelected(allUnpaidSeparateSelected);
                } else {
                    int position = positions.get(relativePosition - 1);
                    positionHolder.textView.setText(talnorio.getInstance().getString(R.string.PositionNumberString, position > 0 ? "" + position : "T"));
                    positionHolder.setSelected(selectedPositions.contains(position));
                }
            }
        }

        /**
         * Toggles the clicked row. Selecting the "all unpaid separate" row clears the individual
         * positions, and selecting an individual position turns that row off. In both cases the
         * whole Positions section is rebound, because other rows changed. For example, with
         * positions [1, 2] and 1 selected, tapping row 0 empties selectedPositions and refreshes
         * the section. Any other click only updates the clicked holder's check mark.
         */
        @Override
        public void onChildClicked(ItemViewHolder holder) {
            SectionType section = sections.get(holder.getSectionIndex());
            int relativePosition = holder.getItemIndex();

            boolean notifyChange = false;
            boolean selected = false;
            switch (section) {
                case All:
                    selected = !allSelected;
                    allSelected = selected;
                    break;
                case Payments:
                    PaymentDetails payment = orderDetails.getPaymentDetails().get(relativePosition);
                    if (selectedPayments.contains(payment)) {
                        selected = false;
                        selectedPayments.remove(payment);
                    } else {
                        selected = true;
                        selectedPayments.add(payment);
                    }
                    break;
                case Positions:
                    if (relativePosition == 0) {
                        selected = !allUnpaidSeparateSelected;
                        allUnpaidSeparateSelected = selected;

                        if (selected) {
                            selectedPositions.clear();
                            notifyChange = true;
                        }
                    } else {
                        final Integer position = positions.get(relativePosition - 1);
                        if (selectedPositions.contains(position)) {
                            selected = false;
                            selectedPositions.remove(position);
                        } else {
                            selected = true;
                            selectedPositions.add(position);

                            if (allUnpaidSeparateSelected) {
                                allUnpaidSeparateSelected = false;
                                notifyChange = true;
                            }
                        }
                    }
                    break;
            }

            if (notifyChange) {
                // adapter is the popup's field, which refers to this same adapter instance.
                adapter.notifySectionDataSetChanged(holder.getSectionIndex());
            } else {
                SelectableHolder selectableHolder = (SelectableHolder) holder;
                selectableHolder.setSelected(selected);
            }
        }
    }

    /**
     * Subclasses assign checkImage in their constructors after super, so setSelected must not run
     * before that.
     */
    class SelectableHolder extends SectioningAdapter.ItemViewHolder {

        ImageView checkImage;

        private boolean selected;

        public SelectableHolder(View itemView) {
            super(itemView);
        }

        /**
         * INVISIBLE keeps the check mark's space, so the row text does not shift when toggled.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            checkImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class HeaderHolder extends SectioningAdapter.HeaderViewHolder {

        final TextView titleText;
        final SwitchCompat separateSwitch;

        /**
         * The listener is attached once here; onBindHeaderViewHolder then sets the checked state
         * from separateReceipts on each bind.
         */
        public HeaderHolder(View view, CompoundButton.OnCheckedChangeListener listener) {
            super(view);

            titleText = (TextView)view.findViewById(R.id.order_print_selection_header_text_view);
            separateSwitch = (SwitchCompat)view.findViewById(R.id.order_print_selection_header_switch);
            separateSwitch.setOnCheckedChangeListener(listener);
        }
    }

    class PositionItemHolder extends SelectableHolder {
        final TextView textView;

        public PositionItemHolder(View view, SelectionListener listener) {
            super(view);

            // The click passes the holder itself so the adapter can read its section and item
            // index.
            view.setOnClickListener(v -> onItemClicked(listener, v));

            textView = (TextView)view.findViewById(R.id.order_print_selection_item_text_view);
            checkImage = (ImageView)view.findViewById(R.id.order_print_selection_item_check_image_view);
        }

        private void onItemClicked(SelectionListener listener, View v) {
            listener.onChildClicked(this);
        }
    }

    class PaymentItemHolder extends SelectableHolder {
        final TextView titleText;
        final TextView typeText;
        final TextView positionText;
        final TextView amountTextView;

        public PaymentItemHolder(View view, SelectionListener listener) {
            super(view);

            // As with position rows, the adapter decides from the holder's section what the click
            // toggles.
            view.setOnClickListener(v -> onItemClicked(listener, v));

            titleText = (TextView)view.findViewById(R.id.order_print_selection_payment_item_text_view);
            typeText = (TextView)view.findViewById(R.id.order_print_selection_payment_item_type_text_view);
            positionText = (TextView)view.findViewById(R.id.order_print_selection_payment_item_position_text_view);
            amountTextView = (TextView)view.findViewById(R.id.order_print_selection_payment_item_amount_text_view);
            checkImage = (ImageView)view.findViewById(R.id.order_print_selection_payment_item_check_image_view);
        }

        private void onItemClicked(SelectionListener listener, View v) {
            listener.onChildClicked(this);
        }
    }
}

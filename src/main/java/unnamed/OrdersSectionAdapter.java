/*
 * Feeds a sectioned list of orders where each section is a date header followed by that section's
 * order rows. setSections supplies two parallel lists, the dates and one item list per section,
 * indexed by the same section number, and refreshes every section. A single row layout is chosen
 * for the whole list from app-wide state (online tab, retail or service merchant, otherwise
 * restaurant) and passed as an enum ordinal that both the create and bind steps decode. Each row
 * holder fills its views from whichever order model it is given. On tap, a holder turns its list
 * position back into a section and item index and hands them to the registered click listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.order.BaseOrderInfo;
import com.talnorio.androidclient.model.order.ClosedOrderBaseInfo;
import com.talnorio.androidclient.model.order.OpenOrderBaseInfo;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class OrdersSectionAdapter extends SectioningAdapter {

    /**
     * Shared toggle passed into every restaurant row bind; its isDisplayingTables value is read
     * each time a row is bound, so a change appears only on rows bound afterwards.
     */
    private final TableToggleState displaySettings;

    /**
     * Row layout kinds. A constant's ordinal is the view type given to the list, and
     * values()[viewType] turns it back into the constant, so creation and binding always agree on
     * a row's layout.
     */
    public enum OrderViewType { Restaurant, Retail, Online }

    public OrdersSectionAdapter(TableToggleState displaySettings) {
        this.displaySettings = displaySettings;
    }

    /**
     * One date per section header; its size alone sets the section count. It starts empty, so the
     * list shows nothing before setSections is called.
     */
    private ArrayList<Date> sectionDates = new ArrayList<>();
    /**
     * Order models per section, parallel to sectionDates; null until setSections is first called.
     */
    private ArrayList<ArrayList<? extends BaseModel>> sectionItems;

    @Override
    public int getNumberOfSections() {
        // The count follows the dates list only, so a date with no matching item list still gets a
        // header and zero rows.
        return sectionDates.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {

        // Guards both the null list before the first setSections and an index past the item lists;
        // e.g. three dates but two item lists makes section 2 report zero rows instead of
        // throwing.
        if(sectionItems != null && sectionIndex < sectionItems.size()) {
            return sectionItems.get(sectionIndex).size();
        }

        Logger.debug("sectionIndex " + sectionIndex + " >= " + (sectionDates != null ? sectionDates.size() : 0 ));
        return 0;
    }

    /**
     * Every row gets the same type, decided from app-wide state rather than from the item: the
     * Online tab wins, otherwise a merchant flagged retail or service gets the retail layout and
     * all others the restaurant one. Rows already on screen keep their layout until the list is
     * refreshed.
     */
    @Override
    public int getSectionItemUserType(int sectionIndex, int relativePosition) {

        // The application instance supplies both the current tab and the merchant details.
        talnorio app = talnorio.getInstance();

        boolean online =  app.getOrderManager().getCurrentTab() == OrderManager.OrderTab.Online;

        if(online) {
            return OrderViewType.Online.ordinal();
        }

        boolean retail = app.getAppComponent().getMerchantData().merchantDetails().isRetail() || app.getAppComponent().getMerchantData().merchantDetails().isService();

        OrderViewType orderViewType = retail ? OrderViewType.Retail : OrderViewType.Restaurant;

        return orderViewType.ordinal();
    }

    /**
     * Replaces both section lists together and refreshes all sections. The lists are kept as
     * given, not copied, and items.get(i) is the header date for sectionItems.get(i).
     */
    public void setSections(ArrayList<Date> items, ArrayList<ArrayList<? extends BaseModel>> sectionItems) {
        this.sectionDates = items;
        this.sectionItems = sectionItems;
        notifyAllSectionsDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int sectionIndex, int itemIndex);
    }

    /**
     * Receives taps from all three row holders; if it stays null, taps are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Every section shows its date header, bound from sectionDates in onBindHeaderViewHolder.
     */
    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    /**
     * Reports no footer for any section.
     */
    public boolean hasFooter(int sectionIndex) {
        return false;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Headers use one layout whatever the item view type is.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list_section_header, parent, false);
        return new SectionHeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // values()[viewType] throws for a number outside the enum's range; a constant with no case
        // of its own falls through the default label to the restaurant layout.
        OrderViewType orderViewType = OrderViewType.values()[viewType];

        switch (orderViewType) {
            case Retail: {
                View view = inflater.inflate(R.layout.orders_list_retail_item, parent, false);
                return new RetailOrderViewHolder(view);
            }

            case Online: {
                View view = inflater.inflate(R.layout.orders_list_online_order_item, parent, false);
                return new OnlineOrderViewHolder(view);
            }

            default:
            case Restaurant: {
                View view = inflater.inflate(R.layout.orders_list_restaurant_item, parent, false);
                return new RestaurantOrderViewHolder(view);
            }
        }
    }

    /**
     * Formats the section's date as the header text, so sectionIndex must lie within sectionDates.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int sectionIndex, int relativePosition) {
        ((SectionHeaderViewHolder)holder).dateText.setText(DateFormats.formatLongDate(sectionDates.get(sectionIndex)));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int sectionIndex, int itemIndex, int viewType) {

        // The view type is the same one used to create this holder, so each cast below matches the
        // holder class built in onCreateItemViewHolder.
        OrderViewType orderViewType = OrderViewType.values()[viewType];
        BaseModel item = sectionItems.get(sectionIndex).get(itemIndex);
        switch (orderViewType) {
            case Retail: {
                ((RetailOrderViewHolder)holder).bind(item);
                break;
            }

            case Online: {
                ((OnlineOrderViewHolder)holder).bind(item);
                break;
            }

            // Only the restaurant holder takes the display settings, which pick table number or
            // customer name for its table column.
            default:
            case Restaurant: {
                ((RestaurantOrderViewHolder)holder).bind(item, displaySettings);
                break;
            }
        }

    }

    /**
     * Holds the single date label of a section header.
     */
    public class SectionHeaderViewHolder extends HeaderViewHolder {

        final TextView dateText;

        SectionHeaderViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.orders_list_section_header_date_text);
        }
    }

    /**
     * Row for the Online tab, filled only from OrderDetails. The order type, hint, customer, paid
     * icon and paid text views are null-checked in bind, so the online layout may omit them; the
     * time, number, total, ETA, overdue and status views are used unchecked.
     */
    public class OnlineOrderViewHolder extends ItemViewHolder implements  View.OnClickListener {

        final TextView orderTimeText;
        final TextView orderNumberText;
        final TextView orderTypeText;
        final TextView orderTypeHintText;
        final TextView customerText;
        final TextView etaText;
        final TextView overdueText;
        final TextView statusText;
        final TextView totalText;
        final ImageView paidIcon;
        final TextView paidText;

        /**
         * Last model handed to bind.
         */
        BaseModel model;

        public OnlineOrderViewHolder(View itemView) {
            super(itemView);
            orderTimeText = itemView.findViewById(R.id.orders_list_online_order_item_order_time_text);
            orderNumberText = itemView.findViewById(R.id.orders_list_online_order_item_order_number_text);
            orderTypeText  = itemView.findViewById(R.id.orders_list_online_order_item_order_type_text);
            orderTypeHintText = itemView.findViewById(R.id.orders_list_online_order_item_order_type_hint_text);
            customerText = itemView.findViewById(R.id.orders_list_online_order_item_customer_text);
            etaText = itemView.findViewById(R.id.orders_list_online_order_item_eta_text);
            overdueText = itemView.findViewById(R.id.orders_list_online_order_item_over_due_text);
            statusText = itemView.findViewById(R.id.orders_list_online_order_item_status_text);
            totalText = itemView.findViewById(R.id.orders_list_online_order_item_total_text);
            paidIcon = itemView.findViewById(R.id.orders_list_online_order_item_paid_icon);
            paidText = itemView.findViewById(R.id.orders_list_online_order_item_paid_text);

            // The whole row is the tap target; onClick works out which item the row currently
            // shows.
            itemView.setOnClickListener(this);
        }

        public void bind(BaseModel model) {

            this.model = model;

            // Any other model type is skipped, leaving the recycled row showing whatever it last
            // displayed.
            if (model instanceof OrderDetails) {

                OrderDetails orderDetails = (OrderDetails) model;

                orderTimeText.setText(DateFormats.formatTime(DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime())));

                orderNumberText.setText(orderDetails.getOrderCode());
                // One color, taken from the order type's color name, tints both the type label and
                // the online hint.
                int color = MenuColor.Companion.getColorIntByName(orderDetails.getOrderTypeObject().getColor());
                if(orderTypeText != null) {
                    orderTypeText.setText(orderDetails.getOrderTypeObject().getDisplayName());
                    orderTypeText.setTextColor(color);
                }
                if(orderTypeHintText != null) {
                    orderTypeHintText.setText(orderDetails.isOnlineOrder() ? talnorio.getInstance().getString(R.string.Online) : "");
                    // The hint holds the online label only for online orders; when empty it
                    // becomes INVISIBLE, which keeps its space so the row does not shift.
                    orderTypeHintText.setVisibility(orderTypeHintText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    orderTypeHintText.setTextColor(color);
                }

                if(customerText != null) {
                    customerText.setText(Strings.getString(orderDetails.getCustomerFullName(), "-"));
                }

                BigDecimal total = orderDetails.getOrderAmount();

                // Include the refund amount when a refund status is present
                if(orderDetails.getRefundStatus() != null && orderDetails.getRefundStatus().length() > 0) {
                    // A non-empty refund status and a non-null refund amount are both needed; e.g.
                    // an order of 20.00 with a refund of 5.00 shows 25.00, while a refund status
                    // with no amount leaves 20.00.
                    if (orderDetails.getRefundAmount() != null) {
                        total = total.add(orderDetails.getRefundAmount());
                    }
                }


                totalText.setText(CurrencyFormatter.formatCurrency(total));

                // Curbside orders with an arrival time show the arrived label plus an elapsed
                // description, colored by distance from now. Otherwise the estimated ready time
                // drives the ETA. With neither, both labels are emptied but their visibility is
                // left as it was.
                if (orderDetails.isCurbsideOrder() && orderDetails.getArrivalTime() != null) {
                    Date arrivalTime = DateFormats.parseDateTimeQuietly(orderDetails.getArrivalTime());
                    Date currentDate = new Date();
                    // Seconds between arrival and now, cast to int. Its absolute value divided by
                    // 60 with integer division gives whole minutes either side of now; e.g.
                    // arrival 7 minutes 30 seconds ago gives -450, and 450 / 60 = 7, the yellow
                    // band.
                    int Differences = (int)((arrivalTime.getTime() - currentDate.getTime()) / 1000);
                    int DifferencesMinute = Math.abs(Differences)/60;

                    etaText.setText(talnorio.getInstance().getString(R.string.Arrived));
                    overdueText.setText(DateFormats.describeElapsed(currentDate, arrivalTime, true));
                    overdueText.setVisibility(View.VISIBLE);

                    // Bands: under one minute white, 1 to 4 minutes green, 5 to 9 yellow, 10 or
                    // more red.
                    if (DifferencesMinute == 0) {
                        etaText.setTextColor(ThemeResources.getWhite());
                        overdueText.setTextColor(ThemeResources.getWhite());
                    }else if (DifferencesMinute<5)  {
                        etaText.setTextColor(ThemeResources.getTalnorioGreen());
                        overdueText.setTextColor(ThemeResources.getTalnorioGreen());
                    } else if (DifferencesMinute<10) {
                        etaText.setTextColor(ThemeResources.getTalnorioYellow());
                        overdueText.setTextColor(ThemeResources.getTalnorioYellow());
                    }else {
                        etaText.setTextColor(ThemeResources.getTalnorioRed());
                        overdueText.setTextColor(ThemeResources.getTalnorioRed());
                    }
                } else if (orderDetails.getEstimatedReadyTime() != null) {
                    Date estimatedDate = DateFormats.parseDateTimeQuietly(orderDetails.getEstimatedReadyTime());
                    Date currentDate = new Date();

                    // At or before the estimate, the time remaining shows in white and the overdue
                    // label is hidden. Past it, the time since the estimate shows in red and the
                    // overdue label is revealed. The two dates swap places between the branches so
                    // the earlier one is always passed first.
                    if (currentDate.compareTo(estimatedDate) <= 0) {
                        etaText.setText(DateFormats.describeElapsed(currentDate, estimatedDate, true));
                        etaText.setTextColor(ThemeResources.getWhite());

                        overdueText.setVisibility(View.INVISIBLE);
                    } else {
                        etaText.setText(DateFormats.describeElapsed(estimatedDate, currentDate, true));
                        etaText.setTextColor(ThemeResources.getTalnorioRed());

                        overdueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Only the text is cleared here; visibility set by an earlier bind stays.
                    etaText.setText("");
                    overdueText.setText("");
                }

                OrderDetails.OrderSendStatus orderSendStatus = orderDetails.getOrderSendStatus();
                // The numeric completion status indexes OnlineOrderStatus by position, so numbers
                // map to constants by their declared order, and a number outside the enum's range
                // throws.
                OrderDetails.OnlineOrderStatus status = OrderDetails.OnlineOrderStatus.values()[orderDetails.getCompletionStatus().intValue()];

                switch (status) {
                    case New: {
                        statusText.setText(talnorio.getInstance().getString(R.string.AwaitingApproval));
                        statusText.setTextColor(ThemeResources.getTalnorioRed());
                        break;
                    }

                    case Rejected : {
                        statusText.setText(talnorio.getInstance().getString(R.string.Rejected));
                        statusText.setTextColor(ThemeResources.getTalnorioRed());
                        break;
                    }

                    case Accepted: {
                        String inProgress = talnorio.getInstance().getString(R.string.InProgress);
                        // Accepted orders show the in-progress label, with " | " and the sent
                        // label appended only when the send status is All; any other send status
                        // shows the in-progress label alone.
                        String sent = orderSendStatus == OrderDetails.OrderSendStatus.All ? talnorio.getInstance().getString(R.string.Sent) : "";
                        String text = sent.length() > 0 ? inProgress + " | " + sent : inProgress;
                        statusText.setText(text);
                        statusText.setTextColor(ThemeResources.getTalnorioBlue());
                        break;
                    }

                    case Completed: {
                        statusText.setText(talnorio.getInstance().getString(R.string.Completed));
                        statusText.setTextColor(ThemeResources.getWhite());
                        break;
                    }

                    case Ready : {
                        statusText.setText(talnorio.getInstance().getString(R.string.Ready));
                        statusText.setTextColor(talnorio.getInstance().getResources().getColor(R.color.talnorioGreen));
                        break;
                    }
                }

                // Payment is shown on the first view the layout has. The icon shows paid,
                // partially paid or not paid. Failing that, the yes/no text treats partial payment
                // as no. Failing both, the total turns blue when fully paid and white otherwise.
                // PAID and ONLINE_PAID both count as fully paid.
                if(paidIcon != null) {
                    switch (orderDetails.getOrderStatus()) {

                        case "PAID":
                        case "ONLINE_PAID":

                            paidIcon.setImageDrawable(talnorio.getInstance().getResources().getDrawable(R.drawable.paid_icon));
                            break;
                        case "PARTIAL_PAID":

                            paidIcon.setImageDrawable(talnorio.getInstance().getResources().getDrawable(R.drawable.partial_paid_icon));
                            break;
                        default:

                            paidIcon.setImageDrawable(talnorio.getInstance().getResources().getDrawable(R.drawable.not_paid_icon));
                            break;
                    }
                }else if (paidText != null) {
                    switch (orderDetails.getOrderStatus()) {

                        case "PAID":
                        case "ONLINE_PAID":

                            paidText.setText(talnorio.getInstance().getString(R.string.Yes));
                            break;
                        default:
                            paidText.setText(talnorio.getInstance().getString(R.string.No));
                            break;
                    }
                }else {
                    if(orderDetails.getOrderStatus().equals("PAID") || orderDetails.getOrderStatus().equals("ONLINE_PAID")) {
                        totalText.setTextColor(ThemeResources.getTalnorioBlue());
                    }else {
                        totalText.setTextColor(ThemeResources.getWhite());
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The flat list position covers headers and items of all sections; the adapter's
            // helpers convert it into the section index and item index that match sectionItems,
            // and these are forwarded.
            int viewIndex = getAdapterPosition();
            // -1: the holder has no adapter position
            if (viewIndex == -1) {
                Logger.debug("Invalid position for view:" + view.toString());
                return;
            }
            int sectionIndex = getSectionForAdapterPosition(viewIndex);
            int itemIndex = getPositionOfItemInSection(sectionIndex, viewIndex);

            if (itemClickListener != null) {
                itemClickListener.onItemClick(sectionIndex, itemIndex);
            }
        }
    }

    /**
     * Row for retail and service merchants. bind accepts three model types, tested in this order,
     * so a model matching an earlier instanceof never reaches a later branch; any other type
     * leaves the row unchanged.
     */
    public class RetailOrderViewHolder extends ItemViewHolder implements  View.OnClickListener {

        final TextView orderTimeText;
        final TextView orderNumberText;
        final TextView serverText;

        final TextView customerText;

        final TextView totalText;

        BaseModel model;

        public RetailOrderViewHolder(View itemView) {
            super(itemView);
            orderTimeText = itemView.findViewById(R.id.orders_list_retail_item_order_time_text);
            orderNumberText = itemView.findViewById(R.id.orders_list_retail_item_order_number_text);
            serverText = itemView.findViewById(R.id.orders_list_retail_item_order_server_text);
            customerText = itemView.findViewById(R.id.orders_list_retail_item_order_customer_text);
            totalText = itemView.findViewById(R.id.orders_list_retail_item_total_text);

            itemView.setOnClickListener(this);
        }

        public void bind(BaseModel model) {
            this.model = model;
            if (this.model instanceof OpenOrderBaseInfo) {

                OpenOrderBaseInfo open = (OpenOrderBaseInfo) model;
                // Open orders show their creation time; the closed branch below shows the closing
                // time instead.
                orderTimeText.setText(DateFormats.formatTime(DateFormats.parseDateTimeQuietly(open.getOrderCreationDate())));
                orderNumberText.setText(open.getOrderCode());
                serverText.setText(Strings.getString(open.getHostName(), "-"));

                customerText.setText(Strings.getString(open.getCustomerFullName(), "-"));

                totalText.setText(CurrencyFormatter.formatCurrency(open.getOrderAmount()));

            } else if (this.model instanceof ClosedOrderBaseInfo) {

                ClosedOrderBaseInfo closed = (ClosedOrderBaseInfo) model;
                orderTimeText.setText(DateFormats.formatTime(DateFormats.parseDateTimeQuietly(closed.getOrderClosedDate())));
                orderNumberText.setText(closed.getOrderCode());
                serverText.setText(Strings.getString(closed.hostName(), "-"));
                customerText.setText(Strings.getString(closed.getCustomerFullName(), "-"));
                // A non-null, non-zero refund id marks a refund: the amount is negated and shown
                // in red, e.g. 12.50 with refund id 7 displays as -12.50; otherwise the plain
                // amount shows in white. Both branches set the color, so a recycled row does not
                // keep the other branch's color.
                if (closed.getRefundId() != null && closed.getRefundId().compareTo(0L) != 0) {
                	totalText.setText(CurrencyFormatter.formatCurrency(closed.getAmount().negate()));
                	totalText.setTextColor(ThemeResources.getTalnorioRed());
                } else {
                	totalText.setText(CurrencyFormatter.formatCurrency(closed.getAmount()));
                	totalText.setTextColor(ThemeResources.getWhite());
                }
            } else if (this.model instanceof BaseOrderInfo) {

                BaseOrderInfo info = (BaseOrderInfo) model;

                // This model holds Date values directly, so nothing is parsed. Open orders use
                // their creation time and others their closing time, with an empty fallback passed
                // to formatOrFallback.
                Date time = info.isOpen() ? info.getTimeCreated() : info.getTimeClosed();
                orderTimeText.setText(DateFormats.formatOrFallback("", time));
                orderNumberText.setText(info.getOrderCode());
                // An empty host name shows a dash.
                serverText.setText(info.getHostName().length() > 0 ? info.getHostName() : "-");

                customerText.setText(Strings.getString(info.getCustomerFullName(), "-"));

                totalText.setText(CurrencyFormatter.formatCurrency(info.getOrderAmount()));
            }
        }

        @Override
        public void onClick(View view) {
            // A tap resolves to whatever item the row shows at that moment, not to the model
            // stored at bind time.
            int viewIndex = getAdapterPosition();
            // -1: the holder has no adapter position
            if (viewIndex == -1) {
                Logger.debug("Invalid position for view:" + view.toString());
                return;
            }
            int sectionIndex = getSectionForAdapterPosition(viewIndex);
            int itemIndex = getPositionOfItemInSection(sectionIndex, viewIndex);

            if (itemClickListener != null) {
                itemClickListener.onItemClick(sectionIndex, itemIndex);
            }
        }
    }

    /**
     * Row for restaurant merchants, adding order type, online hint, table and guest count. The
     * table column shows the table number or the customer name depending on the settings passed to
     * bind. The guests and customer views are null-checked, so the layout may omit them.
     */
    public class RestaurantOrderViewHolder extends ItemViewHolder implements  View.OnClickListener {

        final TextView orderTimeText;
        final TextView orderNumberText;
        final TextView orderTypeText;
        final TextView orderTypeHintText;
        final TextView serverText;
        final TextView tableText;
        final TextView guestsText;
        final TextView customerText;
        final TextView totalText;

        BaseModel model;

        RestaurantOrderViewHolder(View itemView) {
            super(itemView);
            orderTimeText = itemView.findViewById(R.id.orders_list_restaurant_item_order_time_text);
            orderNumberText = itemView.findViewById(R.id.orders_list_restaurant_item_order_number_text);
            orderTypeText = itemView.findViewById(R.id.orders_list_restaurant_item_order_type_text);
            orderTypeHintText = itemView.findViewById(R.id.orders_list_restaurant_item_order_type_hint_text);
            serverText = itemView.findViewById(R.id.orders_list_restaurant_item_order_server_text);
            tableText = itemView.findViewById(R.id.orders_list_restaurant_item_order_table_text);
            guestsText = itemView.findViewById(R.id.orders_list_restaurant_item_guests_text);
            customerText = itemView.findViewById(R.id.orders_list_restaurant_item_order_customer_text);
            totalText = itemView.findViewById(R.id.orders_list_restaurant_item_total_text);

            itemView.setOnClickListener(this);
        }

        public void bind(BaseModel model, TableToggleState displaySettings) {
            this.model = model;
            if (this.model instanceof OpenOrderBaseInfo) {

                OpenOrderBaseInfo open = (OpenOrderBaseInfo) model;
                orderTimeText.setText(DateFormats.formatTime(DateFormats.parseDateTimeQuietly(open.getOrderCreationDate())));
                orderNumberText.setText(open.getOrderCode());

                // Without an order type object, the type label and its colors keep what they held
                // before; the hint text below is set either way.
                OrderType orderType = open.getOrderTypeObject();
                if (orderType != null) {
                    String colorName = orderType.getColor();
                    int color = MenuColor.Companion.getColorIntByName(colorName);
                    orderTypeText.setText(orderType.getDisplayName());
                    orderTypeText.setTextColor(color);
                    orderTypeHintText.setTextColor(color);
                }

                orderTypeHintText.setText(open.isOnlineOrder() ? talnorio.getInstance().getString(R.string.Online) : "");
                orderTypeHintText.setVisibility(orderTypeHintText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);

                serverText.setText(Strings.getString(open.getHostName(), "-"));


                String tableName = Strings.getString(open.getTableNo(), "-");


                String customerName = Strings.getString(open.getCustomerFullName(), "-");
                // The toggle is read at bind time: tables shown means the table number, otherwise
                // the customer name, which may also appear in customerText.
                if(displaySettings.isDisplayingTables()) {
                    tableText.setText(tableName);
                } else {
                    tableText.setText(customerName);
                }

                if(guestsText != null) {
                    // A guest count of zero or less shows a dash; e.g. 4 shows "4", 0 shows "-".
                    guestsText.setText(open.getNumGuests().compareTo(0L) > 0 ? open.getNumGuests().toString() : "-");
                }

                if(customerText != null) {
                    customerText.setText(customerName);
                }

                totalText.setText(CurrencyFormatter.formatCurrency(open.getOrderAmount()));

            } else if (this.model instanceof ClosedOrderBaseInfo) {

                ClosedOrderBaseInfo closed = (ClosedOrderBaseInfo) model;

                // With no order type object, the label's current color is reused, so the type text
                // and hint keep their existing tint.
                int color = closed.getOrderTypeObject() != null ? MenuColor.Companion.getColorIntByName(closed.getOrderTypeObject().getColor()) : orderTypeText.getCurrentTextColor();
                // Only a NumberFormatException while turning the closing date into a time is
                // caught. It is logged with the order id and the raw date, and the time label
                // keeps its previous text.
                try {
                    String time = DateFormats.formatTime(DateFormats.parseDateTimeQuietly(closed.getOrderClosedDate()));
                    orderTimeText.setText(time);
                }catch (NumberFormatException nfe) {
                    Logger.error("Not a number for " + closed.getOrderId() + " - " + closed.getOrderClosedDate());
                }

                orderNumberText.setText(closed.getOrderCode());

                // Without a type object, the raw order type value is shown in place of a display
                // name.
                orderTypeText.setText(closed.getOrderTypeObject() != null ? closed.getOrderTypeObject().getDisplayName() : closed.getOrderType());
                orderTypeText.setTextColor(color);

                orderTypeHintText.setText(closed.isOnlineOrder() ? itemView.getContext().getString(R.string.Online) : "");
                orderTypeHintText.setVisibility(orderTypeHintText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                orderTypeHintText.setTextColor(color);

                serverText.setText(Strings.getString(closed.hostName(), "-"));
                if(guestsText != null) {
                    guestsText.setText(closed.getNumGuests().compareTo(0L) > 0 ? closed.getNumGuests().toString() : "-");
                }

                String tableName = Strings.getString(closed.getTableNo(), "-");
                String customerName = Strings.getString(closed.getCustomerFullName(), "-");

                if(displaySettings.isDisplayingTables()) {
                    tableText.setText(tableName);
                } else {
                    tableText.setText(customerName);
                }

                if(customerText != null) {
                    customerText.setText(customerName);
                }

                // Same refund rule as the retail row: a non-null, non-zero refund id shows the
                // negated amount in red, otherwise the amount in white.
                if (closed.getRefundId() != null && closed.getRefundId().compareTo(0L) != 0) {
                    totalText.setText(CurrencyFormatter.formatCurrency(closed.getAmount().negate()));
                    totalText.setTextColor(ThemeResources.getTalnorioRed());
                }else {
                    totalText.setText(CurrencyFormatter.formatCurrency(closed.getAmount()));
                    totalText.setTextColor(ThemeResources.getWhite());
                }
            } else if (this.model instanceof BaseOrderInfo) {

                BaseOrderInfo info = (BaseOrderInfo) model;

                Date time = info.isOpen() ? info.getTimeCreated() : info.getTimeClosed();
                orderTimeText.setText(DateFormats.formatOrFallback("", time));
                orderNumberText.setText(info.getOrderCode());

                // This model carries only a type id and a type value, so the order manager
                // resolves the full type. If it resolves nothing, the label text and colors are
                // left unchanged.
                OrderType orderType = talnorio.getInstance().getOrderManager().resolveOrderType(info.getOrderTypeId(), info.getOrderType());

                if (orderType != null) {
                    String colorName = orderType.getColor();
                    int color = MenuColor.Companion.getColorIntByName(colorName);
                    orderTypeText.setTextColor(color);
                    orderTypeHintText.setTextColor(color);
                    orderTypeText.setText(orderType.getDisplayName());
                }

                orderTypeHintText.setText(info.isOnlineOrder() ? itemView.getContext().getString(R.string.Online) : "");
                orderTypeHintText.setVisibility(orderTypeHintText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);

                serverText.setText(info.getHostName().length() > 0 ? info.getHostName() : "-");


                // An empty table number becomes a dash before the table-or-customer choice.
                String tableNo = info.getTableNo().length() > 0 ? info.getTableNo() : "-";
                String customerName = Strings.getString(info.getCustomerFullName(), "-");

                if(displaySettings.isDisplayingTables()) {
                    tableText.setText(tableNo);
                } else {
                    tableText.setText(customerName);
                }

                if(guestsText != null) {
                    // Zero guests shows a dash, matching the other two branches.
                    guestsText.setText(info.getNumberOfGuests() > 0 ? info.getNumberOfGuests().toString() : "-");
                }

                if(customerText != null) {
                    customerText.setText(customerName);
                }

                totalText.setText(CurrencyFormatter.formatCurrency(info.getOrderAmount()));
            }
        }

        @Override
        public void onClick(View view) {

            // Same position handling as the other holders, so a tap reports the section and item
            // indices the row currently occupies.
            int viewIndex = getAdapterPosition();
            // -1: the holder has no adapter position
            if(viewIndex == -1) {
                Logger.debug("Invalid position for view:" + view.toString());
                return;
            }
            int sectionIndex = getSectionForAdapterPosition(viewIndex);
            int itemIndex = getPositionOfItemInSection(sectionIndex, viewIndex);

            if(itemClickListener != null) {
                itemClickListener.onItemClick(sectionIndex, itemIndex);
            }
        }
    }
}

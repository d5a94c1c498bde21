/*
 * Builds and keeps up to date the header of an order screen. It covers the server (owner) with a
 * transfer popup, customer lookup, order type, table, guest count, sort mode, note, an
 * online-order ready toggle, and the created, updated and elapsed times. onCreateView binds and
 * wires the controls, hides fields by merchant kind, tier and feature flags, then calls
 * refreshOrder, which copies the current orderDetails, or defaults when it is null, into the
 * views. Edits flow the other way: handlers call ensureOrderExists, write into orderDetails, mark
 * it dirty, and then refresh, post a DirtyFlagHolder event or hand the order to the parent
 * OrderFragment. Choosing a table from the list takes two steps: TableChooser supplies a list
 * through setTableDataList, and onValues later reads one entry of it by index.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.model.table.TableData;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.EditTextWithLabel;
import com.talnorio.androidclient.ui.customer.lookup.CustomerEditText;
import com.talnorio.androidclient.ui.order.OrderFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ValueCallback so onValues receives the chosen table, OnDismissListener so focus and
 * keyboard are dropped when a dialog closes, and the customer lookup callbacks that customerEdit
 * invokes.
 */
public class OrderHeaderFragment extends BaseOrderCustomerFragment
        implements ValueCallback, DialogInterface.OnDismissListener,
        CustomerEditText.CustomerSelectionListener {

    private EditTextWithLabel serverEdit;
    private CustomerEditText customerEdit;
    private LinearLayout readyLayout;
    private EditTextWithLabel guestsEdit;
    private TextView orderTypeText;
    /**
     * Filled once in onCreateView. orderTypeNames is read at the same positions, so the row index
     * from the order type popup is used on both lists.
     */
    private ArrayList<OrderType> orderTypes;
    private ArrayList<String> orderTypeNames;
    /**
     * Position of the default order type in orderTypes. refreshOrder shows the name at this index
     * when there is no order yet.
     */
    private int orderTypeIndex;
    private TextView sortByText;
    private ImageView noteImage;

    private TextView createdText;
    private TextView updatedText;
    private TextView timeText;
    private ImageView addImage;
    private EditTextWithLabel tableEdit;
    /**
     * Tables offered by the last TableChooser call. onValues reads one entry from it and then sets
     * it back to null.
     */
    private List<? extends TableData> tableDataList;
    private ImageView readyImage;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rowView = inflater.inflate(R.layout.order_restaurant_header, container, false);

        // server
        serverEdit = (EditTextWithLabel)rowView.findViewById(R.id.order_restaurant_header_server_edit_layout);
        // The server name cannot be typed; ownership changes only through the transfer popup
        // opened by the button next to it.
        serverEdit.getEditText().setFocusable(false);
        serverEdit.getLabel().setVisibility(View.VISIBLE);
        ((Button)rowView.findViewById(R.id.order_restaurant_header_server_edit_button)).setOnClickListener(this::onTransferClicked);

        // customer
        customerEdit = (CustomerEditText)rowView.findViewById(R.id.order_restaurant_header_customer_edit_layout);
        // With this fragment as delegate, lookup events arrive in onCustomerSelected,
        // onAddNewCustomer, onLookupCleared and onSearchTextChanged below.
        customerEdit.setDelegate(this);
        customerEdit.setCanClearText(true);

        // order type
        orderTypes = talnorio.getInstance().getOrderManager().getOrderTypes();
        orderTypeNames = talnorio.getInstance().getOrderManager().getOrderTypeDisplayNames();
        OrderType defaultType = talnorio.getInstance().getOrderManager().getDefaultOrderType();
        // Linear search that counts the types before the one whose id equals the default's. For
        // example, types with ids 5, 7 and 9 and a default id of 7 give an index of 1.
        orderTypeIndex = 0;
        for(OrderType orderType : orderTypes){
            if (orderType.getId().equals(defaultType.getId())){
                break;
            }
            orderTypeIndex ++;
        }
        ((LinearLayout)rowView.findViewById(R.id.order_restaurant_header_ordertype_layout)).setOnClickListener(this::showOrderTypePopup);
        orderTypeText = (TextView)rowView.findViewById(R.id.order_restaurant_header_ordertype_text);
        orderTypeText.setText(defaultType.getDisplayName());

        // table
        setupTableField(rowView);

        // The add button, which asks the parent for a new position or course, is shown only for
        // restaurant merchants; refreshOrder later enables or dims it according to the sort mode.
        addImage = (ImageView)rowView.findViewById(R.id.order_restaurant_header_add_image);
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()){
            addImage.setVisibility(View.VISIBLE);
            addImage.setOnClickListener(this::onAddImageClicked);
        } else {
            addImage.setVisibility(View.GONE);
        }

        // sort
        ((LinearLayout)rowView.findViewById(R.id.order_restaurant_header_sort_by_layout)).setOnClickListener(this::onSortByClicked);
        sortByText = (TextView)rowView.findViewById(R.id.order_restaurant_header_sort_by_text);

        // note image
        ((LinearLayout)rowView.findViewById(R.id.order_restaurant_sort_header_note_layout)).setOnClickListener(this::onNoteClicked);
        noteImage = (ImageView)rowView.findViewById(R.id.order_restaurant_sort_header_note_image);
        readyLayout = (LinearLayout)rowView.findViewById(R.id.order_restaurant_sort_header_ready_layout);
        readyLayout.setOnClickListener(this::onReadyClicked);
        readyImage = (ImageView)rowView.findViewById(R.id.order_restaurant_sort_header_ready_image);
        // Stays hidden until updateReadyLayout finds an online order with a matching completion
        // status.
        readyLayout.setVisibility(View.GONE);

        // guests
        guestsEdit = (EditTextWithLabel)rowView.findViewById(R.id.order_restaurant_header_guests_edit_layout);
        // Table and guests are hidden for retail or service merchants and for merchants below the
        // Standard tier; only the remaining merchants get the numeric guest input.
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()
                || talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isService()
                || !talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
            tableEdit.setVisibility(View.GONE);
            guestsEdit.setVisibility(View.GONE);
        } else {
            guestsEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // The numeric keyboard and digits-only listener stop signs and decimal points, but a
            // long run of digits can still exceed the Long range, which saveGuestCount catches.
            guestsEdit.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            guestsEdit.setEndEditingListener(this::onGuestsEndEditing);
        }

        // time
        createdText = (TextView)rowView.findViewById(R.id.order_top_header_created_text_view);
        updatedText = (TextView)rowView.findViewById(R.id.order_top_header_updated_text_view);
        timeText = (TextView)rowView.findViewById(R.id.order_top_header_time_text_view);

        // The parent must be an OrderFragment. The add, sort and order type handlers call into it
        // through this field.
        orderFragment = (OrderFragment) getParentFragment();
        // Fills the views from the current order now that every field is bound. refreshOrder and
        // updateTimestamps null-check their views, so calls made before this point do nothing
        // harmful.
        refreshOrder();

        int requiredVisibility = talnorio.getInstance().getAppComponent().getMerchantData()
                .isFeatureEnabled("ADVANCED_ORDERS") ? View.VISIBLE : View.GONE;
        // The whole header is hidden unless the merchant has ADVANCED_ORDERS enabled; the views
        // are still wired, so refreshes keep working on them.
        rowView.setVisibility(requiredVisibility);
        return rowView;
    }

    private void onAddImageClicked(View view) {
        Logger.debug("onClick - addImage");
        orderFragment.addPositionOrCourse();
    }

    private void onSortByClicked(View view) {
        orderFragment.showSortMenu(view);
    }

    private void onNoteClicked(View view) {
        showNoteDialog();
    }

    private void onReadyClicked(View view) {
        onMarkReadyClicked();
    }

    private void onGuestsEndEditing(View view) {
        // Saves the count first, then re-sorts item groups when sorting is by position, and
        // finally posts a Preserve dirty flag on the EventBus for its subscribers.
        saveGuestCount(view);
        if (orderDetails != null && orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Position ) {
            orderDetails.getOrderItemGroups().sortItemsByPosition();
        }
        EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Preserve));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the customer lookup popup so it is not left showing once the fragment is paused.
        customerEdit.dismissLookupPopup();
    }

    private void setupTableField(View rowView) {
        tableEdit = (EditTextWithLabel)rowView.findViewById(R.id.order_restaurant_header_table_edit_layout);
        // The inner text field of the labelled layout, found by the id that EditTextWithLabel uses
        // for it.
        View tableEditText = tableEdit.findViewById(R.id.edit_text_with_label_edit_text);

        View.OnClickListener clickListener = this::onTableFieldClicked;
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        // With RESTAURANT_PREMIUM the table is picked from a list: the inner text is made
        // non-focusable and both the wrapper and the inner text open the chooser, so a tap
        // anywhere on the field works. Without it, a typed table number is saved when editing
        // ends.
        boolean isTablePluginEnabled = merchantData.merchantStoreInfo().isFeatureEnabled("RESTAURANT_PREMIUM");
        if (isTablePluginEnabled) {
            tableEditText.setFocusable(false);
            tableEdit.setOnClickListener(clickListener);
            tableEditText.setOnClickListener(clickListener);
        } else
        {
            tableEdit.setEndEditingListener(this::onTableEndEditing);
        }
    }

    private void onTableFieldClicked(View view){
        // This fragment is passed as the ValueCallback that later gets onValues. setTableDataList
        // must store the list before that callback reads from it.
        TableChooser.chooseTable(this, this::setTableDataList);
    }

    private void setTableDataList(List<? extends TableData> list){
        tableDataList = list;
    }

    private void onTableEndEditing(View view) {
        // Blank input is ignored by saveTableNo, so the previous table number stays on the order.
        saveTableNo((EditText)view);
        if (orderDetails != null && orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Position){
            orderDetails.getOrderItemGroups().sortItemsByPosition();
        }
        EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Preserve));
    }

    private void onTransferClicked(View view) {
        AppData appData = talnorio.getInstance().getAppComponent();
        Employee employee = appData.getCurrentEmployee();
        // Employees with TransferOrder permission go straight to the popup; anyone else must first
        // pass the admin PIN dialog.
        if (employee.getPermission(EmployeePermissions.Permission.TransferOrder)) {
            showTransferPopup(view);
        } else {
            AdminPinVoidDialog adminPinDialog = new AdminPinVoidDialog();
            // The view handed to the confirm callback is ignored; the popup is anchored to the
            // button that was originally tapped.
            adminPinDialog.showAdminPinPrompt((dialog) ->
                    onTransferPopupConfirmed(view, dialog)
            );
            adminPinDialog.show(getActivity().getSupportFragmentManager(), AdminPinVoidDialog.class.getSimpleName());
        }
    }

    private void onTransferPopupConfirmed(View anchorView, View view) {
        showTransferPopup(anchorView);
    }

    private void showTransferPopup(View view) {
        final PopupWindow popWindow;
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_listview_with_title, null);
        final ListView listView = (ListView) popupView.findViewById(R.id.popup_listview_with_title_listview);
        TextView titleView = (TextView) popupView.findViewById(R.id.popup_listview_with_title_title);
        titleView.setText(getString(R.string.Transfer));
        ArrayList<Employee> employees = talnorio.getInstance().getAppComponent().getEmployees();


        // The owner to leave out of the list: the order's owner, or the current employee when no
        // order exists yet.
        Long ownerId = orderDetails == null ? talnorio.getInstance().getAppComponent().getCurrentEmployee().getId() : orderDetails.getOwnedBy();

        // Drops the owner and every employee for whom hasNoRegisterAccessForAllRoles is true.
        final ArrayList<Employee> eeList =
                new ArrayList<>(CollectionUtils.select(employees, ee -> isEligibleTransferOwner(ownerId, ee)));
        // Names are collected in eeList order, so list row i corresponds to eeList.get(i) in the
        // click handler.
        ArrayList<String> names = new ArrayList<String>(CollectionUtils.collect(eeList, Employee::getUserName));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_light_dropdown_item, names);
        listView.setAdapter(adapter);
        // Same width as the server field. A background drawable together with outside touchability
        // lets a tap outside the popup close it.
        popWindow = new PopupWindow(popupView, serverEdit.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new PaintDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(view);

        listView.setOnItemClickListener((adapterView, view1, i, l) -> onTransferEmployeeSelected(eeList, popWindow, adapterView, view1, i, l));
    }

    private static boolean isEligibleTransferOwner(Long ownerId, Employee employee) {
        return !employee.getId().equals(ownerId) && !employee.hasNoRegisterAccessForAllRoles();
    }

    private void onTransferEmployeeSelected(ArrayList<Employee> eeList, PopupWindow popWindow, AdapterView<?> adapterView, View view1, int i, long l) {
        // The lines below dereference orderDetails without a null check, so an order must exist
        // after this call.
        ensureOrderExists();
        Employee ee = eeList.get(i);
        // Stores both the new owner id and its display name, marks the order dirty and refreshes
        // the header.
        orderDetails.setOwnedBy(ee.getId());
        orderDetails.setOwnerName(ee.getFirstNameLastInitial());
        orderDetails.setDirtyFlag(true);
        refreshOrder();
        popWindow.dismiss();
    }

    private void showOrderTypePopup(View view) {
        Logger.debug("show order type list");
        final PopupWindow popWindow;
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_listview, null);
        final ListView listView = (ListView)popupView.findViewById(R.id.popup_listview_listview);
        // The type to pre-check is the order's own type, or the manager's default when there is no
        // order.
        Long orderTypeId;
        if (orderDetails == null){
            orderTypeId = talnorio.getInstance().getOrderManager().getDefaultOrderType().getId();
        } else {
            orderTypeId = orderDetails.getOrderTypeId();
        }
        // Same linear search as in onCreateView, this time for the current type, so its row can be
        // shown as checked.
        int typeIndex = 0;
        for(OrderType type : orderTypes){
            if (type.getId().equals(orderTypeId)){
                break;
            }
            typeIndex ++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_light_dropdown_item, orderTypeNames);
        listView.setAdapter(adapter);
        popWindow = new PopupWindow(popupView, serverEdit.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new PaintDrawable());
        popWindow.setOutsideTouchable(true);
        // Drops the list 12 pixels below the order type field.
        popWindow.showAsDropDown(view, 0, 12);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(typeIndex, true);

        listView.setOnItemClickListener((adapterView, view1, i, l) -> onOrderTypeSelected(listView, popWindow, adapterView, view1, i, l));
    }

    private void onOrderTypeSelected(ListView listView, PopupWindow popWindow, AdapterView<?> adapterView, View view1, int i, long l) {
        // Text and colour update even when the same type is picked again; order data changes only
        // in the branch below.
        listView.setItemChecked(i, true);
        orderTypeText.setText(orderTypeNames.get(i));
        ensureOrderExists();

        OrderType orderType = orderTypes.get(i);
        orderTypeText.setTextColor(MenuColor.Companion.getColorIntByName(orderType.getColor()));
        // Only a real change rewrites the order: it sets the type and its tax, then each item
        // restores its original price and rebuilds its tax details, passing true when the new tax
        // type is 0. The parent then applies the order with DirtyFlag.Yes and scrolls to the top.
        if (!orderDetails.getOrderTypeId().equals(orderType.getId())){
            orderDetails.setOrderTypeId(orderType.getId());
            orderDetails.setOrderTypeTax(orderType.getTaxType());

            for(OrderItem orderItem : orderDetails.getOrderItems()){
                orderItem.recoverOriginalPrice();
                orderItem.createTaxesDetails(orderType.getTaxType().equals(0L));
            }
            orderFragment.applyOrderChange(orderDetails, OrderDetails.DirtyFlag.Yes);
            orderFragment.scrollToTop();
        }
        popWindow.dismiss();
    }

    private void showNoteDialog(){
        // custom dialog
        View view = getActivity().getLayoutInflater().inflate(R.layout.edit_order_note_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.NoTitleDialog);
        dialog.setContentView(view);

        TextView cancelBtn = (TextView)view.findViewById(R.id.edit_order_note_cancel_btn);
        TextView okBtn = (TextView)view.findViewById(R.id.edit_order_note_save_btn);
        final EditText editText = (EditText)view.findViewById(R.id.edit_order_note_edittext);
        // Starts empty when there is no order, and the cursor is placed after the existing text.
        editText.setText(orderDetails == null ? "" : orderDetails.getOrderNotesDisplay());
        editText.setSelection(editText.getText().length());


        cancelBtn.setOnClickListener((view2) -> onNoteCancel(dialog, view2));
        okBtn.setOnClickListener((view1) -> onNoteSave(editText, dialog, view1));
        dialog.show();
    }

    private void onNoteCancel(Dialog dialog, View view) {
        hideKeyboard();
        dialog.dismiss();
    }

    private void onNoteSave(EditText editText, Dialog dialog, View view) {
        hideKeyboard();
        // Trimmed text is compared with the displayed notes, so saving unchanged text, or text
        // that differs only in outer spaces, leaves the order clean.
        String content = editText.getText().toString().trim();
        ensureOrderExists();
        if (!orderDetails.getOrderNotesDisplay().equals(content)){
            // save
            orderDetails.setDirtyFlag(true);
            orderDetails.saveOrderNotesDisplay(content);
            // The icon comes from getNote, not from the display text: blue when getNote is
            // non-empty, empty icon otherwise.
            noteImage.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), (orderDetails.getNote() != null && orderDetails.getNote().length() > 0) ? R.drawable.notes_blue : R.drawable.notes_empty));
        }
        dialog.dismiss();
    }

    private void updateTimestamps(){
        // Views are not yet bound before onCreateView, so there is nothing to update.
        if (createdText == null)return;
        if (orderDetails == null){
            createdText.setText("");
            updatedText.setText("");
            timeText.setText("");
            return;
        }

        Date orderCreationTime;
        String orderCreationStr = "";
        // A missing, empty or unparsable time leaves the field blank, because a null parse result
        // keeps the string at "".
        if (orderDetails.getOrderCreationTime() != null && orderDetails.getOrderCreationTime().length() > 0){
            orderCreationTime = DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime());
            if (orderCreationTime != null) {
                orderCreationStr = DateFormats.formatDateTimeAmPm(orderCreationTime);
            }
        }
        Date orderModificationTime;
        String orderModificationStr = "";
        if (orderDetails.getOrderModificationTime() != null && orderDetails.getOrderModificationTime().length() > 0){
            orderModificationTime = DateFormats.parseDateTimeQuietly(orderDetails.getOrderModificationTime());
            if (orderModificationTime != null) {
                orderModificationStr = DateFormats.formatDateTimeAmPm(orderModificationTime);
            }
        }
        createdText.setText(orderCreationStr);
        updatedText.setText(orderModificationStr);

        String timeStr = "";
        // Elapsed time from creation until now is shown only for open orders; closed orders get a
        // blank time field.
        if (orderDetails.isOpen() && orderDetails.getOrderCreationTime() != null && orderDetails.getOrderCreationTime().length() > 0) {
            Date creationTime = DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime());
            Date currentTime = new Date();
            if (creationTime != null) {
                timeStr = DateFormats.describeElapsed(creationTime, currentTime, true);
            }
        }
        timeText.setText(timeStr);
    }

    /**
     * Also reached from onOrderUpdated and the transfer and table handlers. It reads orderDetails
     * and falls back to merchant and employee defaults when that is null.
     */
    @Override
    protected void refreshOrder() {
        updateTimestamps();
        // A null serverEdit means the views are not created yet, so only the ready layout, which
        // checks its own view for null, is updated.
        if (serverEdit == null) {
            updateReadyLayout();
            return;
        }
        AppData appData = talnorio.getInstance().getAppComponent();
        Employee owner = appData.getCurrentEmployee();
        // Without a current employee it returns before updateReadyLayout as well, so the ready
        // toggle keeps its previous state.
        if (owner == null){
            Logger.debug("updateOrderHeader: User is null");
            return;
        }

        // server and customer field visibilities
        if (appData.getMerchantData().merchantDetails().isRetail() || appData.getMerchantData().merchantDetails().isService()) {
            if (orderDetails == null){
                serverEdit.setText(owner.getFirstNameLastInitial());
                customerEdit.reset();
                sortByText.setText(OrderDetails.getSortOrderItemsDisplay(appData.getMerchantData().getSortOrderItemsBy()));
                noteImage.setImageResource(R.drawable.notes_empty);
            } else {
                sortByText.setText(OrderDetails.getSortOrderItemsDisplay(orderDetails.getSortOrderItemsBy()));
                serverEdit.setText(orderDetails.getHostName());
                customerEdit.setText(orderDetails.getCustomerFullName());

                noteImage.setImageResource((orderDetails.getNote() == null || orderDetails.getNote().length() <= 0) ? R.drawable.notes_empty : R.drawable.notes_blue);
            }
        } else {
            if (orderDetails == null){
                serverEdit.setText(owner.getFirstNameLastInitial());
                customerEdit.reset();
                tableEdit.setText("");
                guestsEdit.reset();

                // The order type text is reset only when there are at least two types; with one
                // type it keeps the text set in onCreateView.
                if (orderTypeNames.size() > 1) {
                    orderTypeText.setText(orderTypeNames.get(orderTypeIndex));
                    orderTypeText.setTextColor(MenuColor.Companion.getColorIntByName(talnorio.getInstance().getOrderManager().getDefaultOrderType().getColor()));
                }

                sortByText.setText(OrderDetails.getSortOrderItemsDisplay(appData.getMerchantData().getSortOrderItemsBy()));
                noteImage.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.notes_empty));
            } else {
                serverEdit.setText(orderDetails.getHostName());
                customerEdit.setText(orderDetails.getCustomerFullName());
                tableEdit.setText(orderDetails.getTableNo());
                // A null, zero or negative count is shown as blank. For example, 0 gives "" and 4
                // gives "4".
                guestsEdit.setText(orderDetails.getNumGuests() == null || orderDetails.getNumGuests() <= 0 ? "" : orderDetails.getNumGuests().toString());
                OrderType orderType = talnorio.getInstance().getOrderManager().getOrderTypeById(orderDetails.getOrderTypeId());
                // An unknown type id leaves the previous text and colour in place.
                if (orderType != null){
                    orderTypeText.setText(orderType.getDisplayName());
                    orderTypeText.setTextColor(MenuColor.Companion.getColorIntByName(orderType.getColor()));
                }

                sortByText.setText(OrderDetails.getSortOrderItemsDisplay(orderDetails.getSortOrderItemsBy()));
                noteImage.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), (orderDetails.getNote() == null || orderDetails.getNote().length() <= 0) ? R.drawable.notes_empty : R.drawable.notes_blue));
            }

            OrderDetails.SortOrderItemsBy sortBy;
            if (orderDetails == null){
                sortBy = appData.getMerchantData().getSortOrderItemsBy();
            } else {
                sortBy = orderDetails.getSortOrderItemsBy();
            }

            // Adding a position or course is allowed only when sorting by Position or Course;
            // otherwise the button is disabled and drawn at 60% opacity.
            addImage.setEnabled(sortBy == OrderDetails.SortOrderItemsBy.Position || sortBy == OrderDetails.SortOrderItemsBy.Course);
            addImage.setAlpha(addImage.isEnabled() ? 1f : 0.6f);
        }
        updateReadyLayout();
    }

    private void updateReadyLayout(){
        if (orderDetails != null && orderDetails.isOnlineOrder() && readyLayout != null){
            // The completion status is stored as an int and used as an ordinal into
            // OnlineOrderStatus.values(); for example, the ordinal of Ready maps back to Ready.
            OrderDetails.OnlineOrderStatus status = OrderDetails.OnlineOrderStatus.values()[orderDetails.getCompletionStatus()];
            switch (status) {
                // New and Accepted show the toggle unselected, Ready and Completed show it
                // selected, and any other status hides it.
                case New:
                case Accepted:
                    readyLayout.setVisibility(View.VISIBLE);
                    readyImage.setSelected(false);
                    break;
                case Ready:
                case Completed:
                    readyLayout.setVisibility(View.VISIBLE);
                    readyImage.setSelected(true);
                    break;
                default:
                    readyLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            if (readyLayout != null) {
                readyLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Holds the callback of the latest markReady request.
     */
    private Callback<BaseResponse> orderCallback;
    private void onMarkReadyClicked() {
        // An order already marked ready is unmarked straight away: no dialog and no email.
        if (readyImage.isSelected()){
            // no confirmation
            markOrderReady(false, false);
        } else {
            MerchantData merchant = talnorio.getInstance().getAppComponent().getMerchantData();
            // This store setting decides whether staff choose between sending an email or not;
            // without it the order is marked ready with no email.
            boolean alwaysSendEmailEnabled = merchant.merchantStoreInfo().getOnlineOrderSettings().getSettingOfSendNotificationWhenReady();
            if (alwaysSendEmailEnabled) {
                // Cancel has a null listener, so it only closes the dialog and sends no request.
                showDialogWithThreeButtons(getString(R.string.MarkOrderReady),
                        getString(R.string.MarkReadyMessage),
                        new DialogButton(getString(R.string.Cancel), null),
                        new DialogButton(getString(R.string.NoEmail), this::onNoEmailChosen),
                        new DialogButton(getString(R.string.SendEmail), this::onSendEmailChosen));
            } else {
                markOrderReady(true, false);
            }
        }
    }

    private void onNoEmailChosen(DialogInterface dialog, int which) {
        markOrderReady(true, false);
    }

    private void onSendEmailChosen(DialogInterface dialog, int which) {
        markOrderReady(true, true);
    }

    private void markOrderReady(boolean selected, boolean sendEmail) {
        // Nothing is sent without an order. The loading state is cleared in onResponse and
        // onFailure alike.
        if (orderDetails == null) return;
        setLoading(true);
        orderCallback = new Callback<BaseResponse>() {
            // Captures the requested state so the response handler knows what to apply.
            final boolean targetSelected = selected;

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                setLoading(false);
                if (response.isSuccessful()){
                    // update local status
                    orderDetails.setCompletionStatus(targetSelected ? OrderDetails.OnlineOrderStatus.Ready.ordinal() : OrderDetails.OnlineOrderStatus.Accepted.ordinal());
                    ThreadUtil.runInBackground(this::applyReadyState);
                } else {
                    // On an unsuccessful response the local status and toggle stay unchanged and
                    // an error message is shown.
                    showMessageWithTitle("", getString(R.string.FailToMarkReady));
                }
            }

            private void applyReadyState() {
                readyImage.setSelected(targetSelected);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                setLoading(false);
                showMessageWithTitle("", getString(R.string.FailToMarkReady));
            }
        };
        OrderApi.markReady(orderDetails.getId(), selected, sendEmail, orderCallback);
    }

    //region BaseOrderCustomerFragment
    @Override
    protected void onOrderChanged() {
        // When the base class reports a different order, the customer text from the previous one
        // is cleared.
        customerEdit.setText("");
    }
    //end of BaseOrderCustomerFragment
    //region  CustomerLookupDelegate
    @Override
    public void onAddNewCustomer() {
        // A new customer needs an order to attach to, so one is created before the edit dialog
        // opens.
        ensureOrderExists();
        showEditCustomerDialog();
    }

    @Override
    public void onLookupCleared() {
        // Clearing the lookup text removes the customer from the order.
        removeCustomerFromOrder();
    }

    @Override
    public void onCustomerSelected(Customer customer) {
        hideKeyboard();
        ensureOrderExists();
        // The keyboard is hidden and an order ensured before the selected customer is attached.
        setOrderCustomer(customer);
    }

    public void setCustomerName(String firstName, String lastName) {
        // Does nothing without an order. It clears the linked customer so only the typed name
        // remains.
        if (orderDetails == null) return;
        orderDetails.setCustomerFirstName(firstName);
        orderDetails.setCustomerLastName(lastName);
        orderDetails.setCustomer(null);
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // Text typed into the lookup is stored as the last name with a null first name, and only
        // while an order exists.
        setCustomerName(null, searchText);
    }
    //endregion
    private void ensureOrderExists(){
        // Creates an order through the order manager when none is loaded; callers then use
        // orderDetails directly.
        if (orderDetails == null){
            talnorio.getInstance().getOrderManager().createNewOrder();
        }
    }

    private void saveTableNo(EditText edit) {
        final String tableNo = edit.getText().toString().trim();
        // Blank input neither creates an order nor clears an existing table number.
        if (!tableNo.isEmpty()) {
            ensureOrderExists();
            orderDetails.setTableNo(tableNo);
            orderDetails.setDirtyFlag(true);
        }
    }

    private void saveGuestCount(View view) {
        final String guestCount = ((EditText) view).getText().toString().trim();
        try {
            if (!guestCount.isEmpty()) {
                // Digits beyond the Long range throw NumberFormatException, which is logged and
                // leaves the order unchanged; for example "12" stores 12. A value of 0 is stored
                // but displayed blank by refreshOrder.
                Long numGuests = Long.valueOf(guestCount);
                ensureOrderExists();
                orderDetails.setNumGuests(numGuests);
                orderDetails.setDirtyFlag(true);
            }
        } catch (NumberFormatException e) {
            Logger.debug("fail to convert string " + guestCount + " to Long");
        }
    }
    @Override
    protected void onViewFocusCleared(View view) {
        // Also saves the guest count when focus leaves the guests field, not only when editing
        // ends.
        if (guestsEdit != null && view == guestsEdit.getEditText()) {
            saveGuestCount(view);
        }
    }

    @Override
    protected void onOrderUpdated(OrderDetails orderDetails) {
        // Any update to the order from the base class redraws the whole header.
        refreshOrder();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // After a dialog closes, the customer field loses focus and the keyboard is hidden.
        customerEdit.clearFocus();
        hideKeyboard();
    }

    @Override
    public void onValues(int[] numbers, String value) {
        ensureOrderExists();
        if ((orderDetails == null) || (tableDataList == null)) {
            Logger.error("IllegalState! Can't click when there's no item list.");
        }

        // numbers[0] indexes the list that TableChooser stored earlier; for example 2 picks the
        // third table, and its name becomes the order's table number.
        TableData td = tableDataList.get(numbers[0]);
        orderDetails.setTableNo(td.getName());
        orderDetails.setDirtyFlag(true);
        refreshOrder();
        // The list is cleared after use, so each selection needs a fresh chooser call.
        tableDataList = null;
    }
}

/*
 * Shows a customer's store-credit history in a modal. onViewCreated finds the views, and
 * setupContent sets the selected date to now, requests account details for the 90 days up to that
 * date and builds the list. When the reply arrives, one shared callback fills the credit, charge
 * and payment totals and swaps the adapter's transactions. Tapping the date opens a wheel date
 * popup whose Today and Done buttons change the calendar and reload. The print icon sends the
 * loaded transactions to the receipt printer. setCustomer must be called before the view is
 * created, because setupContent and loadTransactions read the customer.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.storecredit.StoreCreditTransaction;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelDayPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelMonthPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelYearPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerTransactionDialog extends ModalDialogFragment implements View.OnClickListener, WheelPicker.OnItemSelectedListener {

    private RecyclerView recyclerView;
    private TextView dateText, backButton, storeCreditText, chargesText, paymentsText;
    private LinearLayout backLayout, dateLayout;
    private ImageView printImage;
    /**
     * Replaced by each successful reply and read by showPrintTransactions, so printing covers the
     * last loaded range.
     */
    private ArrayList<StoreCreditTransaction> transactions = new ArrayList<>();
    private Customer customer;
    private StoreCreditTransactionAdapter adapter;
    /**
     * The selected end date, including the time of day from when it was created; every load and
     * the date label read it.
     */
    private Calendar calendar;
    private Callback<AccountDetailsResponse> transactionCallback;

    public CustomerTransactionDialog() {
        // Required empty public constructor
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    protected void applyWindowLayout(Window window) {
        // Portrait fills the screen; landscape uses the large dialog dimensions.
        if (DeviceInfo.isPortrait(getContext())) {
            window.setLayout(ViewUtil.getScreenWidth(),ViewUtil.getScreenHeight());
        } else {
            window.setLayout((int) getResources().getDimension(R.dimen.dialog_width_large),
                    (int) getResources().getDimension(R.dimen.dialog_height_large));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.customer_transaction_dialog, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.customer_transaction_back_button);
        backLayout = view.findViewById(R.id.customer_transaction_back_layout);
        dateText = view.findViewById(R.id.customer_transaction_date_text);
        dateLayout = view.findViewById(R.id.customer_transaction_date_layout);
        printImage = view.findViewById(R.id.customer_transaction_print_image);
        recyclerView = view.findViewById(R.id.customer_transaction_recyclerview);
        storeCreditText = view.findViewById(R.id.customer_transaction_store_credit_text);
        chargesText = view.findViewById(R.id.customer_transaction_charges_text);
        paymentsText = view.findViewById(R.id.customer_transaction_payments_text);

        // Runs after all lookups because it writes to the text views and the recycler view.
        setupContent();

        backLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        printImage.setOnClickListener(this);
    }

    private void setupContent() {
        // Must be set before loadTransactions, which clones it to build the range.
        calendar = Calendar.getInstance();
        // The request goes out before the adapter below is created; applyAccountDetails uses that
        // adapter when the reply is applied.
        loadTransactions();
        updateDateText();

        backButton.setText(String.format("%s %s", customer.getFirstName(), customer.getLastName()));

        transactions = new ArrayList();
        adapter = new StoreCreditTransactionAdapter(transactions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setColor(getResources().getColor(R.color.talnorioLightBorder));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    public void loadTransactions() {
        // Start date hard-coded to 90 days before the selected date
        Calendar startDate = (Calendar) calendar.clone();
        // For a selected day D the range runs from D minus 90 days to D, both at the same time of
        // day, since the clone keeps the hours and minutes.
        startDate.add(Calendar.DAY_OF_MONTH, -90);

        String start = DateFormats.formatDateTime(startDate.getTime());
        String end = DateFormats.formatDateTime(calendar.getTime());

        StoreCreditApi.getAccountDetails(customer.getCustomerId(), start, end, getTransactionCallback());
    }

    private Callback<AccountDetailsResponse> getTransactionCallback() {
        // Built once and reused by every load, so repeated date changes share one callback.
        if (transactionCallback == null) {
            transactionCallback = new Callback<AccountDetailsResponse>() {

                @Override
                public void onResponse(Call<AccountDetailsResponse> call, Response<AccountDetailsResponse> response) {
                    if (response.isSuccessful()) {
                        final AccountDetailsResponse details = response.body();
                        // Replies that fail at the HTTP level or whose body is not OK are ignored,
                        // as are network failures below, leaving the previous totals and list on
                        // screen.
                        if (details != null && details.isResponseOK()) {
                            ThreadUtil.runInBackground(() -> {
                                applyAccountDetails(details);
                            });

                        }
                    }
                }

                private void applyAccountDetails(AccountDetailsResponse details) {
                    storeCreditText.setText(CurrencyFormatter.formatRoundedCurrency(details.getAccountDetails().getTotalStoreCredit()));
                    // Charges are negated before formatting, so the total is shown with the
                    // opposite sign from the reply.
                    chargesText.setText(CurrencyFormatter.formatRoundedCurrency(details.getAccountDetails().getTotalCharges().negate()));
                    paymentsText.setText(CurrencyFormatter.formatRoundedCurrency(details.getAccountDetails().getTotalPayments()));

                    transactions = details.getAccountDetails().getTransactions();
                    adapter.setTransactions(transactions);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<AccountDetailsResponse> call, Throwable t) {

                }
            };
        }

        return transactionCallback;
    }

    private WheelMonthPicker monthPicker;
    private WheelDayPicker dayPicker;
    private WheelYearPicker yearPicker;

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // A month or year change re-ranges the day picker so its days fit that month. Day changes
        // need nothing here because Done reads the day directly.
        switch (picker.getId()){
            case R.id.wheel_month:
                // Uses the same month + 1 conversion as setupDatePickers.
                dayPicker.setYearAndMonth(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth() + 1);
                break;
            case R.id.wheel_year:
                dayPicker.setYearAndMonth(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth() + 1);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customer_transaction_back_layout:
                back();
                break;
            case R.id.customer_transaction_date_layout:
                showDatePopup(view);
                break;
            case R.id.customer_transaction_print_image:
                showPrintTransactions();
                break;
        }
    }

    private void back() {
        dismiss();
    }

    private void showDatePopup(View view) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_date_wheel, null);
        TextView todayButton = contentView.findViewById(R.id.popup_date_wheel_today_button);
        TextView doneButton = contentView.findViewById(R.id.popup_date_wheel_done_button);

        // The pickers are reassigned each time the popup opens; onItemSelected and onDoneClicked
        // read these fields.
        monthPicker = contentView.findViewById(R.id.wheel_month);
        monthPicker.setOnItemSelectedListener(this);
        dayPicker = contentView.findViewById(R.id.wheel_day);
        dayPicker.setOnItemSelectedListener(this);
        yearPicker = contentView.findViewById(R.id.wheel_year);
        yearPicker.setOnItemSelectedListener(this);
        setupDatePickers();

        final PopupWindow popupWindow = new PopupWindow(
                contentView,
                (int)getResources().getDimension(R.dimen.category_sort_popup_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setBackgroundDrawable(null);
        // The popup is not focusable and outside touches do not dismiss it; the Today and Done
        // handlers close it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);

        // Drops the popup 12 pixels below the date row.
        popupWindow.showAsDropDown(view, 0, 12);
        todayButton.setOnClickListener((View v) -> {
            onTodayClicked(popupWindow, v);
        });
        doneButton.setOnClickListener((View v) -> {
            onDoneClicked(popupWindow, v);
        });
    }

    private void onTodayClicked(PopupWindow popupWindow, View v) {
        // Resets to the current date and time, then refreshes the label and reloads before
        // closing.
        calendar = Calendar.getInstance();
        updateDateText();
        loadTransactions();
        popupWindow.dismiss();
    }

    private void onDoneClicked(PopupWindow popupWindow, View v) {
        // Changes only year, month and day, keeping the calendar's time of day; Calendar.set takes
        // a month counted from 0.
        calendar.set(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth(), dayPicker.getCurrentDay());
        updateDateText();
        loadTransactions();
        popupWindow.dismiss();
    }

    private void setupDatePickers() {
        List<String> monthStrings = Arrays.asList(DateFormats.getMonths());
        monthPicker.setData(monthStrings);

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Offers ten years back and one ahead: a current year Y gives Y-10 through Y+1.
        yearPicker.setYearFrame(currentYear - 10, currentYear + 1);
        yearPicker.setSelectedYear(currentYear);
        // Calendar.MONTH counts from 0, so it is shifted by one for the picker.
        monthPicker.setSelectedMonth(currentMonth + 1);
        // The day range is set before selecting the day so the selected day falls within the
        // chosen month.
        dayPicker.setYearAndMonth(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth() + 1);
        dayPicker.setSelectedDay(currentDay);
    }

    private void updateDateText() {
        String dateString = DateFormats.formatLongDate(calendar.getTime());
        dateText.setText(dateString);
    }

    private void showPrintTransactions() {
        // Prints only when transactions are loaded and a receipt printer is present; otherwise the
        // tap does nothing.
        if (transactions.size() > 0 && talnorio.getInstance().getPrinterManager().hasReceiptPrinter()) {
            String dateString = DateFormats.formatDateTime(calendar.getTime());
            Context context = requireContext();
            // The report title embeds the selected date and time.
            String reportName = talnorio.getInstance().getString(R.string.SC_TransactionsSince, dateString);
            ReceiptPrinter printer = ReceiptPrinter.createForDefaultPrinter(context);
            printer.printStoreCreditReport(context, transactions, reportName);
        }
    }
}

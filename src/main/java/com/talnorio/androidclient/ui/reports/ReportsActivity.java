/*
 * Hosts one report fragment at a time below a header of filters: report type, day, employee,
 * summary shift, cash drawer shift, store, close-shift and print. onCreate wires the header and
 * finds the merchant's position. It restores or derives the startDate/endDate day range, then
 * calls selectReportType, which sets the title, toggles header controls and builds a fresh
 * fragment with that range as its arguments. Popup handlers store choices in index fields and push
 * them into the visible ReportFragment through setUserId, selectShift, setStartDate/setEndDate and
 * refreshData. The listener methods at the end receive employee, shift-summary and cash drawer
 * shift data and rebuild the lists those popups show. A day change must rebuild the range before
 * resetReportFilters hands it to the fragment.
 */
package com.talnorio.androidclient.ui.reports;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.merchant.MerchantDetails;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.model.report.ReportSummary;
import com.talnorio.androidclient.model.report.TimeSheetReportItemData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.EmployeeInfo;
import com.talnorio.androidclient.model.report.receiptssummaryreport.EmployeeSummaryData;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.TitleLayout;
import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelDayPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelMonthPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelYearPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.DialogButton;
import unnamed.BaseFragment;
import unnamed.ReportFragment;
import unnamed.CashDrawerReportFragment;
import unnamed.CashDrawerDetailFragment;
import unnamed.GiftCardsReportFragment;
import unnamed.LaborCostReportFragment;
import unnamed.PaymentReportFragment;
import unnamed.ProductSalesReportFragment;
import unnamed.ShiftSummaryFragment;
import unnamed.TimeSheetReportFragment;
import unnamed.VoidReportFragment;
import unnamed.Logger;
import unnamed.DateFormats;
import unnamed.UiEnums;
import unnamed.BaseResponse;
import unnamed.ReportApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each new fragment gets this activity through setOrderListener. The activity implements the cash
 * drawer, shift summary and wheel picker listener interfaces, so the same object serves the
 * fragments and the date wheels.
 */
public class ReportsActivity extends BaseActivity implements CashDrawerReportFragment.CashDrawerReportListener, ShiftSummaryFragment.ShiftSummaryView, WheelPicker.OnItemSelectedListener {
    /**
     * onSaveInstanceState stores a constant's ordinal, and the "report" intent extra is used as an
     * index into values(). Reordering or inserting constants therefore changes which report a
     * saved state or a caller's number selects.
     */
    public enum ReportType{
        Summary,
        TimeSheet,
        SalesByProduct,
        PaymentTransactions,
        GiftCards,
        CashDrawer,
        LaborCost,
        VoidReport
    }

    /**
     * Day range as MM/dd/yyyy text built by updateDateRange, with endDate one day after startDate.
     * Both go into each fragment's arguments and into the saved state.
     */
    private String startDate;
    private String endDate;

    /**
     * Rows offered by the employee popup. showEmployeeSummaries fills it once and
     * resetReportFilters empties it. Entry 0 is either the All Employees item with id 0 or, for
     * non-admins, the current employee alone.
     */
    private final ArrayList<EmployeeInfo> employees = new ArrayList<>();
    /**
     * The selected day. Its year, month and day feed updateDateRange, updateDateText and the date
     * wheels.
     */
    private Calendar calendar;
    private ReportType currentReportType;
    /**
     * Merchant whose reports are shown. It starts as the logged-in merchant and changes only in
     * onStoreSelected.
     */
    private Long merchantId;

    /**
     * Committed position in employees. pendingEmployeeIndex below holds the row highlighted in an
     * open popup until Done copies it here or Cancel overwrites it.
     */
    private int employeeIndex = 0;
    private int pendingEmployeeIndex = 0;

    /**
     * Position 0 means summary only and any other position means the entire report. It is reset to
     * 0 whenever the print popup opens.
     */
    private int printOption = 0;
    /**
     * Labels for the summary shift popup: All Day at 0, then one per shift. selectedShift indexes
     * this list, with 0 meaning the whole day.
     */
    private final ArrayList<String> shiftLabels = new ArrayList<>();
    private int selectedShift = 0;
    /**
     * Parallel lists filled by setShifts. Each cash drawer shift has a label and, at the same
     * index, a two-item list holding the opened text and then the closed text.
     */
    private final ArrayList<String> cashDrawerShiftLabels = new ArrayList<>();
    private final ArrayList<ArrayList<String>> cashDrawerDetails = new ArrayList<>();
    private int selectedCashDrawerShift = 0;
    /**
     * Position of merchantId in getAllMerchants, used to check the matching row in the store
     * popup. It stays 0 if the logged-in merchant is not found.
     */
    private int merchantIndex = 0;
    /**
     * Lets showEmployeeSummaries build the employee list only once per day range.
     * resetReportFilters clears it.
     */
    private boolean employeesLoaded = false;

    /**
     * buildReportTypes fills this and reportTypeNames together, so a row position in the report
     * type popup maps to the type at the same index.
     */
    private ArrayList<ReportType> reportTypes;
    private ArrayList<String> reportTypeNames;

    private TitleLayout titleLayout;
    private LinearLayout subTitleLayout;
    private LinearLayout allEmployeesLayout;
    private LinearLayout summaryShiftsLayout;
    private LinearLayout cashDrawerShiftsLayout;
    private LinearLayout cashDrawerDetailsLayout;
    private LinearLayout dateLayout;
    private ImageView storeCreditImage;
    private ImageView timeImage;
    private ImageView printImage;

    private TextView subTitleText;
    private TextView dateText;
    private TextView employeeText;
    private TextView summaryShiftsText;
    private TextView cashDrawerShiftText;
    private TextView cashDrawerOpenText;
    private TextView cashDrawerCloseText;

    /**
     * Kept as fields so the show methods can skip opening a second copy while one is up, and so
     * the handlers can dismiss them.
     */
    private PopupWindow employeePopup;
    private PopupWindow shiftsPopup;
    private PopupWindow cashDrawerShiftsPopup;
    private PopupWindow datePopup;
    private WheelMonthPicker monthPicker;
    private WheelDayPicker dayPicker;
    private WheelYearPicker yearPicker;
    private PopupWindow storePopup;
    private PopupWindow printPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_activity);
        titleLayout = findViewById(R.id.reports_title_layout);
        titleLayout.setColorScheme(UiEnums.ThemeMode.Blue);
        titleLayout.getTitleTextView().setText(getString(R.string.Reports));
        // The title's back action just finishes the activity.
        titleLayout.setDelegate(this::back);
        subTitleLayout = findViewById(R.id.reports_sub_title_layout);
        subTitleLayout.setOnClickListener(this::showReportTypePopup);
        allEmployeesLayout = findViewById(R.id.reports_all_employees_layout);
        allEmployeesLayout.setOnClickListener(this::showEmployeePopup);
        summaryShiftsLayout = findViewById(R.id.summary_report_shifts_layout);
        summaryShiftsLayout.setOnClickListener(this::showShiftsPopup);
        cashDrawerShiftsLayout = findViewById(R.id.reports_cash_drawer_shifts_layout);
        cashDrawerShiftsLayout.setOnClickListener(this::showCashDrawerShiftsPopup);
        cashDrawerDetailsLayout = findViewById(R.id.reports_cash_drawer_details_layout);
        dateLayout = findViewById(R.id.reports_seldate_layout);
        dateLayout.setOnClickListener(this::showDatePopup);
        storeCreditImage = findViewById(R.id.reports_store_credit_image);
        storeCreditImage.setOnClickListener(this::showStorePopup);
        timeImage = findViewById(R.id.reports_time_image);
        timeImage.setOnClickListener(this::confirmCloseShift);
        printImage = findViewById(R.id.reports_print_image);
        printImage.setOnClickListener(this::showPrintPopup);
        subTitleText = findViewById(R.id.reports_sub_title_text);
        dateText = findViewById(R.id.reports_seldata_text);
        employeeText = findViewById(R.id.reports_employee_text);
        summaryShiftsText = findViewById(R.id.summary_report_shifts_text);
        cashDrawerShiftText = findViewById(R.id.reports_cash_drawer_shift_text);
        cashDrawerOpenText = findViewById(R.id.reports_cash_drawer_open_detail_text);
        cashDrawerCloseText = findViewById(R.id.reports_cash_drawer_close_detail_text);

        // Finds where the logged-in merchant sits in the full merchant list, so the store popup
        // checks the right row from the start.
        merchantId = talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getMerchantId();
        List<MerchantDetails> allMerchants = talnorio.getInstance().getAppComponent().getMerchantData().getAllMerchants();
        for (int i = 0; i < allMerchants.size(); i++) {
            if (allMerchants.get(i).getMerchantId() == merchantId) {
                merchantIndex = i;
                break;
            }
        }
        // Starts on the current instant, which is kept when nothing is restored.
        calendar = Calendar.getInstance();
        ReportType reportType = ReportType.Summary;
        // Restored state beats the default. The saved ordinal picks the report and the calendar
        // moves to the saved start day. If parsing fails, the calendar stays on today while
        // startDate keeps the restored text.
        if (savedInstanceState != null) {
            reportType = ReportType.values()[savedInstanceState.getInt("reportOption", 0)];
            startDate = savedInstanceState.getString("startDate");
            endDate = savedInstanceState.getString("endDate");
            Date loadedDate = DateFormats.parseShortDate(startDate);
            if (loadedDate != null) {
                calendar.setTime(loadedDate);
            }
        } else {
            // Fresh start: both range strings come from today.
            updateDateRange();
        }
        // A "report" extra from the launching intent overrides both the default and the restored
        // type. A number at or above the count of constants falls back to Summary.
        Bundle args = this.getIntent().getExtras();
        if (args != null) {
            if (args.containsKey("report")) {
                int type = args.getInt("report");
                if (type < ReportType.values().length) {
                    reportType = ReportType.values()[type];
                } else {
                    reportType = ReportType.Summary;
                }
            }
        }

        // selectReportType must run last. Its Summary branch compares startDate with today, so
        // startDate has to be set (restored or built by updateDateRange) before it. The report
        // type list must also exist before the selector popup can open.
        updateDateText();
        buildReportTypes();
        selectReportType(reportType);
    }

    /**
     * Returns the visible fragment only when it is a ReportFragment, otherwise null, so every
     * caller must check before using it.
     */
    private ReportFragment getCurrentFragment() {
        BaseFragment fragment = getVisibleFragment();
        if (fragment != null && fragment instanceof ReportFragment) {
            return (ReportFragment)fragment;
        }
        return null;
    }

    /**
     * Each call installs a brand-new fragment. The activity's employee, shift and print indexes
     * are not reset here, only the title, header controls and fragment.
     */
    private void selectReportType(ReportType reportType) {
        this.currentReportType = reportType;
        subTitleText.setText(getReportTitle(this.currentReportType));
        updateOptionVisibility();
        showReportFragment();
    }

    /**
     * Also supplies the popup row names through buildReportTypes. The default branch is reached
     * only by a constant without a case above.
     */
    private String getReportTitle(ReportType reportType) {
        switch (reportType) {
            case CashDrawer:
                return getString(R.string.CashDrawer);
            case GiftCards:
                return getString(R.string.GiftCards);
            case LaborCost:
                return getString(R.string.LaborCost);
            case PaymentTransactions:
                return getString(R.string.PaymentTransactions);
            case SalesByProduct:
                return getString(R.string.SalesByProduct);
            case TimeSheet:
                return getString(R.string.TimeSheets);
            case VoidReport:
                return getString(R.string.VoidReport);
            case Summary:
                return getString(R.string.Summary);
            default:
                return "Unknown " + reportType;
        }
    }

    /**
     * Shows the calendar day in the long format. It does not touch startDate or endDate.
     */
    private void updateDateText() {
        String text = DateFormats.formatLongDate(calendar.getTime());
        dateText.setText(text);
    }

    /**
     * Bound as the title layout's delegate.
     */
    private void back() {
        finish();
    }
    /**
     * List order is the order of rows in the report type popup. TimeSheet, LaborCost and
     * VoidReport need the EMPLOYEE_MGMT feature and CashDrawer needs CASH_DRAWER. Summary,
     * SalesByProduct, PaymentTransactions and GiftCards are always present.
     */
    private void buildReportTypes(){
        this.reportTypes = new ArrayList<>();
        this.reportTypeNames = new ArrayList<>();

        this.reportTypes.add(ReportType.Summary);
        if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("EMPLOYEE_MGMT")) {
            this.reportTypes.add(ReportType.TimeSheet);
        }
        this.reportTypes.add(ReportType.SalesByProduct);
        this.reportTypes.add(ReportType.PaymentTransactions);
        this.reportTypes.add(ReportType.GiftCards);
        if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("CASH_DRAWER")) {
            this.reportTypes.add(ReportType.CashDrawer);
        }
        if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("EMPLOYEE_MGMT")) {
            this.reportTypes.add(ReportType.LaborCost);
            this.reportTypes.add(ReportType.VoidReport);
        }
        for (int i = 0; i < this.reportTypes.size(); i++) {
            this.reportTypeNames.add(getReportTitle(this.reportTypes.get(i)));
        }
    }

    /**
     * Single-choice list with its Cancel and Done buttons hidden, so touching a row applies the
     * report type at once. The window is 400 pixels wide and offset 150 pixels left of the anchor.
     */
    private void showReportTypePopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_listview_all, null);
        ListView popupListView = popupView.findViewById(R.id.popup_listview_all_listview);
        TextView tvTitle = popupView.findViewById(R.id.popup_listview_all_title_text);
        TextView btnCancel = popupView.findViewById(R.id.popup_listview_all_button_left);
        TextView btnDone = popupView.findViewById(R.id.popup_listview_all_button_right);
        tvTitle.setText(getString(R.string.SelectReport));
        btnCancel.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_light_dropdown_item, this.reportTypeNames);
        popupListView.setAdapter(adapter);
        // Checks the row of the current type. Its index in reportTypes is its row, because the
        // adapter shows reportTypeNames in the same order.
        popupListView.setItemChecked(this.reportTypes.indexOf(this.currentReportType), true);
        final PopupWindow popupWindow  = new PopupWindow(popupView, 400, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A BitmapDrawable with no bitmap gives the window an empty background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(anchor, -150, 0);
        // The lambda captures the local popupWindow so the handler can dismiss this instance,
        // since this popup is not kept in a field.
        popupListView.setOnItemClickListener((parent, view, position, id) -> ReportsActivity.this.onReportTypeSelected(popupWindow, parent, view, position, id));
    }
    /**
     * position indexes reportTypes because the rows come from reportTypeNames, built in the same
     * order.
     */
    private void onReportTypeSelected(PopupWindow popupWindow, AdapterView<?> parent, View view, int position, long id) {
        selectReportType(this.reportTypes.get(position));
        popupWindow.dismiss();
    }

    /**
     * setPrintAndDateVisibility takes store selector, close-shift button and print button.
     * setSectionVisibility takes employee, summary shift and cash drawer sections. The store
     * selector appears only with more than one merchant, and never for LaborCost or CashDrawer.
     */
    private void updateOptionVisibility(){
        boolean storeCreditsSetting = talnorio.getInstance().getAppComponent().getMerchantData().getAllMerchants().size() > 1;
        switch(currentReportType){
            case LaborCost:
                setPrintAndDateVisibility(false, false ,true);
                setSectionVisibility(false, false, false);
                break;
            case TimeSheet:
            case SalesByProduct:
            case VoidReport:
            case GiftCards:
                setPrintAndDateVisibility(storeCreditsSetting, false ,true);
                setSectionVisibility(false, false, false);
                break;
            // Payment transactions get neither the close-shift nor the print button.
            case PaymentTransactions:
                setPrintAndDateVisibility(storeCreditsSetting, false, false);
                setSectionVisibility(false, false, false);
                break;
            case CashDrawer:
                setPrintAndDateVisibility(false, false, true);
                setSectionVisibility(false, false, true);
                break;
            // The close-shift button needs startDate to equal today's formatDate text, the Starter
            // tier or above and the BusinessShift permission. The comparison holds only if
            // formatDate writes the same MM/dd/yyyy text that updateDateRange builds. The shift
            // section starts visible, and showSummaries hides it when there is at most one
            // summary.
            case Summary:
                String today = DateFormats.formatDate(Calendar.getInstance().getTime());
                boolean showTimeOption = startDate.equals(today) && talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Starter) && talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.BusinessShift);
                // The employee selector is tied to the EMPLOYEES feature.
                boolean showEmployeesOption = talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("EMPLOYEES");
                setPrintAndDateVisibility(storeCreditsSetting, showTimeOption, true);
                setSectionVisibility(showEmployeesOption, true, false);
                break;

            // Not reached by the current constants.
            default:
                setPrintAndDateVisibility(storeCreditsSetting, true, true);
                setSectionVisibility(false, false, false);
                break;
        }
    }

    // ______ Fragments
    private void showReportFragment(){
        // The default branch mirrors Summary and is not reached by the current constants.
        ReportFragment fragment = null;
        switch (currentReportType){
            case TimeSheet:
                fragment = new TimeSheetReportFragment();
                break;
            case SalesByProduct:
                fragment = new ProductSalesReportFragment();
                break;
            case GiftCards:
                fragment = new GiftCardsReportFragment();
                break;
            case CashDrawer:
                fragment = new CashDrawerReportFragment();
                break;
            case Summary:
                fragment = new ShiftSummaryFragment();
                break;
            case PaymentTransactions:
                fragment = new PaymentReportFragment();
                break;
            case VoidReport:
                fragment = new VoidReportFragment();
                break;
            case LaborCost:
                fragment = new LaborCostReportFragment();
                break;
            default:
                fragment = new ShiftSummaryFragment();
                break;
        }
        // Arguments carry the range current at creation. Later day changes reach this fragment
        // through setStartDate and setEndDate in resetReportFilters instead.
        fragment.setArguments(buildArguments(startDate, endDate));
        fragment.setOrderListener(this);
        showFragment(R.id.report_fragment_layout, fragment, false, false);
    }

    /**
     * The capacity of 1 is only an initial size hint, and the Bundle still holds both keys.
     */
    private Bundle buildArguments(String startDate, String endDate){
        Bundle bundle = new Bundle(1);
        bundle.putString("startDate", startDate);
        bundle.putString("endDate", endDate);
        return bundle;
    }
    // ______ Employees
    private void showEmployeePopup(View anchor) {
        // Returns early while the popup is up, so repeated taps do not stack windows.
        if (this.employeePopup != null && this.employeePopup.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_listview_all, null);
        ListView popupListView = popupView.findViewById(R.id.popup_listview_all_listview);
        TextView tvTitle = popupView.findViewById(R.id.popup_listview_all_title_text);
        TextView btnCancel = popupView.findViewById(R.id.popup_listview_all_button_left);
        TextView btnDone = popupView.findViewById(R.id.popup_listview_all_button_right);
        tvTitle.setText(getText(R.string.Employees));
        btnCancel.setText(getText(R.string.Cancel));
        btnDone.setText(getText(R.string.Done));
        popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Empty until showEmployeeSummaries has filled employees, in which case the popup has no
        // rows.
        ArrayList<String> employeeList = new ArrayList<>();
        for (EmployeeInfo emp: this.employees) {
            employeeList.add(emp.getEmployeeName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_light_dropdown_item,  employeeList);
        popupListView.setAdapter(adapter);
        // Opens with the committed employee checked. pendingEmployeeIndex is not reset on opening,
        // so a popup closed by an outside touch leaves its last highlight for the next Done.
        popupListView.setItemChecked(this.employeeIndex, true);
        this.employeePopup  = new PopupWindow(popupView, 400, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.employeePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Not focusable but touchable and outside-touchable, so a touch outside the window can
        // close it. Unlike the report type popup, Cancel and Done are shown.
        this.employeePopup.setFocusable(false);
        this.employeePopup.setTouchable(true);
        this.employeePopup.setOutsideTouchable(true);
        this.employeePopup.showAsDropDown(anchor, 0, 0);
        popupListView.setOnItemClickListener((parent, view, position, id) -> onEmployeeHighlighted(parent, view, position, id));
        btnCancel.setOnClickListener(this::cancelEmployeeSelection);
        btnDone.setOnClickListener(this::confirmEmployeeSelection);
    }
    /**
     * Only records the highlight. Nothing reaches the fragment until Done.
     */
    private void onEmployeeHighlighted(AdapterView<?> parent, View view, int position, long id) {
        ((CheckedTextView) view).setChecked(true);
        this.pendingEmployeeIndex = position;
    }
    /**
     * Discards the highlight by copying the committed index back.
     */
    private void cancelEmployeeSelection(View view) {
        this.pendingEmployeeIndex = this.employeeIndex;
        this.employeePopup.dismiss();
    }
    /**
     * The pending index is committed before the range check. If it falls outside employees, as
     * when the list is still empty, the method returns without touching the label or fragment and
     * leaves the popup open.
     */
    private void confirmEmployeeSelection(View view){
        this.employeeIndex = this.pendingEmployeeIndex;
        if (this.employees.size() <= this.employeeIndex) {
            return;
        }
        employeeText.setText(this.employees.get(this.employeeIndex).getEmployeeName());
        ReportFragment reportFragment = getCurrentFragment();
        if (reportFragment != null) {
            // Filters the visible report to the chosen employee's id, where id 0 is All Employees,
            // and refreshes it.
            reportFragment.setUserId(this.employees.get(this.employeeIndex).getEmployeeId());
            reportFragment.refreshData(false);
        }
        this.employeePopup.dismiss();
    }

    // ______ Shifts
    private void showShiftsPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_listview_all, null);
        ListView popupListView = popupView.findViewById(R.id.popup_listview_all_listview);
        TextView tvTitle = popupView.findViewById(R.id.popup_listview_all_title_text);
        TextView btnCancel = popupView.findViewById(R.id.popup_listview_all_button_left);
        TextView btnDone = popupView.findViewById(R.id.popup_listview_all_button_right);
        tvTitle.setText(getString(R.string.Shifts));
        btnCancel.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_light_dropdown_item, this.shiftLabels);
        popupListView.setAdapter(adapter);
        popupListView.setItemChecked(this.selectedShift, true);
        this.shiftsPopup = new PopupWindow(popupView, 400, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.shiftsPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.shiftsPopup.showAsDropDown(anchor, -150, 0);
        popupListView.setOnItemClickListener((parent, view, position, id) -> ReportsActivity.this.onShiftSelected(parent, view, position, id));
    }
    /**
     * Position 0 is the whole day and position n is shift n. These are the same numbers
     * selectShift receives.
     */
    private void onShiftSelected(AdapterView<?> parent, View view, int position, long id) {
        ((CheckedTextView) view).setChecked(true);
        this.selectedShift = position;
        summaryShiftsText.setText(getShiftLabel());
        applyShiftToSummary(this.selectedShift);
        this.shiftsPopup.dismiss();
    }
    /**
     * Example: selectedShift 2 formats the ShiftNum string with 2, and 0 gives the All Day text.
     */
    private String getShiftLabel() {
        if (this.selectedShift == 0) {
            return getString(R.string.AllDay);
        }
        return String.format(getString(R.string.ShiftNum), this.selectedShift);
    }

    // ______ Cash Drawer Shifts
    private void showCashDrawerShiftsPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_listview_all, null);
        ListView popupListView = popupView.findViewById(R.id.popup_listview_all_listview);
        TextView tvTitle = popupView.findViewById(R.id.popup_listview_all_title_text);
        TextView btnCancel = popupView.findViewById(R.id.popup_listview_all_button_left);
        TextView btnDone = popupView.findViewById(R.id.popup_listview_all_button_right);
        tvTitle.setText(R.string.Shifts);
        btnCancel.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_light_dropdown_item, this.cashDrawerShiftLabels);
        popupListView.setAdapter(adapter);
        popupListView.setItemChecked(this.selectedCashDrawerShift, true);
        this.cashDrawerShiftsPopup = new PopupWindow(popupView, 400, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.cashDrawerShiftsPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.cashDrawerShiftsPopup.showAsDropDown(anchor, -150, 0);
        popupListView.setOnItemClickListener((parent, view, position, id) -> onCashDrawerShiftSelected(parent, view, position, id));
    }
    /**
     * Positions start at 0 while labels count from 1, so position 0 formats ShiftNum with 1.
     */
    private void onCashDrawerShiftSelected(AdapterView<?> parent, View view, int position, long id) {
        ((CheckedTextView) view).setChecked(true);
        this.selectedCashDrawerShift = position;
        cashDrawerShiftText.setText(String.format(getString(R.string.ShiftNum), this.selectedCashDrawerShift + 1));

        // Item 0 is the opened text and item 1 the closed text, at the same index as the label.
        ArrayList<String> cashDrawerDetail = this.cashDrawerDetails.get(this.selectedCashDrawerShift);
        cashDrawerOpenText.setText(cashDrawerDetail.get(0));
        cashDrawerCloseText.setText(cashDrawerDetail.get(1));

        // The cast relies on the cash drawer report being visible. updateOptionVisibility shows
        // this section for no other report. The listener is set again before showShiftDetail.
        CashDrawerReportFragment fragment = (CashDrawerReportFragment)this.getCurrentFragment();
        fragment.setOrderListener(this);
        fragment.showShiftDetail(this.selectedCashDrawerShift);

        this.cashDrawerShiftsPopup.dismiss();
    }

    // ______ Date
    private void showDatePopup(View anchor){
        // Skips while the date popup is showing.
        if(this.datePopup != null && this.datePopup.isShowing())
            return;
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_date_wheel, null);
        TextView today_button = popupView.findViewById(R.id.popup_date_wheel_today_button);
        TextView done_button = popupView.findViewById(R.id.popup_date_wheel_done_button);
        monthPicker = popupView.findViewById(R.id.wheel_month);
        // All three wheels report to onItemSelected. setupDateWheels must run after they are found
        // because it reads and sets all three.
        monthPicker.setOnItemSelectedListener(this);

        dayPicker = popupView.findViewById(R.id.wheel_day);
        dayPicker.setOnItemSelectedListener(this);

        yearPicker = popupView.findViewById(R.id.wheel_year);
        yearPicker.setOnItemSelectedListener(this);
        setupDateWheels();
        this.datePopup = new PopupWindow(popupView, 400, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.datePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.datePopup.setFocusable(false);
        this.datePopup.setTouchable(true);
        this.datePopup.setOutsideTouchable(true);
        this.datePopup.showAsDropDown(anchor, 0, 0);
        today_button.setOnClickListener(this::setDateToToday);
        done_button.setOnClickListener(this::applySelectedDate);

    }
    /**
     * Today replaces the calendar with the current instant. updateDateRange must run before
     * resetReportFilters, because that method passes startDate and endDate to the fragment.
     */
    private void setDateToToday(View view) {
        this.calendar = Calendar.getInstance();
        updateDateText();
        this.datePopup.dismiss();
        updateDateRange();
        resetReportFilters();
    }
    /**
     * Only year, month and day are set from the wheels. The range is then rebuilt and pushed the
     * same way as for Today.
     */
    private void applySelectedDate(View view) {
        this.calendar.set(this.yearPicker.getCurrentYear(), this.monthPicker.getCurrentMonth(), this.dayPicker.getCurrentDay());
        updateDateText();
        this.datePopup.dismiss();
        updateDateRange();
        resetReportFilters();
    }
    /**
     * Month names come from DateFormats.getMonths.
     */
    private void setupDateWheels() {
        String[] monthArray = DateFormats.getMonths();
        monthPicker.setData(Arrays.asList(monthArray));

        int currentYear = this.calendar.get(Calendar.YEAR);
        int currentMonth = this.calendar.get(Calendar.MONTH);
        int currentDay = this.calendar.get(Calendar.DAY_OF_MONTH);

        // Years span twenty before to five after the calendar's year, so year Y gives Y-20 through
        // Y+5.
        yearPicker.setYearFrame(currentYear - 20, currentYear + 5);
        yearPicker.setSelectedYear(currentYear);
        monthPicker.setSelectedMonth(currentMonth +1);
        // The day wheel gets the year and month read back from the other two wheels before its day
        // is selected.
        dayPicker.setYearAndMonth(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth() + 1);
        dayPicker.setSelectedDay(currentDay);
    }
    /**
     * A month or year change re-sends year and month to the day wheel. A day change needs nothing.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        boolean update_day = false;

        switch (picker.getId()) {
            case R.id.wheel_month:
            case R.id.wheel_year:
                update_day = true;
                break;
        }

        if (update_day)
            dayPicker.setYearAndMonth(yearPicker.getCurrentYear(), monthPicker.getCurrentMonth() + 1);
    }

    // ______ Store
    private void showStorePopup(View anchor){
        // Skips while the store popup is showing.
        if(this.storePopup != null && this.storePopup.isShowing())
            return;
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View popup = inflater.inflate(R.layout.popup_listview_all, null);
        ListView storeList = popup.findViewById(R.id.popup_listview_all_listview);
        TextView title = popup.findViewById(R.id.popup_listview_all_title_text);
        title.setText(R.string.SelectStore);
        storeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // One row per merchant, in getAllMerchants order, so a row position is a merchant index.
        // Touching a row applies it at once.
        List<MerchantDetails> stores = talnorio.getInstance().getAppComponent().getMerchantData().getAllMerchants();
        ArrayList<String> storeNames = new ArrayList<>();
        for (MerchantDetails details: stores) {
            // get(0) requires every merchant to have at least one store, and the row shows that
            // first store's business name.
            storeNames.add(details.getStores().get(0).getBusinessName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_light_dropdown_item, storeNames);
        storeList.setAdapter(adapter);
        storeList.setItemChecked(this.merchantIndex, true);
        this.storePopup  = new PopupWindow(popup, 400, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.storePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.storePopup.setFocusable(false);
        this.storePopup.setTouchable(true);
        this.storePopup.setOutsideTouchable(true);
        this.storePopup.showAsDropDown(anchor, 0, 0);
        storeList.setOnItemClickListener((parent, view, position, id) -> onStoreSelected(parent, view, position, id));
    }
    /**
     * Checks the tapped row, then records the merchant both here and on the shared MerchantData
     * through setReportMerchantId.
     */
    private void onStoreSelected(AdapterView<?> parent, View view, int position, long id) {
        ((CheckedTextView) view).setChecked(true);
        this.merchantIndex = position;
        this.storePopup.dismiss();
        this.merchantId = talnorio.getInstance().getAppComponent().getMerchantData().getAllMerchants().get(this.merchantIndex).getMerchantId();
        talnorio.getInstance().getAppComponent().getMerchantData().setReportMerchantId(this.merchantId);
        // Closing a shift is offered only on today's Summary for the logged-in merchant, at Starter
        // tier or above and with BusinessShift permission, as in updateOptionVisibility.
        if (currentReportType == ReportType.Summary
                && merchantId.equals(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getMerchantId())
                && startDate.equals(DateFormats.formatDate(Calendar.getInstance().getTime()))
                && talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Starter)
                && talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.BusinessShift)) {
            timeImage.setVisibility(View.VISIBLE);
        } else {
            timeImage.setVisibility(View.GONE);
        }
        // The visible report refreshes with the same range once the merchant is recorded.
        ReportFragment reportFragment = getCurrentFragment();
        if (reportFragment != null) {
            reportFragment.refreshData(false);
        }
    }

    // ______ Close shift
    private void confirmCloseShift(View anchor){
        // The message carries the current time. Only the Close Shift button has a handler, and
        // Cancel just closes the alert.
        showAlertWithTwoButtons("",
                getString(R.string.SelectBusinessShift,
                        DateFormats.formatNowTime()),
                new DialogButton(getString(R.string.Cancel)),
                new DialogButton(getString(R.string.CloseShift),
                        this::onCloseShiftConfirmed));
    }

    private void onCloseShiftConfirmed(DialogInterface dialog, int which){
        closeShift();
    }

    private void closeShift() {
        // Asynchronous. The result arrives in shiftCloseCallback.
        ReportApi.closeShift(this.shiftCloseCallback);
    }

    /**
     * A successful HTTP response with an OK body shows a shift-closed alert whose OK button
     * refreshes the summary. A successful response with a failed body shows the body's own alert.
     * Any other HTTP status shows nothing. onFailure covers calls that got no response at all.
     */
    private final Callback<BaseResponse> shiftCloseCallback = new Callback<BaseResponse>() {

        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (response.isSuccessful()) {
                BaseResponse body = response.body();
                if (body.isResponseOK()) {
                    showAlertWithPositive(getString(R.string.ShiftClosed), "", new DialogButton(getString(R.string.OK), (dialog, which) -> onShiftClosedConfirmed(dialog, which)));
                } else {
                    body.showAlert();
                }
            }
        }
        // Reaches onShiftClosed on the enclosing activity.
        private void onShiftClosedConfirmed(DialogInterface dialog, int which){
            onShiftClosed();
        }
        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            showMessage(getString(R.string.ShiftClosedError));
        }
    };

    /**
     * Does nothing unless the summary report is visible. The logged size is read right after
     * refreshData returns.
     */
    private void onShiftClosed(){
        if (this.getCurrentFragment() == null || !(this.getCurrentFragment() instanceof ShiftSummaryFragment)) {
            return;
        }
        ShiftSummaryFragment summaryFragment = (ShiftSummaryFragment)this.getCurrentFragment();
        summaryFragment.refreshData(false);
        Logger.debug("finish closing shift, shifts size: " + summaryFragment.getShiftSummaries().size());
    }

    // ______ Print option
    private void showPrintPopup(View anchor){
        // Reports other than summary and cash drawer export at once without a popup. A null
        // fragment fails both instanceof tests and also ends here.
        ReportFragment currentFragment = getCurrentFragment();
        if (!(currentFragment instanceof ShiftSummaryFragment) && !(currentFragment instanceof CashDrawerReportFragment)) {
            if (currentFragment != null) { currentFragment.exportReport(); }
            return;
        }
        // Skips while the print popup is showing.
        if (this.printPopup != null) {
            if (this.printPopup.isShowing()) {
                return;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_listview_print, null);
        ListView popupListView = popupView.findViewById(R.id.popup_listview_print_listview);
        TextView textView = popupView.findViewById(R.id.popup_listview_print_title_text);
        textView.setText(getText(R.string.Print));
        TextView tvPrint = popupView.findViewById(R.id.popup_listview_print_button);
        tvPrint.setText(getText(R.string.Print));
        popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.SummaryOnly));
        options.add(getString(R.string.EntireReport));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_light_dropdown_item, options);
        popupListView.setAdapter(adapter);
        // Each opening starts on Summary Only.
        this.printOption = 0;
        popupListView.setItemChecked(0, true);
        this.printPopup = new PopupWindow(popupView, 400, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.printPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        this.printPopup.setFocusable(false);
        this.printPopup.setTouchable(true);
        this.printPopup.setOutsideTouchable(true);
        this.printPopup.showAsDropDown(anchor, 0, 0);
        popupListView.setOnItemClickListener((parent, view, position, id) -> onPrintOptionSelected(parent, view, position, id));
        // The Print button captures the fragment seen when the popup opened, and printReport reads
        // the current one again.
        tvPrint.setOnClickListener(v -> printReport(currentFragment, v));
    }
    /**
     * Records the option, and printing waits for the Print button.
     */
    private void onPrintOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        this.printOption = position;
        ((CheckedTextView)view).setChecked(true);
    }
    /**
     * The popup is dismissed first, even when no report is visible.
     */
    private void printReport(ReportFragment fragment, View view) {
        ReportFragment currentFragment = getCurrentFragment();
        printPopup.dismiss();
        if (currentFragment == null) {
            return;
        }
        if (currentFragment instanceof ShiftSummaryFragment) {
            ShiftSummaryFragment summaryFragment = (ShiftSummaryFragment)currentFragment;
            // printAll is true for position 1, Entire Report, and false for Summary Only.
            boolean printAll = printOption != 0;
            summaryFragment.printReceipt(printAll);
        } else if (fragment instanceof CashDrawerReportFragment) {
            CashDrawerReportFragment cashDrawerFragment = (CashDrawerReportFragment)currentFragment;
            boolean printAll = printOption != 0;
            cashDrawerFragment.printShifts(printAll);
        }
    }

    /**
     * Does nothing for any report other than the summary.
     */
    private void applyShiftToSummary(int shiftNumber) {
        ReportFragment fragment = getCurrentFragment();
        if (fragment instanceof ShiftSummaryFragment) {
            ((ShiftSummaryFragment) fragment).selectShift(shiftNumber);
        }
    }

    /**
     * For the summary report, a new day clears its shifts and employees. The shift returns to the
     * whole day, labels and employees are emptied, and employeesLoaded is reset so
     * showEmployeeSummaries rebuilds the list. User id "0" matches the All Employees entry. Every
     * report then receives the new range and refreshes.
     */
    private void resetReportFilters(){
        ReportFragment fragment = getCurrentFragment();
        if(fragment == null)
            return;
        if(fragment instanceof ShiftSummaryFragment){
            this.selectedShift = 0;
            ((ShiftSummaryFragment)fragment).selectShift(this.selectedShift);
            this.shiftLabels.clear();
            this.employeeIndex = 0;
            this.pendingEmployeeIndex = 0;
            this.employeesLoaded = false;
            fragment.setUserId("0");
            this.employees.clear();
            this.employeeText.setText(getString(R.string.AllEmployees));

        }
        fragment.setStartDate(this.startDate);
        fragment.setEndDate(this.endDate);
        fragment.refreshData(false);
        // The close-shift button depends on startDate being today, so visibility is recomputed for
        // Summary.
        if(currentReportType == ReportType.Summary){
            updateOptionVisibility();
        }
    }

    /**
     * Calendar months are zero-based, hence the increment, and month and day are zero-padded.
     * Month index 2, day 7 of year Y gives startDate 03/07/Y.
     */
    private void updateDateRange() {
        int startYear = this.calendar.get(Calendar.YEAR);
        int startMonth = this.calendar.get(Calendar.MONTH);
        startMonth++;
        int startDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.startDate = (startMonth < 10 ? "0" : "") + startMonth + "/" + (startDay < 10 ? "0" : "") + startDay + "/" + startYear;

        // The clone leaves calendar unchanged. Adding a day rolls over month and year, so the last
        // day of December of year Y gives endDate 01/01/Y+1.
        Calendar end = (Calendar) this.calendar.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        int endYear = end.get(Calendar.YEAR);
        int endMonth = end.get(Calendar.MONTH);
        endMonth++;
        int endDay = end.get(Calendar.DAY_OF_MONTH);
        this.endDate = (endMonth < 10 ? "0" : "") + endMonth + "/" + (endDay < 10 ? "0" : "") + endDay + "/" + endYear;
    }

    /**
     * Arguments are, in order, store selector, close-shift button and print button.
     */
    private void setPrintAndDateVisibility(boolean showStoreCredit, boolean showTime, boolean showPrint){
        storeCreditImage.setVisibility(showStoreCredit? View.VISIBLE: View.GONE);
        timeImage.setVisibility(showTime? View.VISIBLE: View.GONE);
        printImage.setVisibility(showPrint? View.VISIBLE: View.GONE);
    }
    /**
     * The cash drawer shift selector and its detail rows always share one visibility.
     */
    private void setSectionVisibility(boolean showAllEmployees, boolean showSummary, boolean showCashDrawer){
        allEmployeesLayout.setVisibility(showAllEmployees? View.VISIBLE: View.GONE);
        summaryShiftsLayout.setVisibility(showSummary? View.VISIBLE: View.GONE);
        cashDrawerShiftsLayout.setVisibility(showCashDrawer? View.VISIBLE: View.GONE);
        cashDrawerDetailsLayout.setVisibility(showCashDrawer? View.VISIBLE: View.GONE);
    }

    /**
     * Opens the cash drawer detail fragment in report_drawer_fragment_layout, passing true for
     * both showFragment flags where the main report passes false.
     */
    @Override
    public void showSectionDetail(ReportSectionData sectionData, CashDrawerShiftInfo shiftInfo, String startDate, String endDate) {
        CashDrawerDetailFragment drawerFragment = new CashDrawerDetailFragment();
        drawerFragment.setSection(sectionData);
        drawerFragment.setShift(shiftInfo);
        drawerFragment.setTransactionType(startDate);
        drawerFragment.setStartDate(endDate);
        drawerFragment.setTitle(getString(R.string.CashDrawer));
        showFragment(R.id.report_drawer_fragment_layout, drawerFragment, true, true);
    }

    /**
     * Returns the text currently shown in the employee selector.
     */
    @Override
    public String getDateRangeText() {
        return employeeText.getText().toString();
    }

    /**
     * Runs only once until resetReportFilters clears employeesLoaded. Without StoreAdminAccess the
     * list holds only the current employee. With it, All Employees with id 0 comes first, followed
     * by each summary entry's extra info in order.
     */
    @Override
    public void showEmployeeSummaries(ArrayList<EmployeeSummaryData> summaryData) {
        if (this.employeesLoaded) {
            return;
        }
        if(!talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.StoreAdminAccess)){
            EmployeeInfo employee = new EmployeeInfo(talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName(), talnorio.getInstance().getAppComponent().getCurrentEmployee().getId());
            this.employees.add(employee);
        }else{
            EmployeeInfo emp = new EmployeeInfo(getString(R.string.AllEmployees), 0L);
            this.employees.add(emp);
            for (EmployeeSummaryData data: summaryData) {
                EmployeeInfo extraInfo = data.getExtraInfo();
                this.employees.add(extraInfo);
            }
        }
        // The selector label shows entry 0, which exists in either branch.
        employeeText.setText(this.employees.get(0).getEmployeeName());
        this.employeesLoaded = true;
    }

    /**
     * selectedShift is taken from currentShift even on the early return. With at most one summary
     * the selector hides and shiftLabels keeps its old entries.
     */
    @Override
    public void showSummaries(ArrayList<ReportSummary> summaries, int currentShift) {
        this.selectedShift = currentShift;
        if (summaries.size() <= 1) {
            summaryShiftsLayout.setVisibility(View.GONE);
            return;
        }
        this.shiftLabels.clear();
        // Summary 0 is treated as the whole day, and each later summary i becomes shift i. Three
        // summaries give All Day, Shift 1 and Shift 2.
        this.shiftLabels.add(getString(R.string.AllDay));
        for (int i = 1; i < summaries.size(); i++) {
            ReportSummary reportSummary = summaries.get(i);
            String openTime = DateFormats.normalizeDateTime(reportSummary.getShiftInfo().getShiftOpenedTime());
            String closeTime = reportSummary.getShiftInfo().getShiftClosedTime();
            Date closeDate = DateFormats.parseDateTimeQuietly(closeTime);
            String formattedCloseTime = DateFormats.formatOrFallback(closeTime, closeDate);
            // Only the last shift whose close time parses to today shows the Now text in place of
            // its close time.
            if(DateFormats.isSameDay(closeDate, new Date()) && i == summaries.size()-1){
                formattedCloseTime = getString(R.string.Now);
            }
            // Label is the Shift word, the number, four spaces, then the open and close times
            // joined by a dash.
            shiftLabels.add(getString(R.string.Shift) + " " + i + "    " + openTime + " - " + formattedCloseTime);
        }

        summaryShiftsLayout.setVisibility(View.VISIBLE);
        summaryShiftsText.setText(getShiftLabel());
    }

    @Override
    public void setShifts(ArrayList<CashDrawerShiftInfo> shifts) {
        // A null or empty list hides both cash drawer sections and keeps the old labels and
        // details.
        if (shifts == null || shifts.size() < 1) {
            this.cashDrawerShiftsLayout.setVisibility(View.GONE);
            this.cashDrawerDetailsLayout.setVisibility(View.GONE);
            return;
        }

        this.cashDrawerShiftsLayout.setVisibility(View.VISIBLE);
        this.cashDrawerDetailsLayout.setVisibility(View.VISIBLE);
        this.cashDrawerShiftLabels.clear();
        this.cashDrawerDetails.clear();
        for (int i = 0; i < shifts.size(); i++) {
            CashDrawerShiftInfo shift = shifts.get(i);
            // Labels count from 1 while list positions count from 0.
            this.cashDrawerShiftLabels.add(getString(R.string.Shift) + " #" + (i + 1));

            ArrayList<String> shiftDetail = new ArrayList<>();
            // Text is the opened-by prefix, the user, a comma and the clock time from
            // TimeSheetReportItemData.convertClockTime.
            String open = getString(R.string.ShiftOpenedByText) + shift.getShiftOpenUser() + ", " + TimeSheetReportItemData.convertClockTime(shift.getShiftOpenedTime());
            String close;
            // The last shift without close data is still open
            if (i != (shifts.size() - 1) || (shift.getShiftClosedUser() != null && shift.getShiftClosedTime() != null)) {
                close = getString(R.string.ShiftClosedByText) + shift.getShiftClosedUser() + ", " + TimeSheetReportItemData.convertClockTime(shift.getShiftClosedTime());
            } else {
                close = getString(R.string.CurrentShift);
            }

            shiftDetail.add(open);
            shiftDetail.add(close);
            this.cashDrawerDetails.add(shiftDetail);
        }

        // Selects the last shift: three shifts give index 2. The header shows ShiftNumber
        // formatted with the count, 3, and the details of that last shift.
        this.selectedCashDrawerShift = this.cashDrawerShiftLabels.size() - 1;
        String totalShiftString = getString(R.string.ShiftNumber, this.cashDrawerShiftLabels.size());

        cashDrawerShiftText.setText(totalShiftString);
        ArrayList<String> shiftDetail = this.cashDrawerDetails.get(this.selectedCashDrawerShift);
        cashDrawerOpenText.setText(shiftDetail.get(0));
        cashDrawerCloseText.setText(shiftDetail.get(1));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the report type and the range, under the keys onCreate reads back. Employee,
        // shift, store and print choices are not kept.
        outState.putInt("reportOption", this.currentReportType.ordinal());
        outState.putString("startDate", this.startDate);
        outState.putString("endDate", this.endDate);
        super.onSaveInstanceState(outState);
    }
}

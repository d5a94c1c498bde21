/*
 * Drives a sectioned timesheet list in which each section switches between a read-only view and an
 * inline editor. After the done row is pressed, a section holds a column-label row, entry rows and
 * a Total row. The header's edit button rebuilds the section into editable type 2 rows plus a
 * blank new entry, an add-shift row and a done row. Tapping a clock time opens a wheel popup whose
 * Done button sends an add or edit request and then rewrites the row from the server's reply. All
 * view holders share the outer sections list and find their rows by adapter position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.report.TimeSheetReportItemData;
import com.talnorio.androidclient.model.report.TimeSheetReportSectionData;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetEntry;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelHourFormatPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelHourPicker;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelMinutePicker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Item view types: 0 column labels, 1 read-only entry, 2 editable entry, 3 add-shift button, 4
 * done button; each maps to its own layout in createItemViewHolder.
 */
public class TimeSheetReportAdapter extends SectioningAdapter implements ProcessCallback {
    private boolean editMode = false;
    /**
     * Returned from getListener for swipe actions; null until setAdapterCallback is called.
     */
    private SwipeActionCallback.ButtonClickListener adapterCallback;
    private TimeSheetEntryListener listener;

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType){
        return createHeaderViewHolder(parent, viewType);
    }
    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType){
        return createItemViewHolder(parent, viewType);
    }
    public void setListener(TimeSheetEntryListener listener) {
        this.listener = listener;
    }
    /**
     * Told about an entry only after the server accepts an add or edit and returns it; when no
     * listener is set the callbacks skip this step.
     */
    public interface TimeSheetEntryListener {
        void onEntryAdded(TimeSheetEntry entry);
        void onEntryEdited(TimeSheetEntry entry);
    }
    /**
     * One class serves every item type, and only types 2, 3 and 4 get click handling. The wheel
     * pickers, popup and calendar belong to the holder, so a recycled holder reuses them for
     * whatever row it shows next.
     */
    public class TimeSheetItemViewHolder extends ItemViewHolder implements View.OnClickListener, WheelPicker.OnItemSelectedListener {
        /**
         * Holds the time chosen in the popup; the stored text is built from its HOUR, MINUTE and
         * AM_PM fields.
         */
        private Calendar calendar;
        private PopupWindow popupWindow;
        private WheelHourPicker hourPicker;
        private WheelMinutePicker minutePicker;
        private WheelHourFormatPicker hourFormatPicker;
        protected TimeSheetReportItemData item;
        protected final View itemView;
        final int itemType;

        /**
         * Replaced on each Done press; the inner callbacks capture the section and itemStart of
         * the click that opened the popup, not the holder's current row.
         */
        private Callback<TimeSheetEntryResponse> editCallback;
        private Callback<TimeSheetEntryResponse> addCallback;

        TimeSheetItemViewHolder(View itemView, int itemType)
        {
            super(itemView);
            item = null;
            calendar = Calendar.getInstance();

            this.itemView = itemView;
            this.itemType = itemType;
            // textView1 is the clock-in field and textView2 the clock-out field; onTimeSelected
            // uses the id of the tapped view to decide which data column to write.
            if (itemType == 2) {
                TextView clockInView = itemView.findViewById(R.id.textView1);
                clockInView.setOnClickListener(this);
                TextView clockOutView = itemView.findViewById(R.id.textView2);
                clockOutView.setOnClickListener(this);
            } else if (itemType == 3) {
                TextView addShiftView = itemView.findViewById(R.id.timesheet_add_shift_button);
                addShiftView.setOnClickListener(this);
            } else if (itemType == 4) {
                TextView doneView = itemView.findViewById(R.id.timesheet_done_button);
                doneView.setOnClickListener(this);
            }
        }
        public void setItem(TimeSheetReportItemData item) {
            this.item = item;
        }

        /**
         * Joins the section date and a picker time string, e.g. the date plus " " plus "3:7 PM",
         * then parses it as a 12-hour date-time and reformats it for the API. If both parsers
         * fail, the current moment is used, so the request still carries a value.
         */
        private String combineDateAndTime(String dateString, String timeString)
        {
            String dateTimeStr = dateString + " " + timeString;
            Logger.debug("convert time: " + dateTimeStr);

            Date dateTime;
            try {
                dateTime = DateFormats.parseDateTimeAmPm(dateTimeStr);
            } catch (ParseException e) {
                Logger.warnThrowable(e);
                try {
                    dateTime = DateFormats.parseDateTimeAmPmCached(dateTimeStr);
                } catch (ParseException e1) {
                    dateTime = new Date();
                }
            }
            String result = DateFormats.formatDateTime(dateTime);

            return(result);
        }
        @Override
        public void onClick(View v) {
            // Resolved at click time: the section comes from the adapter position, and itemStart
            // is the row's index within that section, which onTimeSelected later uses to find the
            // row to update.
            int position = getAdapterPosition();
            int section = getSectionForAdapterPosition(position);
            TimeSheetReportSectionData sectionData = sections.get(section);
            int itemStart = getPositionOfItemInSection(section, position);
            // Clicks do nothing unless the section is in edit mode.
            if (!sectionData.isEditMode())
                return;
            if (itemType == 2) {
                // A second tap while this holder's popup is showing is ignored, so only one picker
                // is open per holder.
                if (popupWindow != null && popupWindow.isShowing())
                    return;
                // inflate the layout of the popup window
                Context context = v.getContext();
                LayoutInflater inflater =
                        LayoutInflater.from(context);
                View popupView = inflater.inflate(R.layout.timesheet_popup_date_wheel, null);

                TextView todayButton = popupView.findViewById(R.id.popup_date_wheel_today_button);
                TextView doneButton = popupView.findViewById(R.id.popup_date_wheel_done_button);

                hourPicker = popupView.findViewById(R.id.wheel_hour);
                hourPicker.setOnItemSelectedListener(this);
                minutePicker = popupView.findViewById(R.id.wheel_minute);
                minutePicker.setOnItemSelectedListener(this);
                hourFormatPicker = popupView.findViewById(R.id.wheel_hourFormat);
                hourFormatPicker.setOnItemSelectedListener(this);
                // The wheels start at the current time each time the popup opens.
                resetPickersToNow();


                // create the popup window
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                popupWindow = new PopupWindow(popupView, 400, height, true);
                // Outside touches are enabled below; on older platform versions a PopupWindow
                // needs a background drawable before such touches can dismiss it.
                BitmapDrawable backDrawable = new BitmapDrawable(context.getResources(), (Bitmap)null);

                popupWindow.setBackgroundDrawable(backDrawable);
                popupWindow.setFocusable(false);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);



                // Places the popup just right of the tapped time field, one field-height above the
                // row's top; gravity 0 means x and y are offsets from the top-left.
                int x = (int)(v.getX()+v.getWidth());
                int y = (int)(itemView.getY()-v.getHeight());
                popupWindow.showAtLocation(v, 0, x, y);
                todayButton.setOnClickListener(v1 -> onTodayClicked(v1));
                // The Done handler receives the tapped field v, not the button, so onTimeSelected
                // can tell clock-in from clock-out and write the text into that field.
                doneButton.setOnClickListener(v1 -> onTimeSelected(v, section, itemStart, v1));

            } else {
                if (itemType == 3) {
                    ArrayList<String> data = new ArrayList<>();
                    for (int i=0; i < 6; ++i)
                        data.add("");
                    // Inserts a blank editable row with id 0 before the last two rows (add-shift
                    // and done), so new shifts always appear above those buttons. Because the id
                    // is 0, the row's first save goes to the add request.
                    sectionData.getItems().add(sectionData.getItems().size()-2, new TimeSheetReportItemData(data, 2, sectionData.getUserId(), sectionData.getRoleId(), 0L));
                } else if (itemType == 4) {
                    ArrayList<TimeSheetReportItemData> items = sectionData.getItems();
                    ArrayList<TimeSheetReportItemData> entries = new ArrayList<>();

                    // Only rows between the column-label row at index 0 and the final add-shift
                    // and done rows are considered. Rows with an empty clock-in are dropped, such
                    // as a blank new entry that never got a time.
                    for (int i=0; i < items.size(); ++i) {
                        if ((i > 0) && (i < (items.size() - 2))) {
                            TimeSheetReportItemData item = items.get(i);
                            String clockIn = items.get(i).data.get(0);
                            if (!clockIn.equals("")) {
                                entries.add(item);
                            }
                        }
                    }
                    sectionData.removeAllItems();
                    // With no kept entries the section ends up with no rows at all, so the next
                    // edit click sees emptyEntries and removes nothing.
                    if (entries.size() > 0) {
                        sectionData.getItems().add(new TimeSheetReportItemData(0));
                        BigDecimal declaredTips = BigDecimal.ZERO;
                        BigDecimal totalTips = BigDecimal.ZERO;
                        BigDecimal totalSales = BigDecimal.ZERO;
                        int totalDuration = 0;
                        for (int i=0; i < entries.size(); ++i) {
                            TimeSheetReportItemData item = entries.get(i);
                            // Each kept row is copied as type 1, and its durationMins and tip and
                            // sales amounts feed the totals; e.g. shifts of 90 and 45 minutes give
                            // totalDuration 135.
                            TimeSheetReportItemData newItem = new TimeSheetReportItemData(item, 1);
                            sectionData.getItems().add(newItem);
                            totalDuration += newItem.durationMins;
                            declaredTips = declaredTips.add(newItem.declaredTips);
                            totalTips = totalTips.add(newItem.totalTips);
                            totalSales = totalSales.add(newItem.totalSales);
                        }
                        ArrayList<String> data = new ArrayList<>();
                        data.add("");
                        data.add("Total");
                        data.add(TimeSheetReportItemData.formatMins(totalDuration));
                        data.add(CurrencyFormatter.formatCurrency(declaredTips));
                        data.add(CurrencyFormatter.formatCurrency(totalTips));
                        data.add(CurrencyFormatter.formatCurrency(totalSales));
                        // The Total row is added last as a type 1 row with zero ids; the next edit
                        // click skips index 0 and drops this row with removeLastItem.
                        TimeSheetReportItemData newItem = new TimeSheetReportItemData(data, 1, 0L, 0L, 0L);
                        sectionData.getItems().add(newItem);
                    }
                    sectionData.setEditMode(false);
                }
                // Add-shift and done both change row counts, so every section is refreshed rather
                // than a single item.
                notifyAllSectionsDataSetChanged();
            }
        }

        private void onTodayClicked(View v) {
            calendar = Calendar.getInstance();
            syncPickersToCalendar();
        }

        /**
         * Builds the time from the three wheels, writes it into the tapped field and the row's
         * data, then sends both clock times combined with the section date. A nonzero row id marks
         * an existing entry and goes to editTimeSheetEntry; id 0 goes to addTimeSheetEntry. When
         * the server accepts the change, the listener is told and the row at itemStart is
         * rewritten from the returned entry.
         */
        private void onTimeSelected(View v, int section, int itemStart, View doneButton) {
            int hour = hourPicker.getCurrentHour();
            int minute = minutePicker.getCurrentMinute();
            int hourFormatIndex = hourFormatPicker.getCurrentHourFormat();
            // The hour wheel's value is stored one higher, e.g. a picker hour of 4 sets HOUR to 5;
            // AM_PM is set last from the format wheel's index.
            calendar.set(Calendar.HOUR, hour + 1);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.AM_PM, hourFormatIndex);

            setTimeText(v, section);
            TimeSheetReportItemData item = sections.get(section).getItems().get(itemStart);
            ArrayList<String> data = item.data;
            Long userId = item.userId;
            Long entryId = item.id;
            if (v.getId()== R.id.textView1) {
                data.set(0, formatPickerTime());
            }
            else if (v.getId() == R.id.textView2) {
                data.set(1, formatPickerTime());
            }
            // An empty clock time is sent as null rather than combined with the date, so an entry
            // can be saved with only a clock-in.
            String clockIn = data.get(0);
            String clockOut = data.get(1);
            String date = sections.get(section).getDate();

            String effectiveClockIn = null;
            if (!TextUtils.isEmpty(clockIn)) {
                effectiveClockIn = combineDateAndTime(date, clockIn);
            }
            String effectiveClockOut = null;
            if (!TextUtils.isEmpty(clockOut)) {
                effectiveClockOut = combineDateAndTime(date, clockOut);
            }


            popupWindow.dismiss();

            // entryId is a Long, so equals(0L) compares values; blank rows created by the editor
            // carry 0L.
            if (!entryId.equals(0L)) {

                editCallback = new Callback<TimeSheetEntryResponse>() {
                    @Override

                    public void onResponse(Call<TimeSheetEntryResponse> call, Response<TimeSheetEntryResponse> response) {
                        if (response.isSuccessful()) {
                            TimeSheetEntryResponse timeSheetEntryResponse = response.body();
                            // A non-OK reply shows its alert and leaves the row holding the
                            // locally entered text.
                            if (!timeSheetEntryResponse.isResponseOK()) {
                                timeSheetEntryResponse.showAlert();
                                return;
                            }
                            Logger.debug("edit timesheet entry success");
                            TimeSheetEntry entry = response.body().getTimeSheetInfo();
                            if (listener != null) {
                                listener.onEntryEdited(entry);
                            }
                            ThreadUtil.runInBackground(() -> updateItem(entry, section, itemStart));
                        }
                    }
                    // Replaces the row's cells with server values: formatted clock-in, clock-out
                    // and duration, then declared tips, tips and sales as currency. durationMins
                    // is parsed again from the server's hours so that the done row totals the
                    // confirmed value.
                    private void updateItem(TimeSheetEntry entry, int section, int itemStart) {
                        final String clockInTime = entry.getClockInTime();
                        final String clockOutTime = entry.getClockOutTime();
                        final String duration = entry.getHoursWorked();
                        final BigDecimal declaredTip = entry.getDeclaredTip();
                        final BigDecimal totalTip = entry.getTotalTip();
                        final BigDecimal totalSalesCost = entry.getTotalSalesCost();

                        // find TimeSheet entry and update data
                        TimeSheetReportItemData item = sections.get(section).getItems().get(itemStart);
                        item.durationMins = TimeSheetReportItemData.convertToMins(duration);
                        String[] data = new String[]{
                                TimeSheetReportItemData.convertClockTime(clockInTime),
                                TimeSheetReportItemData.convertClockTime(clockOutTime),
                                TimeSheetReportItemData.convertDuration(duration),
                                CurrencyFormatter.formatCurrency(declaredTip),
                                CurrencyFormatter.formatCurrency(totalTip),
                                CurrencyFormatter.formatCurrency(totalSalesCost)};
                        item.data = new ArrayList<String>(Arrays.asList(data));
                        item.id = entry.getId();
                        item.roleId = entry.getRoleId();
                        notifySectionDataSetChanged(section);
                    }
                    @Override
                    public void onFailure(Call<TimeSheetEntryResponse> call, Throwable t) {
                        Logger.debug(t.toString());
                        // A network failure posts a connection-problem dialog through EventBus;
                        // the row keeps its locally entered time.
                        EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.InternetConnectionProblem), talnorio.getInstance().getString(R.string.CheckInternetConnection)));
                    }
                };
                ReportApi.editTimeSheetEntry(effectiveClockIn, effectiveClockOut,
                        userId, entryId, item.roleId, editCallback);

            } else {
                // Mirrors the edit path; only the API call and the listener method differ.
                addCallback = new Callback<TimeSheetEntryResponse>() {
                    @Override
                    public void onResponse(Call<TimeSheetEntryResponse> call, Response<TimeSheetEntryResponse> response) {
                        if (response.isSuccessful()) {
                            TimeSheetEntryResponse timeSheetEntryResponse = response.body();
                            if (!timeSheetEntryResponse.isResponseOK()) {
                                timeSheetEntryResponse.showAlert();
                                return;
                            }
                            Logger.debug("add timesheet entry success");
                            TimeSheetEntry entry = response.body().getTimeSheetInfo();
                            if (listener != null) {
                                listener.onEntryAdded(entry);
                            }
                            ThreadUtil.runInBackground(() -> updateItem(entry, section, itemStart));
                        }

                    }
                    private void updateItem(TimeSheetEntry entry, int section, int itemStart) {
                        final String clockInTime = entry.getClockInTime();
                        final String clockOutTime = entry.getClockOutTime();
                        final String duration = entry.getHoursWorked();
                        final BigDecimal declaredTip = entry.getDeclaredTip();
                        final BigDecimal totalTip = entry.getTotalTip();
                        final BigDecimal totalSalesCost = entry.getTotalSalesCost();

                        // find TimeSheet entry and update data
                        TimeSheetReportItemData item = sections.get(section).getItems().get(itemStart);
                        item.durationMins = TimeSheetReportItemData.convertToMins(duration);
                        String[] data = new String[]{
                                TimeSheetReportItemData.convertClockTime(clockInTime),
                                TimeSheetReportItemData.convertClockTime(clockOutTime),
                                TimeSheetReportItemData.convertDuration(duration),
                                CurrencyFormatter.formatCurrency(declaredTip),
                                CurrencyFormatter.formatCurrency(totalTip),
                                CurrencyFormatter.formatCurrency(totalSalesCost)};
                        item.data = new ArrayList<String>(Arrays.asList(data));
                        // Storing the server id matters after an add: the row's next save takes
                        // the edit path instead of creating a second entry.
                        item.id = entry.getId();
                        item.roleId = entry.getRoleId();
                        notifySectionDataSetChanged(section);
                    }
                    @Override
                    public void onFailure(Call<TimeSheetEntryResponse> call, Throwable t) {
                        Logger.debug(t.toString());
                        EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.InternetConnectionProblem), talnorio.getInstance().getString(R.string.CheckInternetConnection)));
                    }
                };
                // No entry id is sent; the server's reply supplies one.
                ReportApi.addTimeSheetEntry(effectiveClockIn, effectiveClockOut, userId, item.roleId, addCallback);

            }

        }

        private void resetPickersToNow() {
            calendar = Calendar.getInstance();
            syncPickersToCalendar();
        }

        /**
         * Pushes the calendar's 12-hour HOUR (0 to 11), minute and AM/PM index into the three
         * wheels; called when the popup opens and when Today is pressed.
         */
        private void syncPickersToCalendar() {
            // Get time from calendar
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            int amPm = calendar.get(Calendar.AM_PM);

            hourPicker.setSelectedHour(hour);
            minutePicker.setSelectedMinute(minute);
            hourFormatPicker.setSelectedHourFormat(amPm);
        }
        /**
         * Writes the formatted picker time into the tapped field right away, before the server
         * replies.
         */
        private void setTimeText(View v, int section) {
            TextView textView = (TextView) v;
            textView.setText(formatPickerTime());
        }

        /**
         * Builds "h:m AM/PM" from the calendar without zero padding, e.g. HOUR 3, MINUTE 7 and PM
         * give "3:7 PM". Hour 0 takes a separate branch: with PM it yields "00:m AM", and with AM
         * it yields "12:m PM".
         */
        private String formatPickerTime() {
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            int amPm = calendar.get(Calendar.AM_PM);

            String amPmStr;
            if (hour != 0) {
                amPmStr = amPm == Calendar.PM ? "PM" : "AM";
                return hour + ":" + minute + " " + amPmStr;
            } else {
                if (amPm == Calendar.PM) {
                    return "00:" + minute + " AM";
                } else {
                    return "12:" + minute + " PM";
                }
            }
        }

        /**
         * Wheel changes are not acted on as they happen; the wheels' current values are read only
         * when Done is pressed.
         */
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            picker.getId();
        }
    }

    /**
     * Replaces the whole list and refreshes every section; the adapter keeps the caller's list
     * object and edits it in place during editing.
     */
    public void setSections(ArrayList<TimeSheetReportSectionData> sectionData) {
        sections = sectionData;
        notifyAllSectionsDataSetChanged();
    }
    public ArrayList<TimeSheetReportSectionData> getSections() {
        return sections;
    }
    /**
     * Shared by all view holders, which look up their rows in it by section and position.
     */
    private ArrayList<TimeSheetReportSectionData> sections = new ArrayList<>();

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }
    @Override
    public int getNumberOfItemsInSection(int section) {
        return sections.get(section).getItems().size();
    }
    @Override
    public boolean doesSectionHaveHeader(int section)
    {
        // Sections with an empty title get no header, and so no edit button through which to enter
        // edit mode.
        return !sections.get(section).getTitle().equals("");
    }
    @Override
    public int getSectionItemUserType(int section, int position)
    {
        // The row's type field picks the layout in createItemViewHolder and the click handling in
        // the holder.
        return sections.get(section).getItems().get(position).type;
    }

    public TimeSheetReportAdapter.TimeSheetHeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.timesheet_empoyee_header, parent, false);
        return new TimeSheetReportAdapter.TimeSheetHeaderViewHolder(v);
    }
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int section, int relativeposition) {
        TimeSheetReportSectionData sectionData = sections.get(section);
        TimeSheetReportAdapter.TimeSheetHeaderViewHolder headerHolder = (TimeSheetReportAdapter.TimeSheetHeaderViewHolder) holder;
        headerHolder.textView.setText(sectionData.getTitle());
        // INVISIBLE rather than GONE keeps the button's space, so titles line up whether or not a
        // section can be edited.
        if (sectionData.isEditable()) {
            headerHolder.editButton.setVisibility(View.VISIBLE);
        } else {
            headerHolder.editButton.setVisibility(View.INVISIBLE);
        }
    }
    public TimeSheetItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = null;
        switch (viewType) {
            case 0: {
                v = inflater.inflate(R.layout.timesheet_header, parent, false);
                break;
            }
            case 1: {
                v = inflater.inflate(R.layout.timesheet_entry_view_holder, parent, false);
                break;
            }
            case 2: {
                v = inflater.inflate(R.layout.timesheet_edit_entry_view_holder, parent, false);
                break;
            }
            case 3: {
                v = inflater.inflate(R.layout.timesheet_add_shift_view_holder, parent, false);
                break;
            }
            case 4: {
                v = inflater.inflate(R.layout.timesheet_done_view_holder, parent, false);
                break;
            }
        }

        return new TimeSheetReportAdapter.TimeSheetItemViewHolder(v, viewType);
    }
    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int section, int relativeitemposition,
                                   int absoluteposition) {
        // Each data string goes to textView1, textView2 and so on by index. The layout for the
        // row's type must contain a TextView with each of those ids, and a row with more than
        // seven strings makes getTextViewId throw.
        TimeSheetReportItemData item = sections.get(section).getItems().get(relativeitemposition);
        ArrayList<String> data = item.data;

        TimeSheetReportAdapter.TimeSheetItemViewHolder listItem = (TimeSheetReportAdapter.TimeSheetItemViewHolder) holder;
        for (int i=0; i < data.size(); ++i) {
            String str = data.get(i);
            int id = getTextViewId(i);
            TextView textView = listItem.itemView.findViewById(id);
            textView.setText(str);
        }
        listItem.setItem(item);
    }
    private int getTextViewId(int i) {
        int id;
        switch(i)
        {
            case 0:
                id = R.id.textView1;
                break;
            case 1:
                id = R.id.textView2;
                break;
            case 2:
                id = R.id.textView3;
                break;
            case 3:
                id = R.id.textView4;
                break;
            case 4:
                id = R.id.textView5;
                break;
            case 5:
                id = R.id.textView6;
                break;
            case 6:
                id = R.id.textView7;
                break;
            default:
                throw new AppException();
        }
        return id;
    }


    @Override
    public String getErrorMessage(int position) {
        // Returns the Delete label for every position.
        return talnorio.getInstance().getString(R.string.Delete);
    }
    @Override
    public SwipeActionCallback.ButtonClickListener getListener(){
        return adapterCallback;
    }
    /**
     * Neither sections nor rows can be moved between sections.
     */
    public boolean canMoveSection(int section){
        return false;
    }
    @Override
    public boolean isCompatible(int fromSection, int toSection){
        return false;
    }
    // True only for entry rows of the section containing the position, not its two leading rows or its last row
    @Override
    public boolean onEvent(int position, Object obj)
    {
        // The permission is checked only when a current employee exists; without one, the position
        // check alone decides.
        Employee currentEmployee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (currentEmployee != null && !(talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.EditTimesheet)))
            return(false);
        int section = 0;
        int start = 0;
        int end = 0;
        while(section < sections.size()) {
            // Each section spans its item count plus two more positions. E.g. a first section with
            // 5 items covers positions 0 to 6, start becomes 2, and only positions 3, 4 and 5
            // return true. A position past every section ends the loop with end equal to start, so
            // the result is false.
            end = sections.get(section).getItems().size() + 2 + start;
            if (position >= start && position < end)
                break;
            ++section;
            start = end;
        }
        start += 2;
        return(position > start && position < (end - 1));
    }

    @Override
    public void setBusy(boolean edit)
    {
        editMode = edit;
    }

    public void setAdapterCallback(SwipeActionCallback.ButtonClickListener adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    /**
     * Header for a titled section: shows the title and an edit image whose click turns the section
     * into the inline editor.
     */
    public class TimeSheetHeaderViewHolder extends HeaderViewHolder {
        final TextView textView;
        final ImageView editButton;

        TimeSheetHeaderViewHolder(View view) {
            super(view);
            this.textView =  view.findViewById(R.id.timesheet_empoyee_header_text_view);
            editButton =  view.findViewById(R.id.timesheet_edit_image);
            editButton.setOnClickListener(v -> onEditClicked(v));
        }

        /**
         * Rebuilds the section for editing: a column-label row, editable type 2 copies of the old
         * rows, a blank new entry with id 0 and placeholder amounts, then the add-shift and done
         * rows. A click on a section already in edit mode is ignored.
         */
        private void onEditClicked(View v) {
            int position = getAdapterPosition();
            int section = getSectionForAdapterPosition(position);
            TimeSheetReportSectionData sectionData = sections.get(section);
            if (sectionData.isEditMode())
                return;
            // change section to editable

            sectionData.setEditMode(true);
            ArrayList<TimeSheetReportItemData> items = sectionData.getItems();
            boolean emptyEntries = (items.size() == 0);
            sectionData.removeAllItems();
            String[] data = new String[]{
                    talnorio.getInstance().getString(R.string.Clock_In),
                    talnorio.getInstance().getString(R.string.Clock_Out),
                    talnorio.getInstance().getString(R.string.Time),
                    talnorio.getInstance().getString(R.string.DeclaredTips),
                    talnorio.getInstance().getString(R.string.Tips),
                    talnorio.getInstance().getString(R.string.TotalSales)};
            ArrayList<String> dataList = new ArrayList<String>(Arrays.asList(data));
            sectionData.getItems().add(new TimeSheetReportItemData(dataList, 0));
            for (int i=0; i < items.size(); ++i) {
                // Index 0 of the old rows, the view-mode label row, is skipped because the labels
                // above replace it.
                if (i > 0) {
                    TimeSheetReportItemData item = items.get(i);
                    TimeSheetReportItemData newItem = new TimeSheetReportItemData(item, 2);
                    sectionData.getItems().add(newItem);
                }
            }
            // When there were old rows, the last copy, which came from the view-mode Total row, is
            // removed; with no old rows there is nothing to drop.
            if (!emptyEntries)
                sectionData.removeLastItem();
            // add dummy item to set up empty values for a new entry
            String amountData = CurrencyFormatter.getCurrencySymbol() + "0.00";
            String[] newData = new String[]{"", "", "(0 hrs 0 min)", amountData,
                                                                             amountData, amountData};
            ArrayList<String> newDataArray = new ArrayList<>(Arrays.asList(newData));
            sectionData.getItems().add(new TimeSheetReportItemData(newDataArray, 2, sectionData.getUserId(), sectionData.getRoleId(), 0L));
            sectionData.getItems().add(new TimeSheetReportItemData(3));
            sectionData.getItems().add(new TimeSheetReportItemData(4));
            // Only this section's rows changed, so only it is refreshed.
            notifySectionDataSetChanged(section);
        }
    }
}

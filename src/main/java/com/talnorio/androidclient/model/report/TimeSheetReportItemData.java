/*
 * Builds one timesheet report row: a final type code, user, role and row ids, and a list of
 * display strings. The entry constructor turns the hours-worked "H:M" string into minutes, then
 * fills six cells in order: clock in, clock out, formatted duration, and declared tips, total tips
 * and total sales as currency. The static helpers turn date-time and duration strings into display
 * text, returning "" or 0 for null or empty input. The other constructors build rows with an
 * explicit type and optional ids.
 */
package com.talnorio.androidclient.model.report;

import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.CurrencyFormatter;
import unnamed.DateFormats;

public class TimeSheetReportItemData {

    public String  name = "";
    public Long    id = 0L;
    public final int type;
    public Long    userId = 0L;
    public Long    roleId = 0L;
    public ArrayList<String> data = new ArrayList<String>();
    public int durationMins = 0;
    public BigDecimal declaredTips = BigDecimal.ZERO;
    public BigDecimal totalTips = BigDecimal.ZERO;
    public BigDecimal totalSales = BigDecimal.ZERO;

    /**
     * Copies every field except name, which stays "". The data list is shared, not copied, so
     * editing one row's cells also changes the other's.
     */
    public TimeSheetReportItemData(TimeSheetReportItemData res, int type) {

        this.data = res.data;
        this.type = type;
        this.userId = res.userId;
        this.roleId = res.roleId;
        this.id = res.id;
        this.durationMins = res.durationMins;
        this.declaredTips = res.declaredTips;
        this.totalTips = res.totalTips;
        this.totalSales = res.totalSales;
    }

    public TimeSheetReportItemData(TimeSheetEntry entry) {

        String clockIn = entry.getClockInTime();
        String clockOut = entry.getClockOutTime();
        // durationMins must be set before data is built, because formatMins reads it; for example
        // "7:05" gives 425 and then "07 hrs 05 min".
        durationMins = convertToMins(entry.getHoursWorked());
        declaredTips = entry.getDeclaredTip();
        totalTips = entry.getTotalTip();
        totalSales = entry.getTotalSalesCost();

	data = new ArrayList<String>(
				Arrays.asList(convertClockTime(clockIn),
						convertClockTime(clockOut),
						formatMins(durationMins),
						CurrencyFormatter.formatCurrency(declaredTips),
						CurrencyFormatter.formatCurrency(totalTips),
						CurrencyFormatter.formatCurrency(totalSales)));

        // Rows built from an entry always get type 1, while the other constructors take the type
        // as an argument.
        type = 1;
        userId = entry.getUserId();
        roleId = entry.getRoleId();
        id = entry.getId();
    }

    public static String convertClockTime(String st) {

        // Null or empty input gives "" without parsing.
        if (null != st && st.length() > 0) {
            return DateFormats.formatTime(DateFormats.parseDateTimeQuietly(st));
        }
        return "";
    }

    public static String getDateString(String dateTimeString) {
        if (null != dateTimeString && dateTimeString.length() > 0) {
            return DateFormats.formatShortDate(DateFormats.parseDateTimeQuietly(dateTimeString));
        }
        return "";

    }

    public static String convertDuration(String duration) {
        String h = "";
        String m = "";
        if (null != duration && !duration.equals("")) {
            // Expects "H:M"; for example "7:05" gives "7 hrs 05 min", with the parts used as
            // written and not padded.
            h = duration.split(":")[0];
            m = duration.split(":")[1];
            return h + " hrs " + m + " min";

        } else {
            return "";
        }
    }

    public static int convertToMins(String duration) {
        int mins = 0;
        if (null != duration && !duration.equals("")) {
            String h;
            String m;
            // Only NumberFormatException is caught, so non-numeric parts give 0 but the input
            // still needs a ':'.
            try {
                h = duration.split(":")[0];
                m = duration.split(":")[1];
                mins = (Integer.valueOf(h))*60 + Integer.valueOf(m);
            }catch(NumberFormatException ne){
            }
        }
        return mins;
    }

    /**
     * Pads hours and minutes to two digits: 65 gives "01 hrs 05 min", and hours of 100 or more
     * print in full.
     */
    public static String formatMins(int mins){
        int hrs = mins / 60;
        int min = mins % 60;

        String h = hrs >= 10 ? (""+hrs) : ("0" + hrs);
        String m = min >= 10 ? (""+min) : ("0" + min);

        return h + " hrs " + m + " min";
    }

    public TimeSheetReportItemData(int type) {
        // Makes a row with empty cells and user, role and row ids of 0.
        this(new ArrayList<String>(), type);
    }

    public TimeSheetReportItemData(ArrayList<String> data, int type) {
        this(data, type, 0L, 0L, 0L);
    }

    public TimeSheetReportItemData(ArrayList<String> data, int type, Long userId, Long roleId, Long id) {
        this.data = data;
        this.type = type;
        this.userId = userId;
        this.roleId = roleId;
        this.id = id;
    }

}

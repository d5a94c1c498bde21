/*
 * Response model for the time sheet report, whose JSON nests a user summary list inside
 * "timeSheetReport". getSortedRoleData flattens each user's role rows into one list and skips
 * users that the app component marks as guests. It relabels each row with the user id and "name
 * (role)", then puts rows with entries before rows without. Rows are changed in place, so the call
 * alters objects held by this response.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetUser;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetUserRoleData;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collections;

public class TimeSheetReportResponse extends BaseResponse {

    @SerializedName("timeSheetReport")
    @Expose
    private TimeSheetReport timeSheetReport;

    /**
     * Requires the "timeSheetReport" object to have been present in the JSON, because the nested
     * report is read without a null check.
     */
    public ArrayList<TimeSheetUser> getTimeSheetUsers()
    {
        return this.timeSheetReport.getUserSummary();
    }

    // Role rows of non-guest users: those with entries first, then those without, each group sorted by user name.
    public ArrayList<TimeSheetUserRoleData> getSortedRoleData()
    {
        ArrayList<TimeSheetUserRoleData> nameSortedRoleData = new ArrayList<>();
        ArrayList<TimeSheetUserRoleData> nullRoleData = new ArrayList<>();

        ArrayList<TimeSheetUser> usersList = getTimeSheetUsers();

        ArrayList<TimeSheetUserRoleData> roleData = new ArrayList<>();
        for (TimeSheetUser user: usersList)
        {
            // A user whose id matches no known employee is kept; only a found employee flagged as
            // guest is skipped.
            Employee emp = talnorio.getInstance().getAppComponent().findEmployeeById(user.getUserId());

            if(emp != null && emp.isGuest())
                continue;

            for (TimeSheetUserRoleData roleDataRow:user.getUserRoleData())
            {
                // The label is rebuilt from the user's own name, so repeated calls give the same
                // result: a user "Pat" with role "Cook" always becomes "Pat (Cook)".
                roleDataRow.setUserId(user.getUserId());
                roleDataRow.setUserName(user.getUserName() + " (" + roleDataRow.getRoleName() + ")");
            }
            roleData.addAll(user.getUserRoleData());
        }

        for (TimeSheetUserRoleData data:roleData)
        {
            // A row with at least one entry goes to the first group, and a row with an empty
            // entries list goes to the second; a null entries list would throw here.
            if(data.getEntries().size() > 0)
            {
                nameSortedRoleData.add(data);
            }
            else
            {
                nullRoleData.add(data);
            }
        }

        // Both groups sort by the "name (role)" label with case-sensitive String.compareTo, so
        // uppercase names come before lowercase ones. The two comparators are identical.
        Collections.sort(nameSortedRoleData, (data, t1) -> compareUserNames(data, t1));

        Collections.sort(nullRoleData, (data2, t) -> compareUserNamesSecondary(data2, t));

        // Example: "B (Cook)" with entries, "A (Cook)" without entries and "A (Host)" with entries
        // come out as A (Host), B (Cook), A (Cook).
        ArrayList<TimeSheetUserRoleData> finalRoleData = new ArrayList<>();
        finalRoleData.addAll(nameSortedRoleData);
        finalRoleData.addAll(nullRoleData);

        return finalRoleData;
    }

    private static int compareUserNames(TimeSheetUserRoleData data, TimeSheetUserRoleData t1) {
        return data.getUserName().compareTo(t1.getUserName());
    }

    private static int compareUserNamesSecondary(TimeSheetUserRoleData data2, TimeSheetUserRoleData t) {
        return data2.getUserName().compareTo(t.getUserName());
    }

    class TimeSheetReport
    {
        @SerializedName("userSummary")
        @Expose
        private ArrayList<TimeSheetUser> userSummary;

        ArrayList<TimeSheetUser> getUserSummary() {
            return userSummary;
        }
    }
}

/*
 * Fragment that asks whether to print today's time sheet for one user and role. newInstance stores
 * the user and role ids as arguments, onCreate reads them back, and onAttach requires the host to
 * implement TimeSheetDismissListener. Choosing yes requests today's time sheet report, prints the
 * matching user's entries for the chosen role, and then clears loading and notifies the host.
 * Choosing no notifies the host at once. Every reply or failure of the request ends in
 * finishLoading.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetUser;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetUserRoleData;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeSheetPrintFragment extends BaseFragment {

    public interface TimeSheetDismissListener {
        void onDismissed();
    }

    // region Initialization
    private Long userId;
    private Long roleId;
    private TimeSheetDismissListener listener;

    public static TimeSheetPrintFragment newInstance(Long user, Long role) {
        TimeSheetPrintFragment f = new TimeSheetPrintFragment();

        Bundle args = new Bundle();
        // Both ids must be non-null, because putLong takes a primitive and unboxes them.
        args.putLong("user_id", user);
        args.putLong("role_id", role);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the ids stay null, and requestTimeSheet relies on userId having been
        // set here.
        if (bundle != null) {
            userId = bundle.getLong("user_id");
            roleId = bundle.getLong("role_id");
        }
    }

    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);

        // Throwing here stops a host without the listener interface; otherwise listener is set for
        // every later callback.
        if (!(context instanceof TimeSheetDismissListener)) {
            throw new IllegalArgumentException("Context must implement " + TimeSheetDismissListener.class.getSimpleName());
        }
        listener = (TimeSheetDismissListener) context;
    }

    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.print_time_sheet_fragment, null);

        TextViewButton yesBtn = v.findViewById(R.id.print_time_sheet_button_yes);
        TextViewButton noBtn = v.findViewById(R.id.print_time_sheet_button_no);

        yesBtn.setOnClickListener(this::onYesClicked);
        noBtn.setOnClickListener(this::onNoClicked);

        return v;
    }
    // endregion Initialization

    // region Callbacks
    private void onYesClicked(View view) {
        requestTimeSheet();  // Notifies the listener upon completion
    }

    private void onNoClicked(View view) {
        // Cancelling only notifies the host; no loading state was started, so none is cleared.
        notifyCancelled();
    }
    // endregion Callbacks

    // region View Handling
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    // endregion View Handling

    // region Logic
    private void requestTimeSheet() {
        // Date range from the start of today to 24 hours later.
        Calendar currentCalendar = new GregorianCalendar();
        // For example, at 15:40 the range runs from 00:00:00.000 today to 00:00:00.000 tomorrow.
        currentCalendar.setTime(new Date());

        // From the beginning of the day...
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);

        Date startDate = currentCalendar.getTime();

        // To 24 hours later
        currentCalendar.add(Calendar.HOUR, 24);
        // Adding HOUR 24 moves exactly 24 elapsed hours, so on a day with a clock change the end
        // is not the next midnight.
        Date endDate = currentCalendar.getTime();

        // Loading is cleared in dismissAndNotify, which every reply or failure reaches through
        // finishLoading.
        setLoading(true);

        ReportApi.getTimesheetReport(DateFormats.formatDate(startDate), DateFormats.formatDate(endDate), userId.toString(), true, new Callback<TimeSheetReportResponse>() {
            @Override
            public void onResponse(Call<TimeSheetReportResponse> call, Response<TimeSheetReportResponse> response) {
                if (response.isSuccessful()) {
                    TimeSheetReportResponse timeSheetReportResponse = response.body();

                    if (timeSheetReportResponse.isResponseOK()) {
                        for (TimeSheetUser timeSheetUser : timeSheetReportResponse.getTimeSheetUsers()) {
                            // Only the first user whose id equals userId is printed; if none
                            // matches, nothing prints and loading still ends.
                            if (timeSheetUser != null && timeSheetUser.getUserId().equals(userId)) {
                                printUserRoles(timeSheetUser);
                                break;
                            }
                        }

                        finishLoading();
                        return;
                    } else {
                        // A not-OK body shows its alert and then falls through to the shared
                        // finishLoading call below.
                        timeSheetReportResponse.showAlert();
                    }
                }

                finishLoading();
            }

            @Override
            public void onFailure(Call<TimeSheetReportResponse> call, Throwable t) {
                Logger.warn(t.getMessage());
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        // This is the single end point for all request paths; dismissAndNotify is passed to
        // ThreadUtil.runInBackground.
        ThreadUtil.runInBackground(this::dismissAndNotify);
    }

    private void dismissAndNotify() {
        setLoading(false);

        if (listener != null) {
            listener.onDismissed();
        }
    }

    private void notifyCancelled() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    private void printUserRoles(TimeSheetUser timeSheetUser) {
        ArrayList<TimeSheetUserRoleData> userRolesData = new ArrayList<>();

        // Only add the data of the selected role, and only if it has entries
        if (timeSheetUser.getUserRoleData().size() > 0) {
            for (TimeSheetUserRoleData userRoleData : timeSheetUser.getUserRoleData()) {
                // With a null roleId no role matches, so the printed list is empty.
                if (roleId != null && roleId.equals(userRoleData.getRoleId())) {
                    if (userRoleData.getEntries().size() > 0) {

                        // Kept entries are modified in place with the user id and a combined
                        // display name: user name "Staff1" and role "Host" give "Staff1(Host)".
                        userRoleData.setUserId(userId);
                        userRoleData.setUserName(timeSheetUser.getUserName() + "(" + userRoleData.getRoleName() + ")");
                        userRolesData.add(userRoleData);
                    }
                }
            }
        }

        // The printer is called even when no role qualified, with an empty list; requireContext
        // throws if the fragment is no longer attached.
        Context context = requireContext();
        ReceiptPrinter printer = ReceiptPrinter.createForDefaultPrinter(context);
        printer.printTimeSheet(context, userRolesData, DateFormats.formatNowLongDate());
    }
    // endregion Logic

}

/*
 * Stand-in for the calendar widget library that DayRangeFragment was written against (no registry
 * this project reaches serves it): a vertical list of months, each a header and a 6 x 7 grid of
 * days, filled by the binders the screen sets. Written for this project from its callers.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends RecyclerView {
    private static final int WEEKS = 6;
    private static final int DAYS = 7;

    /**
     * This stub always uses these two fixed layouts and ignores the view's XML attributes. The
     * library instead takes the day and month header layouts from the view's attributes or their
     * setters.
     */
    private int dayViewResource = R.layout.calendar_day_layout;
    private int monthHeaderResource = R.layout.calendar_month_header_layout;
    private DayBinder<?> dayBinder;
    private MonthHeaderFooterBinder<?> monthHeaderBinder;
    private final List<YearMonth> months = new ArrayList<>();
    private DayOfWeek firstDayOfWeek = DayOfWeek.SUNDAY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
    }

    /** Shows the months from startMonth to endMonth, each week starting on firstDayOfWeek. */
    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        months.clear();
        for (YearMonth month = startMonth; !month.isAfter(endMonth); month = month.plusMonths(1)) {
            months.add(month);
        }
        setAdapter(new MonthAdapter());
    }

    public void scrollToMonth(YearMonth month) {
        int index = months.indexOf(month);
        if (index >= 0) {
            scrollToPosition(index);
        }
    }

    /** Binds every shown day and header again. */
    public void notifyCalendarChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public DayBinder<?> getDayBinder() { return dayBinder; }

    public void setDayBinder(DayBinder<?> dayBinder) {
        this.dayBinder = dayBinder;
        notifyCalendarChanged();
    }

    public MonthHeaderFooterBinder<?> getMonthHeaderBinder() { return monthHeaderBinder; }

    public void setMonthHeaderBinder(MonthHeaderFooterBinder<?> monthHeaderBinder) {
        this.monthHeaderBinder = monthHeaderBinder;
        notifyCalendarChanged();
    }

    /** The 42 cells of a month's grid, starting on the first day of the week on or before the 1st. */
    static List<CalendarDay> daysOf(YearMonth month, DayOfWeek firstDayOfWeek) {
        // This stub always builds six full weeks, padding with days of the next month. With its
        // default settings, the library instead ends a month's grid at the row holding the month's
        // last day.
        LocalDate first = month.atDay(1);
        int offset = (first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + DAYS) % DAYS;
        LocalDate date = first.minusDays(offset);
        List<CalendarDay> days = new ArrayList<>(WEEKS * DAYS);
        for (int i = 0; i < WEEKS * DAYS; i++, date = date.plusDays(1)) {
            YearMonth of = YearMonth.from(date);
            DayOwner owner = of.equals(month) ? DayOwner.THIS_MONTH
                    : of.isBefore(month) ? DayOwner.PREVIOUS_MONTH : DayOwner.NEXT_MONTH;
            days.add(new CalendarDay(date, owner));
        }
        return days;
    }

    private static class MonthHolder extends RecyclerView.ViewHolder {
        final View header;
        final List<View> dayViews = new ArrayList<>();
        ViewHolderBase headerContainer;
        final List<ViewHolderBase> dayContainers = new ArrayList<>();

        MonthHolder(LinearLayout view, View header) {
            super(view);
            this.header = header;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {
        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            LinearLayout monthView = new LinearLayout(parent.getContext());
            monthView.setOrientation(LinearLayout.VERTICAL);
            monthView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View header = inflater.inflate(monthHeaderResource, monthView, false);
            monthView.addView(header);
            MonthHolder holder = new MonthHolder(monthView, header);
            for (int week = 0; week < WEEKS; week++) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int day = 0; day < DAYS; day++) {
                    View dayView = inflater.inflate(dayViewResource, row, false);
                    row.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    holder.dayViews.add(dayView);
                }
                monthView.addView(row);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            YearMonth month = months.get(position);
            if (monthHeaderBinder != null) {
                if (holder.headerContainer == null) {
                    holder.headerContainer = monthHeaderBinder.create(holder.header);
                }
                ((MonthHeaderFooterBinder) monthHeaderBinder).bind(holder.headerContainer, new CalendarMonth(month));
            }
            if (dayBinder != null) {
                if (holder.dayContainers.isEmpty()) {
                    for (View dayView : holder.dayViews) {
                        holder.dayContainers.add(dayBinder.create(dayView));
                    }
                }
                List<CalendarDay> days = daysOf(month, firstDayOfWeek);
                for (int i = 0; i < days.size(); i++) {
                    ((DayBinder) dayBinder).bind(holder.dayContainers.get(i), days.get(i));
                }
            }
        }

        @Override
        public int getItemCount() {
            return months.size();
        }
    }
}

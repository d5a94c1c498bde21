/*
 * Popup that lets the user pick which part of an order to send to the kitchen, either by menu
 * category or by course, and sends it when Print is tapped. The constructor builds the list for
 * the chosen mode with a select-all entry at index 0 and wires up a SelectableAdapter that shares
 * selectedItems. Print calls sendSelected and then dismisses. If the index-0 entry is picked,
 * sendItemsToKitchen is called with no category filter; otherwise the picked categories go in one
 * call, or each picked course in its own call. Cancel dismisses without sending.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder;

import java.util.ArrayList;

public class OrderSendSelectionPopup extends PopupWindow implements SelectableAdapter.SelectionListener {
    public enum SelectionMode {
        Category,
        Course
    }

    /**
     * Wraps a course number, and toString gives its label: below zero means all courses, zero
     * means unassigned, and a positive number is formatted, so course 2 is passed to
     * CourseNumberFormat as 2.
     */
    public class CourseItem {
        final Integer courseNo;

        public CourseItem(Integer courseNo) {
            this.courseNo = courseNo;
        }

        public Integer getCourseNo() {
            return this.courseNo;
        }

        @Override
        public String toString() {
            if (this.courseNo < 0) {
                return talnorio.getInstance().getString(R.string.AllCourses);
            } else if (this.courseNo == 0) {
                return talnorio.getInstance().getString(R.string.Unassigned);
            } else {
                return String.format(talnorio.getInstance().getString(R.string.CourseNumberFormat), this.courseNo);
            }
        }
    }

    private final SelectionMode mode;
    private final OrderDetails orderDetails;
    /**
     * This is the caller's list; in Category mode the constructor inserts the select-all entry at
     * index 0, so the caller sees the list grow by one.
     */
    private final ArrayList<MenuCategory> categories;

    private ArrayList<CourseItem> courseItems;

    /**
     * This list is handed to the SelectableAdapter as its selection list, and sendSelected reads
     * it when Print is tapped.
     */
    private final ArrayList<Object> selectedItems = new ArrayList<>();

    public OrderSendSelectionPopup(Context context, int width, SelectionMode mode,
                                   OrderDetails orderDetails, ArrayList<MenuCategory> categories) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mode = mode;
        this.orderDetails = orderDetails;
        this.categories = categories;

        this.setBackgroundDrawable(new PaintDrawable());
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.order_send_selection_popup, null);

        NavHeader navHeader = contentView.findViewById(R.id.order_send_selection_nav_header);
        navHeader.addLeftCancelButton((v) -> this.onCloseClicked(v));
        navHeader.addRightAction(NavHeader.ActionType.Text, R.string.Print,
                v -> this.onPrintClicked(context, v));

        RecyclerView recyclerView = contentView.findViewById(R.id.order_send_selection_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The height is the row count times the header cell height plus the nav header; for
        // example, 5 rows at 44 with a 56 header gives 276 pixels.
        int height = 0;
        switch (mode) {
            case Category:
                navHeader.setColorScheme(UiEnums.ThemeMode.Light);
                navHeader.setCenterTitleText(context.getString(R.string.SelectCategories));
                MenuCategory allCategory = new MenuCategory();
                allCategory.setCategoryId(-1L);
                allCategory.setCategoryType(context.getString(R.string.SelectAll));
                // The select-all entry uses category id -1 and goes at index 0, which
                // sendCategories relies on when it checks categories.get(0).
                categories.add(0, allCategory);
                SelectableAdapter categoryAdapter = new SelectableAdapter(
                        SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder.class,
                        categories, selectedItems,
                        1, categories.size(),
                        true, this);
                recyclerView.setAdapter(categoryAdapter);
                height = (int)(categoryAdapter.getItemCount() * context.getResources().getDimension(R.dimen.cell_header_height) +
                        context.getResources().getDimension(R.dimen.nav_header_height));
                break;
            case Course:
                navHeader.setCenterTitleText(context.getString(R.string.SelectCourse));
                // loadCourseItems must run before the adapter is built, since it creates
                // courseItems.
                loadCourseItems();
                SelectableAdapter courseAdapter = new SelectableAdapter(
                        SelectableStringViewHolder.getLayoutId(), SelectableStringViewHolder.class,
                        courseItems, selectedItems,
                        1, courseItems.size(),
                        true, this);
                recyclerView.setAdapter(courseAdapter);
                height = (int)(courseAdapter.getItemCount() * context.getResources().getDimension(R.dimen.cell_header_height) +
                        context.getResources().getDimension(R.dimen.nav_header_height));
                break;
        }

        // Math.min caps the popup height at 600, so long lists scroll inside the RecyclerView
        // instead of growing the popup.
        this.setHeight(Math.min(height, 600));
        this.setContentView(contentView);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onPrintClicked(Context context, View view) {
        sendSelected(context);
        dismiss();
    }

    private void loadCourseItems() {
        this.courseItems = new ArrayList<>();
        for (Integer course : this.orderDetails.getOrderItemGroups().getItemsCourseGroups()) {
            this.courseItems.add(new CourseItem(course));
        }
        // Course -1 is inserted at index 0 after the loop so that it heads the list; sendCourses
        // treats that entry as select-all.
        this.courseItems.add(0, new CourseItem(-1));
    }

    private void sendSelected(Context context) {
        // With nothing selected, Print only dismisses the popup.
        if (this.selectedItems.size() > 0) {
            switch (this.mode) {
                case Category:
                    sendCategories(context);
                    break;
                case Course:
                    sendCourses(context);
                    break;
            }
        }
    }

    private void sendCategories(Context context) {
        // If the select-all entry is picked, one call is made with no category list and any other
        // picks are ignored.
        if (this.selectedItems.contains(this.categories.get(0))) {
            talnorio.getInstance().getOrderManager().sendItemsToKitchen(context,
                    this.orderDetails, null, null, true, false);
        } else {
            final ArrayList<Long> categoryIds = new ArrayList<>();
            for (Object o : this.selectedItems) {
                if (o instanceof MenuCategory) {
                    MenuCategory category = (MenuCategory)o;
                    categoryIds.add(category.getCategoryId());
                    Logger.debug("send category: " + category.getCategoryType());
                }
            }
            if (categoryIds.size() > 0) {
                talnorio.getInstance().getOrderManager().sendItemsToKitchen(context,
                        this.orderDetails, categoryIds, null, true, false);
            }
        }
    }

    private void sendCourses(Context context) {
        if (this.selectedItems.contains(this.courseItems.get(0))) {
            talnorio.getInstance().getOrderManager().sendItemsToKitchen(context,
                    this.orderDetails, null, null, true, false);
        } else {
            // Each picked course is sent separately, so picking courses 1 and 3 makes two
            // sendCourseToKitchen calls, in selection-list order.
            for (Object o : this.selectedItems) {
                if (o instanceof CourseItem) {
                    CourseItem course = (CourseItem)o;
                    talnorio.getInstance().getOrderManager().sendCourseToKitchen(context,
                            this.orderDetails, course.getCourseNo());
                }
            }
        }
    }

    // region SelectionListener

    @Override
    public void onSelectionChanged(ArrayList selectedItems) {

    }

    /**
     * The SelectableAdapter callbacks do nothing here; the popup reads selectedItems only when
     * Print is tapped.
     */
    @Override
    public void onItemDeselected(Object o, int i) {

    }

    @Override
    public void optionSelected(Object o, int i) {

    }

    // endregion
}

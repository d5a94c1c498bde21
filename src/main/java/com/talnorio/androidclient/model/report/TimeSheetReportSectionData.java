package com.talnorio.androidclient.model.report;

import java.util.ArrayList;

/** The rows of one employee's role in the time sheet report, titled with the employee's name. */
public class TimeSheetReportSectionData {
    private final String title;
    private final Long userId;
    private final Long roleId;
    private final String date;
    private final boolean editable;
    private boolean editMode;
    private ArrayList<TimeSheetReportItemData> items = new ArrayList<>();

    public TimeSheetReportSectionData(String title, Long userId, Long roleId, String date, boolean editable) {
        this.title = title;
        this.userId = userId;
        this.roleId = roleId;
        this.date = date;
        this.editable = editable;
    }

    public String getTitle() {
        return title;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getRoleId() {
        return roleId;
    }

    /** Start date of the report, as the report was asked for. */
    public String getDate() {
        return date;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public ArrayList<TimeSheetReportItemData> getItems() {
        return items;
    }

    public void setItems(ArrayList<TimeSheetReportItemData> items) {
        this.items = items;
    }

    /** Starts a new list: the rows taken before stay as they were, for the caller to copy from. */
    public void removeAllItems() {
        items = new ArrayList<>();
    }

    public void removeLastItem() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
        }
    }
}

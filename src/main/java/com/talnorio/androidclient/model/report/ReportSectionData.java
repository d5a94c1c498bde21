/*
 * A titled group of report rows, created with an empty title and an empty list that rows are
 * appended to.
 */
package com.talnorio.androidclient.model.report;

import java.util.ArrayList;

//this is to config a section of the contents, may consist of a few items
public class ReportSectionData
{
    private String title;
    private ArrayList<ReportItemData> items ;
    public ReportSectionData()
    {
        title="";
        items=new ArrayList<ReportItemData>();
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    /**
     * Returns the live list, so changes made through it change this section.
     */
    public ArrayList<ReportItemData> getItems() {
        return items;
    }
    /**
     * An index outside the list makes ArrayList throw IndexOutOfBoundsException.
     */
    public ReportItemData getItem(int index)
    {
        return items.get(index);
    }
    public void setItems(ArrayList<ReportItemData> items) {
        this.items = items;
    }
    public void addItem(ReportItemData item)
    {
        items.add(item);
    }
    /**
     * Removes by position, shifting every later item down by one index.
     */
    public void removeItem(int index)
    {
        items.remove(index);
    }
}

/*
 * One row of report content: its cell strings, four style flags and a row name, with the flags and
 * column count packed into one type code that is equal for rows of the same shape.
 */
package com.talnorio.androidclient.model.report;

//to config an item of the contents section
public class ReportItemData
{
    private final String name;
    private String[] data;
    private final int column;
    private final int backgroundColor, editable, bold, border;
    private final int type;

    public ReportItemData(String[] data, int backgroundColor, int bold, int border, int editable, String name)
    {
        this.name=name;
        this.data=data;
        // data must be non-null; its length is fixed into column and type here.
        this.column = data.length;
        this.backgroundColor=backgroundColor;
        this.editable =editable;
        this.bold=bold;
        this.border=border;
        // With 3 columns, backgroundColor 1, bold 1, border 0 and editable 1 the code is
        // 96+8+4+0+1 = 109; setData later does not recompute column or type.
        type=(column<<5) + (backgroundColor<<3) + (bold<<2) + (border<<1) + editable;
    }

    public String[] getData() {
        return data;
    }
    public void setData(String[] data)
    {
        this.data=data;
    }
    public int getType() {
        return type;
    }

    public int getEditable() {
        return editable;
    }
    public String getName()
    {
        return name;
    }
}

/*
 * A report row that also carries the cash drawer transaction it was built from.
 */
package com.talnorio.androidclient.model.report;

import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;

public class CashDrawerReportItemData extends ReportItemData {
    /**
     * Package-private with no Gson annotation; null until setTransactionInfo is called.
     */
    CashDrawerTransactionInfo transactionInfo;

    /**
     * Arguments pass by position, so editable, alignment, fill, underline and option fill the
     * superclass slots backgroundColor, bold, border, editable and name.
     */
    public CashDrawerReportItemData(String[] strings, int editable, int alignment, int fill, int underline, String option) {
        super(strings,editable,alignment,fill,underline,option);
    }

    public CashDrawerTransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(CashDrawerTransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }
}

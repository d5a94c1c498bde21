/*
 * Search criteria holding only the inherited from and to dates, with nothing added.
 */
package unnamed;

import com.talnorio.androidclient.model.report.BaseSearchCriteria;

public class ReportSearchCriteria extends BaseSearchCriteria {
    public ReportSearchCriteria(String fromDate, String toDate) {
        super(fromDate, toDate);
    }
}

package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IncludedReports {

    @Expose
    @SerializedName("tagReport")
    private TagReport tagReport;
    @Expose
    @SerializedName("employeeReport")
    private EmployeeReport employeeReport;
    @Expose
    @SerializedName("categoryReport")
    private CategoryReport categoryReport;
    /**
     * serviceChargeReport leads to ServiceChargeReport, whose map holds ServiceChargeData entries
     * that can compute their own totals.
     */
    @Expose
    @SerializedName("serviceChargeReport")
    private ServiceChargeReport serviceChargeReport;

    /**
     * 
     * @return
     *     The tagReport
     */
    public TagReport getTagReport() {
        // Returns the same instance each time, so changes made through it show in this object.
        return tagReport;
    }

    /**
     * 
     * @param tagReport
     *     The tagReport
     */
    public void setTagReport(TagReport tagReport) {
        this.tagReport = tagReport;
    }

    /**
     * 
     * @return
     *     The employeeReport
     */
    public EmployeeReport getEmployeeReport() {
        return employeeReport;
    }

    /**
     * 
     * @param employeeReport
     *     The employeeReport
     */
    public void setEmployeeReport(EmployeeReport employeeReport) {
        this.employeeReport = employeeReport;
    }

    /**
     * 
     * @return
     *     The categoryReport
     */
    public CategoryReport getCategoryReport() {
        return categoryReport;
    }

    /**
     * 
     * @param categoryReport
     *     The categoryReport
     */
    public void setCategoryReport(CategoryReport categoryReport) {
        this.categoryReport = categoryReport;
    }

    /**
     * 
     * @return
     *     The serviceChargeReport
     */
    public ServiceChargeReport getServiceChargeReport() {
        return serviceChargeReport;
    }

    /**
     * 
     * @param serviceChargeReport
     *     The serviceChargeReport
     */
    public void setServiceChargeReport(ServiceChargeReport serviceChargeReport) {
        this.serviceChargeReport = serviceChargeReport;
    }

}

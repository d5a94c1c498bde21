/*
 * Builds one row of a labor cost report from a day string, a sale amount and a total estimated
 * wage. The four-argument constructor works out the wage-to-sales percentage and a display form of
 * the day. The two-argument constructor makes a bare accumulator whose sums grow through addEntry.
 * addEntry does not refresh the percentage, so calculateLaborCost must be called again after
 * adding entries.
 */
package com.talnorio.androidclient.model.report.laborcostreport;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.BigDecimalKt;

public class LaborCostEntry{

    private String calendarDay = "";
    private String formattedDay = "";
    private BigDecimal saleAmount;
    private BigDecimal totalEstimatedWage;
    private BigDecimal laborCostPercentage;
    private int granularity;

    public LaborCostEntry(String calendarDay, BigDecimal saleAmount, BigDecimal totalEstimatedWage, int granularity) {
        this.calendarDay = calendarDay;
        this.saleAmount = saleAmount;
        this.totalEstimatedWage = totalEstimatedWage;
        this.granularity = granularity;
        // The fields are assigned first because both calculations read them, and granularity must
        // be set before the day is formatted.
        calculateLaborCost();
        formattedDay = calculateFormattedDay(calendarDay);
    }

    /**
     * Leaves calendarDay and formattedDay empty, granularity 0 and laborCostPercentage null until
     * calculateLaborCost runs.
     */
    public LaborCostEntry(BigDecimal saleAmount, BigDecimal totalEstimatedWage) {
        this.saleAmount = saleAmount;
        this.totalEstimatedWage = totalEstimatedWage;
    }

    public String getCalendarDay() {
        return calendarDay;
    }

    public void setCalendarDay(String calendarDay) {
        this.calendarDay = calendarDay;
    }

    public String getFormattedDay() {
        return formattedDay;
    }

    public void setFormattedDay(String formattedDay) {
        this.formattedDay = formattedDay;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getTotalEstimatedWage() {
        return totalEstimatedWage;
    }

    public void setTotalEstimatedWage(BigDecimal totalEstimatedWage) {
        this.totalEstimatedWage = totalEstimatedWage;
    }

    public BigDecimal getLaborCostPercentage() {
        return laborCostPercentage;
    }

    public void setLaborCostPercentage(BigDecimal laborCostPercentage) {
        this.laborCostPercentage = laborCostPercentage;
    }

    /**
     * Reads the other entry's fields directly and throws NullPointerException if either side holds
     * a null sum.
     */
    public void addEntry(LaborCostEntry entry) {
        this.saleAmount = this.saleAmount.add(entry.saleAmount);
        this.totalEstimatedWage = this.totalEstimatedWage.add(entry.totalEstimatedWage);
    }

    /**
     * Calculate the labor cost percentage: the ratio of the total estimated wage
     * to the sale amount, expressed in percent.
     */
    public void calculateLaborCost(){
        BigDecimal laborCost = BigDecimal.ZERO;

        // When saleAmount is not positive, the ratio is set to 1, which shows as 100 percent. A
        // non-positive wage with positive sales keeps it at 0. For example, a wage of 250 and
        // sales of 1000 give 0.2500, rounded HALF_UP to four places.
        if (BigDecimalKt.isNotPositive(saleAmount)) //avoid division by zero
            laborCost = BigDecimal.ONE;
        else if (BigDecimalKt.isPositive(totalEstimatedWage))
            laborCost = totalEstimatedWage.divide(saleAmount, 4, RoundingMode.HALF_UP);

        // Shifting the decimal point two places gives percent, so 0.2500 becomes 25.00.
        laborCostPercentage = laborCost.scaleByPowerOfTen(2);
    }

    /**
     * Make the day string more readable in the following cases
     * time granularity is day (1)
     *      yyyy-MM-dd to MM/dd/yyyy
     * time granularity is hour (2)
     *      yyyy-MM-dd-H to H AM / H PM
     * @param calendarDay the raw day string
     * @return day string
     */
    public String calculateFormattedDay(String calendarDay){
        String day = calendarDay;
        if(granularity == 2){
            // Takes the fourth dash-separated piece as the hour. Fewer pieces throw
            // ArrayIndexOutOfBoundsException, and a non-numeric hour throws NumberFormatException.
            // For example, 13 becomes "1 PM".
            String hourString = calendarDay.split("-")[3];
            int hour = Integer.parseInt(hourString);
            if(hour == 0){
                day = "12 AM";
            }
            else if(hour > 0 && hour < 12){
                day = hour + " AM";
            }
            else if(hour == 12){
                day = "12 PM";
            }
            else{
                day = (hour - 12) + " PM";
            }
        }
        else if (granularity == 1){
            // Only the order changes: the pieces are rejoined with slashes, and any leading zeros
            // are kept.
            String [] dateArr = calendarDay.split("-");
            String month = dateArr[1];
            String d = dateArr[2];
            String y = dateArr[0];
            day = month + '/' + d + '/' + y;
        }
        return day;
    }

}

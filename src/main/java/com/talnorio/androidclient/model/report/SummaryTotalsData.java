package com.talnorio.androidclient.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

@SuppressWarnings("all")
public class SummaryTotalsData {
	@Expose
	@SerializedName("receipts")
	private Long	receipts;

	@Expose
	@SerializedName("totalCustomers")
	private Long	totalCustomers;

	@SerializedName("subTotal")
	@Expose
	private BigDecimal	subTotal;

	@Expose
	@SerializedName("tip")
	private BigDecimal	tip;

	@Expose
	@SerializedName("discount")
	private BigDecimal	discount;

	@Expose
	@SerializedName("discountIncludingTax")
	private BigDecimal	discountIncludingTax;

	/**
	 * The JSON key "refundsIncludingTax" differs from the field name. Renaming the field is safe,
	 * but changing the key breaks parsing.
	 */
	@Expose
	@SerializedName("refundsIncludingTax")
	private BigDecimal	refundAmountIncludingTax;

	@Expose
	@SerializedName("loyaltyIncludingTax")
	private BigDecimal	loyaltyIncludingTax;

	@Expose
	@SerializedName("refundAmount")
	private BigDecimal	refundAmount;

	@Expose
	@SerializedName("refundDiscountAmount")
	private BigDecimal	refundDiscountAmount;

	@Expose
	@SerializedName("tax")
	private BigDecimal	tax;

	@Expose
	@SerializedName("totalCollected")
	private BigDecimal	totalCollected;

	@Expose
	@SerializedName("netRevenue")
	private BigDecimal	netRevenue;

	@Expose
	@SerializedName("gratuity")
	private BigDecimal	gratuity;

	@Expose
	@SerializedName("employeeGratuity")
	private BigDecimal	employeeGratuity;

	@Expose
	@SerializedName("taxableRevenue")
	private BigDecimal	taxableRevenue;

	/**
	 * The key is spelled "noneTaxableRevenue" and must match the JSON exactly.
	 */
	@Expose
	@SerializedName("noneTaxableRevenue")
	private BigDecimal	noneTaxableRevenue;

	@Expose
	@SerializedName("profitability")
	private BigDecimal	profitability;

	@Expose
	@SerializedName("storeCreditGranted")
	private BigDecimal	storeCreditGranted;

	@Expose
	@SerializedName("netGiftCardsRevenue")
	private BigDecimal	netGiftCardsRevenue;

	@Expose
	@SerializedName("netGiftCardsSold")
	private Long		netGiftCardsSold;

	@Expose
	@SerializedName("storeCreditBalance")
	private BigDecimal	storeCreditBalance;

	@Expose
	@SerializedName("storeCreditReceipts")
	private Long		storeCreditReceipts;

	@Expose
	@SerializedName("refundTaxAmount")
	private BigDecimal	refundTaxAmount;

	@Expose
	@SerializedName("loyalty")
	private BigDecimal	loyalty;

	/**
	 * The JSON key is "roundingRevenue", but the field and its accessors use the name
	 * cashRoundingAmount.
	 */
	@Expose
	@SerializedName("roundingRevenue") // Cash Rounding
	private BigDecimal	cashRoundingAmount;

	@Expose
	@SerializedName("refundReceipts")
	private Long		refundReceipts;

	@Expose
	@SerializedName("grossRevenue")
	private BigDecimal	grossRevenue;

	@Expose
	@SerializedName("grossRevenueIncludingTax")
	private BigDecimal	grossRevenueIncludingTax;

	@Expose
	@SerializedName("reportedTax")
	private BigDecimal	reportedTax;

	@Expose
	@SerializedName("cost")
	private BigDecimal	cost;

	/**
	 * No field has an initializer, so any key missing from the JSON leaves its field null.
	 */
	public SummaryTotalsData() {
	}

	/**
	 * @return the cashRoundingAmount
	 */
	public BigDecimal getCashRoundingAmount() {
		return cashRoundingAmount;
	}

	/**
	 * @return the refundAmount
	 */
	public BigDecimal getRefundAmount() {
		// The getter returns the stored value with its sign flipped, so setRefundAmount(5)
		// followed by getRefundAmount() gives -5. A null field throws NullPointerException here.
		return refundAmount.negate();
	}

	/**
	 * @param refundAmount
	 *            the refundAmount to set
	 */
	public void setRefundAmount(BigDecimal refundAmount) {
		this.refundAmount = refundAmount;
	}

	/**
	 * @return the subTotal
	 */
	public BigDecimal getSubTotal() {
		return subTotal;
	}

	/**
	 * @param subTotal
	 *            the subTotal to set
	 */
	public void setSubTotal(BigDecimal subTotal) {
		this.subTotal = subTotal;
	}

	/**
	 * @return the totalCustomers
	 */
	public Long getTotalCustomers() {
		return totalCustomers;
	}

	/**
	 * @param totalCustomers
	 *            the totalCustomers to set
	 */
	public void setTotalCustomers(Long totalCustomers) {
		this.totalCustomers = totalCustomers;
	}

	/**
	 * @return the guests_per_receipt
	 */
	public BigDecimal guestPerReceipt() {
		// Both counts are unboxed, so either being null throws NullPointerException. The division
		// is on longs and drops the fraction: 7 customers over 3 receipts gives 2. Zero or
		// negative receipts give zero.
		return (receipts > 0) ? BigDecimal.valueOf(totalCustomers / receipts) : BigDecimal.ZERO;
	}

	/**
	 * @return the tax
	 */
	public BigDecimal getTax() {
		return tax;
	}

	/**
	 * @param tax
	 *            the tax to set
	 */
	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public Long getNetGiftCardsSold() {
		return netGiftCardsSold;
	}

	public void setNetGiftCardsSold(Long netGiftCardsSold) {
		this.netGiftCardsSold = netGiftCardsSold;
	}

	/**
	 * @return the refundTaxAmount
	 */
	public BigDecimal getRefundTaxAmount() {
		return refundTaxAmount;
	}

	/**
	 * @param refundTaxAmount
	 *            the refundTaxAmount to set
	 */
	public void setRefundTaxAmount(BigDecimal refundTaxAmount) {
		this.refundTaxAmount = refundTaxAmount;
	}

	/**
	 * @return the storeCreditBalance
	 */
	public BigDecimal getStoreCreditBalance() {
		// The sign is flipped on read but not on write. A null balance throws
		// NullPointerException.
		return storeCreditBalance.negate();
	}

	/**
	 * @param storeCreditBalance
	 *            the storeCreditBalance to set
	 */
	public void setStoreCreditBalance(BigDecimal storeCreditBalance) {
		this.storeCreditBalance = storeCreditBalance;
	}

	/**
	 * @return the taxableRevenue
	 */
	public BigDecimal getTaxableRevenue() {
		return taxableRevenue;
	}

	/**
	 * @param taxableRevenue
	 *            the taxableRevenue to set
	 */
	public void setTaxableRevenue(BigDecimal taxableRevenue) {
		this.taxableRevenue = taxableRevenue;
	}

	/**
	 * @return the refundDiscountAmount
	 */
	public BigDecimal getRefundDiscountAmount() {
		return refundDiscountAmount;
	}

	/**
	 * @param refundDiscountAmount
	 *            the refundDiscountAmount to set
	 */
	public void setRefundDiscountAmount(BigDecimal refundDiscountAmount) {
		this.refundDiscountAmount = refundDiscountAmount;
	}

	/**
	 * @return the totalCollected
	 */
	public BigDecimal getTotalCollected() {
		return totalCollected;
	}

	/**
	 * @param totalCollected
	 *            the totalCollected to set
	 */
	public void setTotalCollected(BigDecimal totalCollected) {
		this.totalCollected = totalCollected;
	}

	/**
	 * @return the discount
	 */
	public BigDecimal getDiscount() {
		// The sign is flipped on read, while getDiscountIncludingTax returns its value unchanged.
		// A null discount throws NullPointerException.
		return discount.negate();
	}

	/**
	 * @param discount
	 *            the discount to set
	 */
	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	/**
	 * @return the netGiftCardsRevenue
	 */
	public BigDecimal getNetGiftCardsRevenue() {
		return netGiftCardsRevenue;
	}

	/**
	 * @param netGiftCardsRevenue
	 *            the netGiftCardsRevenue to set
	 */
	public void setNetGiftCardsRevenue(BigDecimal netGiftCardsRevenue) {
		this.netGiftCardsRevenue = netGiftCardsRevenue;
	}

	/**
	 * @return the loyalty
	 */
	public BigDecimal getLoyalty() {
		// The sign is flipped on read, while getLoyaltyIncludingTax returns its value unchanged. A
		// null loyalty throws NullPointerException.
		return loyalty.negate();
	}

	/**
	 * @param loyalty
	 *            the loyalty to set
	 */
	public void setLoyalty(BigDecimal loyalty) {
		this.loyalty = loyalty;
	}

	/**
	 * @return the noneTaxableRevenue
	 */
	public BigDecimal getNoneTaxableRevenue() {
		return noneTaxableRevenue;
	}

	/**
	 * @param noneTaxableRevenue
	 *            the noneTaxableRevenue to set
	 */
	public void setNoneTaxableRevenue(BigDecimal noneTaxableRevenue) {
		this.noneTaxableRevenue = noneTaxableRevenue;
	}

	/**
	 * @return the receipts
	 */
	public Long getReceipts() {
		return receipts;
	}

	/**
	 * @param receipts
	 *            the receipts to set
	 */
	public void setReceipts(Long receipts) {
		this.receipts = receipts;
	}

	/**
	 * @return the gratuity
	 */
	public BigDecimal getGratuity() {
		return gratuity;
	}

	/**
	 * @param gratuity
	 *            the gratuity to set
	 */
	public void setGratuity(BigDecimal gratuity) {
		this.gratuity = gratuity;
	}

	/**
	 * @return the employeeGratuity
	 */
	public BigDecimal getEmployeeGratuity() {
		return employeeGratuity;
	}

	/**
	 * @param employeeGratuity
	 *            the employeeGratuity to set
	 */
	public void setEmployeeGratuity(BigDecimal employeeGratuity) {
		this.employeeGratuity = employeeGratuity;
	}

	/**
	 * @return the storeCreditGranted
	 */
	public BigDecimal getStoreCreditGranted() {
		return storeCreditGranted;
	}

	/**
	 * @param storeCreditGranted
	 *            the storeCreditGranted to set
	 */
	public void setStoreCreditGranted(BigDecimal storeCreditGranted) {
		this.storeCreditGranted = storeCreditGranted;
	}

	/**
	 * @return the refundReceipts
	 */
	public Long getRefundReceipts() {
		return refundReceipts;
	}

	/**
	 * @param refundReceipts
	 *            the refundReceipts to set
	 */
	public void setRefundReceipts(Long refundReceipts) {
		this.refundReceipts = refundReceipts;
	}

	/**
	 * @return the netRevenue
	 */
	public BigDecimal getNetRevenue() {
		return netRevenue;
	}

	/**
	 * @param netRevenue
	 *            the netRevenue to set
	 */
	public void setNetRevenue(BigDecimal netRevenue) {
		this.netRevenue = netRevenue;
	}

	/**
	 * @return the tip
	 */
	public BigDecimal getTip() {
		return tip;
	}

	/**
	 * @param tip
	 *            the tip to set
	 */
	public void setTip(BigDecimal tip) {
		this.tip = tip;
	}

	/**
	 * @return the cost
	 */
	public BigDecimal getCost() {
		return cost;
	}

	/**
	 * @param cost
	 *            the cost to set
	 */
	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	/**
	 * @param cashRoundingAmount
	 *            the cashRoundingAmount to set
	 */
	public void setCashRoundingAmount(BigDecimal cashRoundingAmount) {
		this.cashRoundingAmount = cashRoundingAmount;
	}

	/**
	 * @return the storeCreditReceipts
	 */
	public Long getStoreCreditReceipts() {
		return storeCreditReceipts;
	}

	/**
	 * @param storeCreditReceipts
	 *            the storeCreditReceipts to set
	 */
	public void setStoreCreditReceipts(Long storeCreditReceipts) {
		this.storeCreditReceipts = storeCreditReceipts;
	}

	/**
	 * @return the grossRevenue
	 */
	public BigDecimal getGrossRevenue() {
		return grossRevenue;
	}

	/**
	 * @param grossRevenue
	 *            the grossRevenue to set
	 */
	public void setGrossRevenue(BigDecimal grossRevenue) {
		this.grossRevenue = grossRevenue;
	}

	/**
	 * @return the reportedTax
	 */
	public BigDecimal getReportedTax() {
		return reportedTax;
	}

	/**
	 * @param reportedTax
	 *            the reportedTax to set
	 */
	public void setReportedTax(BigDecimal reportedTax) {
		this.reportedTax = reportedTax;
	}

	/**
	 * @return the profitability
	 */
	public BigDecimal getProfitability() {
		return profitability;
	}

	/**
	 * @param profitability
	 *            the profitability to set
	 */
	public void setProfitability(BigDecimal profitability) {
		this.profitability = profitability;
	}

	/**
	 * @return the grossRevenueIncludingTax
	 */
	public BigDecimal getGrossRevenueIncludingTax() {
		return grossRevenueIncludingTax;
	}

	/**
	 * @param grossRevenueIncludingTax
	 *            the grossRevenueIncludingTax to set
	 */
	public void setGrossRevenueIncludingTax(BigDecimal grossRevenueIncludingTax) {
		this.grossRevenueIncludingTax = grossRevenueIncludingTax;
	}

	/**
	 * @return the discountIncludingTax
	 */
	public BigDecimal getDiscountIncludingTax() {
		return discountIncludingTax;
	}

	/**
	 * @param discountIncludingTax
	 *            the discountIncludingTax to set
	 */
	public void setDiscountIncludingTax(BigDecimal discountIncludingTax) {
		this.discountIncludingTax = discountIncludingTax;
	}

	/**
	 * @return the loyaltyIncludingTax
	 */
	public BigDecimal getLoyaltyIncludingTax() {
		return loyaltyIncludingTax;
	}

	/**
	 * @param loyaltyIncludingTax
	 *            the loyaltyIncludingTax to set
	 */
	public void setLoyaltyIncludingTax(BigDecimal loyaltyIncludingTax) {
		this.loyaltyIncludingTax = loyaltyIncludingTax;
	}

	/**
	 * @return the refundAmountIncludingTax
	 */
	public BigDecimal getRefundAmountIncludingTax() {
		return refundAmountIncludingTax;
	}

	/**
	 * @param refundAmountIncludingTax
	 *            the refundAmountIncludingTax to set
	 */
	public void setRefundAmountIncludingTax(BigDecimal refundAmountIncludingTax) {
		this.refundAmountIncludingTax = refundAmountIncludingTax;
	}
}

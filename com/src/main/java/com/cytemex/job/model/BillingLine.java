/*
 * Holds the values of one SAP export billing line as a mutable bean, with a getter and a setter
 * for each field and no checks of its own. Every value except priority is text, so formats and
 * ranges are up to whoever fills it.
 */
package com.cytemex.job.model;

/**
 * One billing line of the SAP export, built by ExportSapModel.fillBillingLine from a rated
 * transaction and its catalogue row. The lines are sorted by priority, which stays null when no
 * catalogue row matches.
 */
public class BillingLine {

	private String lineId;
	/**
	 * Kept as text, so ordering by it is lexical unless a caller parses it.
	 */
	private String printOrder;
	private String lineType;
	private String lineGroup;
	private String unit;
	private String label;
	/**
	 * Integer rather than int so that it can hold null. A comparator that unboxes it must test for
	 * null first, because unboxing null throws NullPointerException.
	 */
	private Integer priority;
	private String termeFixeType;
	private String taxCode;
	/**
	 * The start and end dates are free text here, and nothing in this class enforces a format or
	 * checks that the start comes before the end.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Quantity, price and amount are text, so they must be parsed before any arithmetic. Compared
	 * as strings they order lexically: "10" sorts before "9".
	 */
	private String quantity;
	private String price;
	private String amountWithoutTax;
	private String accountingCode;
	private String notToAccount;

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getPrintOrder() {
		return printOrder;
	}

	public void setPrintOrder(String printOrder) {
		this.printOrder = printOrder;
	}

	public String getLineType() {
		return lineType;
	}

	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

	public String getLineGroup() {
		return lineGroup;
	}

	public void setLineGroup(String lineGroup) {
		this.lineGroup = lineGroup;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getTermeFixeType() {
		return termeFixeType;
	}

	public void setTermeFixeType(String termeFixeType) {
		this.termeFixeType = termeFixeType;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmountWithoutTax() {
		return amountWithoutTax;
	}

	public void setAmountWithoutTax(String amountWithoutTax) {
		this.amountWithoutTax = amountWithoutTax;
	}

	public String getAccountingCode() {
		return accountingCode;
	}

	public void setAccountingCode(String accountingCode) {
		this.accountingCode = accountingCode;
	}

	public String getNotToAccount() {
		return notToAccount;
	}

	public void setNotToAccount(String notToAccount) {
		this.notToAccount = notToAccount;
	}

}

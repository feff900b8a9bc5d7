/*
 * Holds the invoice header values of the SAP export as a mutable bean of text fields, with one
 * getter and setter each and no checks of its own.
 */
package com.cytemex.job.model;

/**
 * Invoice section of the SAP export, filled by ExportSapModel.fillInvoiceInfo. Dates are already
 * formatted as yyyyMMdd and amounts as text.
 */
public class InvoiceInfo {

	/**
	 * Each field starts null and stays null until its setter runs, so an unset value is null
	 * rather than empty text.
	 */
	private String reversalReason;
	/**
	 * Because yyyyMMdd is fixed width with the year first, comparing two such strings gives the
	 * same order as comparing the dates. A value in another format would break that order.
	 */
	private String invoiceStartDate;
	private String invoiceEndDate;
	private String emergencyPhone;
	private String nextMeterReading;
	private String nextInvoice;
	/**
	 * Stored as text, so it must be parsed before any sum or any comparison by value.
	 */
	private String realConsumption;
	private String information;
	private String invoiceType;
	private String multiCancelation;

	public String getReversalReason() {
		return reversalReason;
	}

	public void setReversalReason(String reversalReason) {
		this.reversalReason = reversalReason;
	}

	public String getInvoiceStartDate() {
		return invoiceStartDate;
	}

	public void setInvoiceStartDate(String invoiceStartDate) {
		this.invoiceStartDate = invoiceStartDate;
	}

	public String getInvoiceEndDate() {
		return invoiceEndDate;
	}

	public void setInvoiceEndDate(String invoiceEndDate) {
		this.invoiceEndDate = invoiceEndDate;
	}

	public String getEmergencyPhone() {
		return emergencyPhone;
	}

	public void setEmergencyPhone(String emergencyPhone) {
		this.emergencyPhone = emergencyPhone;
	}

	public String getNextMeterReading() {
		return nextMeterReading;
	}

	public void setNextMeterReading(String nextMeterReading) {
		this.nextMeterReading = nextMeterReading;
	}

	public String getNextInvoice() {
		return nextInvoice;
	}

	public void setNextInvoice(String nextInvoice) {
		this.nextInvoice = nextInvoice;
	}

	public String getRealConsumption() {
		return realConsumption;
	}

	public void setRealConsumption(String realConsumption) {
		this.realConsumption = realConsumption;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getMultiCancelation() {
		return multiCancelation;
	}

	public void setMultiCancelation(String multiCancelation) {
		this.multiCancelation = multiCancelation;
	}

}

/*
 * Holds one meter reading of the SAP export, for one time of use, as a mutable bean of text fields
 * with a getter and a setter each.
 */
package com.cytemex.job.model;

/**
 * One meter reading of the SAP export, filled by ExportSapModel.fillMeterReading. Dates are
 * yyyyMMdd strings, indexes and consumption are text.
 */
public class MeterReading {

	private String timeOfUse;
	/**
	 * Fixed-width yyyyMMdd strings sort in date order, so they can be compared as text.
	 */
	private String startDate;
	private String endDate;
	/**
	 * The indexes and the consumption are separate texts, and this class keeps no relation between
	 * them, so whoever fills it sets each one.
	 */
	private String startMeterMesure;
	private String endMeterMesure;
	private String consumption;
	private String type;
	/**
	 * Text rather than boolean, so whatever value is given is kept as it is.
	 */
	private String flagZero;

	public String getTimeOfUse() {
		return timeOfUse;
	}

	public void setTimeOfUse(String timeOfUse) {
		this.timeOfUse = timeOfUse;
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

	public String getStartMeterMesure() {
		return startMeterMesure;
	}

	public void setStartMeterMesure(String startMeterMesure) {
		this.startMeterMesure = startMeterMesure;
	}

	public String getEndMeterMesure() {
		return endMeterMesure;
	}

	public void setEndMeterMesure(String endMeterMesure) {
		this.endMeterMesure = endMeterMesure;
	}

	public String getConsumption() {
		return consumption;
	}

	public void setConsumption(String consumption) {
		this.consumption = consumption;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlagZero() {
		return flagZero;
	}

	public void setFlagZero(String flagZero) {
		this.flagZero = flagZero;
	}

}

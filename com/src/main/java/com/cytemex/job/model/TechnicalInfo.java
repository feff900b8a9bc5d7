/*
 * Holds the technical values of a delivery point for the SAP export as a mutable bean of text
 * fields, with a getter and a setter each and no checks.
 */
package com.cytemex.job.model;

/**
 * Technical section of the SAP export, filled by ExportSapModel.fillTechnicalInfo. Holds raw strings.
 */
public class TechnicalInfo {

	/**
	 * Fields start null and stay null until set, so a reader must treat null as not filled.
	 */
	private String segment;
	private String tariff;
	/**
	 * Stored as given; this class does not restrict the frequency, segment or tariff to known
	 * values.
	 */
	private String meterReadingFrequency;
	private String podProfile;
	private String cac;
	private String deviceNumber;
	private String deviceType;
	private String powerSupplyLevel;
	private String electricityOrigin;
	/**
	 * Power is text here, so it must be parsed before any arithmetic. As a string it compares
	 * lexically, e.g. "36" sorts after "120".
	 */
	private String power;

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public String getTariff() {
		return tariff;
	}

	public void setTariff(String tariff) {
		this.tariff = tariff;
	}

	public String getMeterReadingFrequency() {
		return meterReadingFrequency;
	}

	public void setMeterReadingFrequency(String meterReadingFrequency) {
		this.meterReadingFrequency = meterReadingFrequency;
	}

	public String getPodProfile() {
		return podProfile;
	}

	public void setPodProfile(String podProfile) {
		this.podProfile = podProfile;
	}

	public String getCac() {
		return cac;
	}

	public void setCac(String cac) {
		this.cac = cac;
	}

	public String getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getPowerSupplyLevel() {
		return powerSupplyLevel;
	}

	public void setPowerSupplyLevel(String powerSupplyLevel) {
		this.powerSupplyLevel = powerSupplyLevel;
	}

	public String getElectricityOrigin() {
		return electricityOrigin;
	}

	public void setElectricityOrigin(String electricityOrigin) {
		this.electricityOrigin = electricityOrigin;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

}

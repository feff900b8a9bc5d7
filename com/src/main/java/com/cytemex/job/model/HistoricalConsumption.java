/*
 * Holds one consumption figure with its start and end dates, all kept as strings. Each field
 * carries a check annotation that lists request types 01, 03 and 04. The two dates carry a length
 * of 8 and the consumption carries -1.
 */
package com.cytemex.job.model;

public class HistoricalConsumption {

	@CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03,TypeRequest.TYPE_04}, length = 8L)
	private String startDate;
	@CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03,TypeRequest.TYPE_04}, length = 8L)
	private String endDate;
	@CheckNullableByType(type = { TypeRequest.TYPE_01, TypeRequest.TYPE_03,TypeRequest.TYPE_04}, length = -1L)
	private String consumption;

	public HistoricalConsumption(String startDate, String endDate, String consumption) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
		this.consumption = consumption;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getConsumption() {
		return consumption;
	}

	public void setConsumption(String consumption) {
		this.consumption = consumption;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

}

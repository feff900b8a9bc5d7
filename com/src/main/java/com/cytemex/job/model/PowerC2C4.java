package com.cytemex.job.model;

/**
 * One time class of a non-C5 delivery point, filled by ExportSapModel.fillPowerC2C4: its contracted
 * power and the reached and overrun powers read from the meter readings, as text.
 */
public class PowerC2C4 {

	private String timeOfUse;
	private String contractedPower;
	private String reachedPower;
	private String overrunPower;
	private String avOverrunPower;

	public String getTimeOfUse() {
		return timeOfUse;
	}

	public void setTimeOfUse(String timeOfUse) {
		this.timeOfUse = timeOfUse;
	}

	public String getContractedPower() {
		return contractedPower;
	}

	public void setContractedPower(String contractedPower) {
		this.contractedPower = contractedPower;
	}

	public String getReachedPower() {
		return reachedPower;
	}

	public void setReachedPower(String reachedPower) {
		this.reachedPower = reachedPower;
	}

	public String getOverrunPower() {
		return overrunPower;
	}

	public void setOverrunPower(String overrunPower) {
		this.overrunPower = overrunPower;
	}

	public String getAvOverrunPower() {
		return avOverrunPower;
	}

	public void setAvOverrunPower(String avOverrunPower) {
		this.avOverrunPower = avOverrunPower;
	}

}

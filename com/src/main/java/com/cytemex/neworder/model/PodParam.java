package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Identifiers of a pod. Only the fields that the format checks read are mapped.
 */
public class PodParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String podNumber;
	private String podCodeInsee;

	/**
	 * True when podNumber is a PRM of exactly 14 digits. A null podNumber gives false.
	 */
	public Boolean checkPodNumber() {
		return this.podNumber != null && this.podNumber.matches("^\\d{14}$");
	}

	/**
	 * True when podCodeInsee is a 5-character INSEE code: 5 digits ("75102"), or 2A or 2B for Corsica
	 * then 3 digits ("2A004"). A null podCodeInsee gives false.
	 */
	public Boolean checkPodCodeInsee() {
		return this.podCodeInsee != null && this.podCodeInsee.matches("^(\\d{5}|2[AB]\\d{3})$");
	}
}

package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Delivery point of a user account. elec is what a caller passes to
 * NewOrderValidator.checkElecControls; it stays null when the key is absent.
 */
public class Pod implements Serializable {

	private static final long serialVersionUID = 1L;
	private PodParam podParam;
	private Elec elec;

	public PodParam getPodParam() {
		return podParam;
	}

	public Elec getElec() {
		return elec;
	}

}

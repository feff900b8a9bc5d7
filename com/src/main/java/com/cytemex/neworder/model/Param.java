package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Parameters of an option: the option mode and the two optional rectification modes.
 */
public class Param implements Serializable {

	private static final long serialVersionUID = 1L;
	private String option;
	private String capacityRectificationMode;
	private String ceeRectificationMode;

	public String getOption() {
		return option;
	}

	public String getCapacityRectificationMode() {
		return capacityRectificationMode;
	}

	public String getCeeRectificationMode() {
		return ceeRectificationMode;
	}

}

package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

/**
 * One element of the contract's price array.
 */
public class Price implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Line> lines;

	public List<Line> getLines() {
		return lines;
	}

}

package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

/**
 * One price line, holding its values.
 */
public class Line implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Value> values;

	public List<Value> getValues() {
		return values;
	}

}

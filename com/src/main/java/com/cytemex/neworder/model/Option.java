/*
 * Serializable pair of an option code and its Param object, set and read through plain accessors;
 * the no-argument constructor leaves both null.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Option  implements Serializable {

	
	private static final long serialVersionUID = 1L;
	public Option() {
		
	}
	private String codeOption;
	private Param params;
	public String getCodeOption() {
		return codeOption;
	}
	public void setCodeOption(String codeOption) {
		this.codeOption = codeOption;
	}
	public Param getParams() {
		return params;
	}
	public void setParams(Param params) {
		this.params = params;
	}
	

}

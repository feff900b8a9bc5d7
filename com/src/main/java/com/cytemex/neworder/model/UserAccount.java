package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * One element of the userAccount array. pod stays null when the key is absent.
 */
public class UserAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	private UserAccountParam userAccountParam;
	private Pod pod;

	public UserAccountParam getUserAccountParam() {
		return userAccountParam;
	}

	public Pod getPod() {
		return pod;
	}

}

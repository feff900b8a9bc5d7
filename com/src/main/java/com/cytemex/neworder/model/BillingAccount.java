/*
 * Its fields are private with no setters or constructor, so they can only be filled by reflection,
 * such as Gson mapping. userAccount is null when the key is absent.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

/**
 * One element of the billingAccount array.
 */
public class BillingAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	private BillingAccountParam billingAccountParam;
	private List<UserAccount> userAccount;

	public BillingAccountParam getBillingAccountParam() {
		return billingAccountParam;
	}

	public List<UserAccount> getUserAccount() {
		return userAccount;
	}

}

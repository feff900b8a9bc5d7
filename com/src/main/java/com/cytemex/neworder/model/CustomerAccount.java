package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

/**
 * One element of the customerAccount array. Payment details are checked on the JSON only and are
 * not mapped.
 */
public class CustomerAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	private CustomerAccountParam customerAccountParam;
	private List<BillingAccount> billingAccount;

	public CustomerAccountParam getCustomerAccountParam() {
		return customerAccountParam;
	}

	public List<BillingAccount> getBillingAccount() {
		return billingAccount;
	}

}

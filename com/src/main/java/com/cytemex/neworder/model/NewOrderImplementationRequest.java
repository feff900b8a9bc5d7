package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.List;

/**
 * Root of a new-order request, mapped by Gson from the JSON that checkRequiredField has checked.
 * Each field is named after its JSON key and stays null when the key is absent.
 */
public class NewOrderImplementationRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String codeSeller;
	private String codeContract;
	private Customer customer;
	private List<CustomerAccount> customerAccount;
	private Contract contract;

	public String getCodeSeller() {
		return codeSeller;
	}

	public String getCodeContract() {
		return codeContract;
	}

	public Customer getCustomer() {
		return customer;
	}

	public List<CustomerAccount> getCustomerAccount() {
		return customerAccount;
	}

	public Contract getContract() {
		return contract;
	}

}

/*
 * Same shape as BillingAccountParam, for the payer: read-only once mapped, with company, address
 * and interlocutor each null when missing.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Alternative payer details of a customer account.
 */
public class CustomerAccountParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private Company company;
	private Address address;
	private Interlocutor interlocutor;

	public Company getCompany() {
		return company;
	}

	public Address getAddress() {
		return address;
	}

	public Interlocutor getInterlocutor() {
		return interlocutor;
	}

}

package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Customer block of the request. Contacts are checked on the JSON only and are not mapped.
 */
public class Customer implements Serializable {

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

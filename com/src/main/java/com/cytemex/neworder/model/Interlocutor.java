package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Contact person. Only the fields that the format checks read are mapped.
 */
public class Interlocutor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;
	private String phone;

	/**
	 * True when phone is a French number written without spaces: 0 then 9 digits ("0612345678") or
	 * +33 then 9 digits ("+33612345678"). A null phone gives false.
	 */
	public Boolean checkPhoneNumber() {
		return this.phone != null && this.phone.matches("^(0|\\+33)\\d{9}$");
	}

	/**
	 * True when firstName and lastName are both made only of letters (accents included), spaces,
	 * hyphens and apostrophes, straight or typographic, e.g. "Jean-Luc" and "D'Arcy". Digits fail,
	 * and so does a null value.
	 */
	public Boolean checkFirstAndLastName() {
		return this.firstName != null && this.firstName.matches("^[\\p{L} '\u2019-]+$")
				&& this.lastName != null && this.lastName.matches("^[\\p{L} '\u2019-]+$");
	}
}

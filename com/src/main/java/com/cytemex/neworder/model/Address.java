package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * Postal address. Only the fields that the format checks read are mapped.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;
	private String zipCode;
	private String city;
	private String country;

	/**
	 * True when zipCode is a French zip code of exactly 5 digits, e.g. "75002". A null zipCode
	 * gives false.
	 */
	public Boolean checkZipCodeFormat() {
		return this.zipCode != null && this.zipCode.matches("^\\d{5}$");
	}

	/**
	 * True when country and city are both made only of letters (accents included), spaces, hyphens
	 * and apostrophes, straight or typographic, e.g. "L'Haÿ-les-Roses". Digits fail, and so does a
	 * null value.
	 */
	public Boolean checkCountryAndCityFormat() {
		return this.country != null && this.country.matches("^[\\p{L} '\u2019-]+$")
				&& this.city != null && this.city.matches("^[\\p{L} '\u2019-]+$");
	}
}

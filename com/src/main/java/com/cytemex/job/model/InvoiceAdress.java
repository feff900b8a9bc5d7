/*
 * Holds the billing address lines of the SAP export as a mutable bean of text fields, with a
 * getter and a setter for each and no validation.
 */
package com.cytemex.job.model;

/**
 * Billing address section of the SAP export, filled by ExportSapModel.fillInvoiceAdress. Holds raw strings.
 */
public class InvoiceAdress {

	private String adressName;
	private String adressStreet;
	/**
	 * The three street fields are set and read independently, and nothing here joins or orders
	 * them.
	 */
	private String adressStreet1;
	private String adressStreet3;
	/**
	 * Stored as text, so a zip code with a leading zero such as "01000" keeps all five characters,
	 * where a number would shrink to 1000.
	 */
	private String adressZipCode;
	private String city;
	private String country;

	public String getAdressName() {
		return adressName;
	}

	public void setAdressName(String adressName) {
		this.adressName = adressName;
	}

	public String getAdressStreet() {
		return adressStreet;
	}

	public void setAdressStreet(String adressStreet) {
		this.adressStreet = adressStreet;
	}

	public String getAdressStreet1() {
		return adressStreet1;
	}

	public void setAdressStreet1(String adressStreet1) {
		this.adressStreet1 = adressStreet1;
	}

	public String getAdressStreet3() {
		return adressStreet3;
	}

	public void setAdressStreet3(String adressStreet3) {
		this.adressStreet3 = adressStreet3;
	}

	public String getAdressZipCode() {
		return adressZipCode;
	}

	public void setAdressZipCode(String adressZipCode) {
		this.adressZipCode = adressZipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}

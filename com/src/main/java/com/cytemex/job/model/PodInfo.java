/*
 * Holds the identity and address of a delivery point for the SAP export as a mutable bean of text
 * fields, with one getter and setter each and no validation.
 */
package com.cytemex.job.model;

/**
 * Delivery point section of the SAP export, filled by ExportSapModel.fillPod. Holds raw strings.
 */
public class PodInfo {

	/**
	 * The identifier is stored as text, so a long digit string keeps every digit and any leading
	 * zero.
	 */
	private String pod;
	private String podName;
	private String adressStreet;
	private String adressStreet2;
	private String adressStreet3;
	/**
	 * The street number has its own field, separate from the three street lines, and as text it
	 * can hold values that are not plain digits.
	 */
	private String adressNumber;
	/**
	 * Text keeps leading zeros, e.g. "06000" stays five characters.
	 */
	private String adressZipCode;
	private String city;
	private String country;
	private String codeNaf;

	public String getPod() {
		return pod;
	}

	public void setPod(String pod) {
		this.pod = pod;
	}

	public String getPodName() {
		return podName;
	}

	public void setPodName(String podName) {
		this.podName = podName;
	}

	public String getAdressStreet() {
		return adressStreet;
	}

	public void setAdressStreet(String adressStreet) {
		this.adressStreet = adressStreet;
	}

	public String getAdressStreet2() {
		return adressStreet2;
	}

	public void setAdressStreet2(String adressStreet2) {
		this.adressStreet2 = adressStreet2;
	}

	public String getAdressStreet3() {
		return adressStreet3;
	}

	public void setAdressStreet3(String adressStreet3) {
		this.adressStreet3 = adressStreet3;
	}

	public String getAdressNumber() {
		return adressNumber;
	}

	public void setAdressNumber(String adressNumber) {
		this.adressNumber = adressNumber;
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

	public String getCodeNaf() {
		return codeNaf;
	}

	public void setCodeNaf(String codeNaf) {
		this.codeNaf = codeNaf;
	}

}

/*
 * Serializable bean that holds a company's identity and classification as plain strings, each read
 * and written through its own getter and setter, plus one check on the name. All fields start null
 * and keep whatever a caller sets, because no setter validates or links them. checkCompanyName is
 * the only rule the class applies, and it runs only when a caller invokes it.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Company implements Serializable {


	private static final long serialVersionUID = 1L;
	private String legalStatus;
	private String companyName;
	private String siretNo;
	private String vatNo;
	private String nafCode;
	private String clientSegment;
	private String customerClass;
	private String sector;
	private String category;
	private String siteName;
	private String legalStatusName;
	private String activitySector;
	public String getActivitySector() {
		return activitySector;
	}

	public void setActivitySector(String activitySector) {
		this.activitySector = activitySector;
	}

	public String getLegalStatusName() {
		return legalStatusName;
	}

	public void setLegalStatusName(String legalStatusName) {
		this.legalStatusName = legalStatusName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getLegalStatus() {
		return legalStatus;
	}

	public void setLegalStatus(String legalStatus) {
		this.legalStatus = legalStatus;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getSiretNo() {
		return siretNo;
	}

	public void setSiretNo(String siretNo) {
		this.siretNo = siretNo;
	}

	public String getVatNo() {
		return vatNo;
	}

	public void setVatNo(String vatNo) {
		this.vatNo = vatNo;
	}

	public String getNafCode() {
		return nafCode;
	}

	public void setNafCode(String nafCode) {
		this.nafCode = nafCode;
	}

	public String getClientSegment() {
		return clientSegment;
	}

	public void setClientSegment(String clientSegment) {
		this.clientSegment = clientSegment;
	}

	public String getCustomerClass() {
		return customerClass;
	}

	public void setCustomerClass(String customerClass) {
		this.customerClass = customerClass;
	}

	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * Counts only non-whitespace characters: the pattern accepts 2 to 255 of them and allows
	 * whitespace anywhere. So " a b " passes, while "a", an all-blank name and 256 letters fail. A
	 * null name throws NullPointerException from matches instead of returning false.
	 */
	public Boolean checkCompanyName() {
		if (!this.companyName.matches("^\\s*(?:\\S\\s*){2,255}$")) {
			return false;
		}
		return true;
	}

}

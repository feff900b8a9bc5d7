/*
 * Serializable price record. It holds originGo, technologyGo, a validity window, timeOfUse,
 * optionTarifaire, a psMin/psMax pair and fta that qualify priceWithoutTax, with unite as its
 * unit. Every accessor stores or returns the reference it is given. No method checks one field
 * against another, so any combination, including all null, is accepted.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Value implements Serializable {
	
	
	private static final long serialVersionUID = 1L;
	private String originGo;
	private String technologyGo;
	/**
	 * Date is mutable and the getters return the stored reference itself, so changing a returned
	 * date also changes this record. Nothing keeps the start before the end.
	 */
	private Date validityStartDate;
	private Date validityEndDate;
	private String timeOfUse;
	private String optionTarifaire;
	/**
	 * Boxed Integers stay null until set, so comparisons must handle null. Nothing keeps psMin at
	 * or below psMax.
	 */
	private Integer psMin;
	private Integer psMax;
	private String fta;
	/**
	 * BigDecimal keeps the price's exact scale, for example 12.50 stays distinct in scale from
	 * 12.5.
	 */
	private BigDecimal priceWithoutTax;
	private String unite;
	
	public String getOriginGo() {
		return originGo;
	}
	public void setOriginGo(String originGo) {
		this.originGo = originGo;
	}
	public String getTechnologyGo() {
		return technologyGo;
	}
	public void setTechnologyGo(String technologyGo) {
		this.technologyGo = technologyGo;
	}
	public Date getValidityStartDate() {
		return validityStartDate;
	}
	public void setValidityStartDate(Date validityStartDate) {
		this.validityStartDate = validityStartDate;
	}
	public Date getValidityEndDate() {
		return validityEndDate;
	}
	public void setValidityEndDate(Date validityEndDate) {
		this.validityEndDate = validityEndDate;
	}
	public String getTimeOfUse() {
		return timeOfUse;
	}
	public void setTimeOfUse(String timeOfUse) {
		this.timeOfUse = timeOfUse;
	}
	public String getOptionTarifaire() {
		return optionTarifaire;
	}
	public void setOptionTarifaire(String optionTarifaire) {
		this.optionTarifaire = optionTarifaire;
	}
	public Integer getPsMin() {
		return psMin;
	}
	public void setPsMin(Integer psMin) {
		this.psMin = psMin;
	}
	public Integer getPsMax() {
		return psMax;
	}
	public void setPsMax(Integer psMax) {
		this.psMax = psMax;
	}
	public String getFta() {
		return fta;
	}
	public void setFta(String fta) {
		this.fta = fta;
	}
	public BigDecimal getPriceWithoutTax() {
		return priceWithoutTax;
	}
	public void setPriceWithoutTax(BigDecimal priceWithoutTax) {
		this.priceWithoutTax = priceWithoutTax;
	}
	public String getUnite() {
		return unite;
	}
	public void setUnite(String unite) {
		this.unite = unite;
	}

}

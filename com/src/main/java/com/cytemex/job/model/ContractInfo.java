/*
 * Groups the contract values of the SAP export in a mutable bean. The plain fields are text, and
 * the three identifiants are maps that the bean stores by reference.
 */
package com.cytemex.job.model;

import java.util.Map;

/**
 * Contract section of the SAP export, filled by ExportSapModel.fillContractInfo. Each identifiant
 * holds a "code" and a "description".
 */
public class ContractInfo {

	/**
	 * All fields start null and stay null until their setter is called.
	 */
	private String internalReference;
	private String terminationNotice;
	private String orderNumber;
	/**
	 * The setters keep the caller's map and the getters hand back that same map, so a change made
	 * through either side shows up in this contract info. An identifiant that was never set is
	 * null, not an empty map.
	 */
	private Map<String, String> identifiant1;
	private Map<String, String> identifiant2;
	private Map<String, String> identifiant3;
	private String marketId;

	public String getInternalReference() {
		return internalReference;
	}

	public void setInternalReference(String internalReference) {
		this.internalReference = internalReference;
	}

	public String getTerminationNotice() {
		return terminationNotice;
	}

	public void setTerminationNotice(String terminationNotice) {
		this.terminationNotice = terminationNotice;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public Map<String, String> getIdentifiant1() {
		return identifiant1;
	}

	public void setIdentifiant1(Map<String, String> identifiant1) {
		this.identifiant1 = identifiant1;
	}

	public Map<String, String> getIdentifiant2() {
		return identifiant2;
	}

	public void setIdentifiant2(Map<String, String> identifiant2) {
		this.identifiant2 = identifiant2;
	}

	public Map<String, String> getIdentifiant3() {
		return identifiant3;
	}

	public void setIdentifiant3(Map<String, String> identifiant3) {
		this.identifiant3 = identifiant3;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

}

/*
 * Carries a pod's electricity values as a read-only bean filled by reflection. The numeric fields
 * use wrapper and BigDecimal types, so a missing value is null rather than zero.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Electricity details of a pod, checked by NewOrderValidator.checkElecControls. activationRequestDate
 * is read as yyyy-MM-dd, at local midnight. Numbers stay null when their key is absent.
 */
public class Elec implements Serializable {

	private static final long serialVersionUID = 1L;
	private String requestedFta;
	private Date activationRequestDate;
	/**
	 * BigDecimal keeps decimal values exact, so 0.1 stays 0.1 instead of the nearest double.
	 * Compare values with compareTo, because equals also weighs scale and treats 1.0 and 1.00 as
	 * different.
	 */
	private BigDecimal percentageGo;
	private BigDecimal annualGoQuantity;
	/**
	 * Null when the key is absent, and a JSON null inside the array becomes a null element, so
	 * iteration must check for both.
	 */
	private List<BigDecimal> capacityCoefficients;
	private BigDecimal annualCapacityQuantity;
	private Integer requestedPuissanceSouscrite;
	/**
	 * These Integers can be unboxed to int only when they are not null; unboxing a null one throws
	 * NullPointerException.
	 */
	private Integer requestedPuissanceSouscriteHph;
	private Integer requestedPuissanceSouscriteHch;
	private Integer requestedPuissanceSouscriteHpe;
	private Integer requestedPuissanceSouscriteHce;
	private Integer requestedPuissanceSouscritePte;

	public String getRequestedFta() {
		return requestedFta;
	}

	public Date getActivationRequestDate() {
		return activationRequestDate;
	}

	public BigDecimal getPercentageGo() {
		return percentageGo;
	}

	public BigDecimal getAnnualGoQuantity() {
		return annualGoQuantity;
	}

	public List<BigDecimal> getCapacityCoefficients() {
		return capacityCoefficients;
	}

	public BigDecimal getAnnualCapacityQuantity() {
		return annualCapacityQuantity;
	}

	public Integer getRequestedPuissanceSouscrite() {
		return requestedPuissanceSouscrite;
	}

	public Integer getRequestedPuissanceSouscriteHph() {
		return requestedPuissanceSouscriteHph;
	}

	public Integer getRequestedPuissanceSouscriteHch() {
		return requestedPuissanceSouscriteHch;
	}

	public Integer getRequestedPuissanceSouscriteHpe() {
		return requestedPuissanceSouscriteHpe;
	}

	public Integer getRequestedPuissanceSouscriteHce() {
		return requestedPuissanceSouscriteHce;
	}

	public Integer getRequestedPuissanceSouscritePte() {
		return requestedPuissanceSouscritePte;
	}

}

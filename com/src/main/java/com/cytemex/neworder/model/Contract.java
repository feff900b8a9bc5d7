package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Contract block of the request. Dates are read as yyyy-MM-dd, at local midnight. options stays
 * null when the key is absent, which checkContractOptionsAndPrices takes as no option.
 */
public class Contract implements Serializable {

	private static final long serialVersionUID = 1L;
	private String offerCode;
	private Date startDate;
	private Date endDate;
	private Date signDate;
	private List<Option> options;
	private List<Price> price;

	public String getOfferCode() {
		return offerCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getSignDate() {
		return signDate;
	}

	public List<Option> getOptions() {
		return options;
	}

	public List<Price> getPrice() {
		return price;
	}

}

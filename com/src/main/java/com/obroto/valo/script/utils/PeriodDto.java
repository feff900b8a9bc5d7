package com.obroto.valo.script.utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.LocalDate;
import org.cyberix.model.shared.DateUtils;

/**
 * A run of days of the EDR (start and end both included, at midnight) over which no custom field of
 * the delivery point or of the subscription changes, with the value each of them holds then.
 */
public class PeriodDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	private Date endDate;

	private final Map<String, Object> properties = new LinkedHashMap<>();

	public PeriodDto(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * A copy with its own properties, so that changing one does not change the other.
	 */
	public PeriodDto(PeriodDto period) {
		this(period.startDate, period.endDate);
		properties.putAll(period.properties);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * The value of a custom field code (as its type gives it: Long for a long field, Double for a
	 * double, BigDecimal for a decimal, ...) or of a property a script has set; null when absent.
	 */
	public Object getPropertyNullSafe(String key) {
		return properties.get(key);
	}

	/**
	 * Sets or replaces a property; the value may be null.
	 */
	public void setPropertyNullSafe(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * 366 when the start's year is a leap year, else 365.
	 */
	public BigDecimal getNbYearDays() {
		return BigDecimal.valueOf(LocalDate.fromDateFields(startDate).year().isLeap() ? 366 : 365);
	}

	/**
	 * E.g. "du 2024-01-16 au 2024-01-31 {cf_pod_elec_puiss_souscrite_1=9}".
	 */
	@Override
	public String toString() {
		return "du " + DateUtils.formatDateWithPattern(startDate, "yyyy-MM-dd") + " au "
				+ DateUtils.formatDateWithPattern(endDate, "yyyy-MM-dd") + " " + properties;
	}
}

package com.obroto.valo.script.utils;

import java.io.Serializable;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rating configuration of a profile: a row of custom table ct_valo_config.
 */
public class ValoConfigDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String priceTable;

	private final Map<String, String> filters = new LinkedHashMap<>();

	private final String dateFrom;

	private final String dateTo;

	private final Integer rounding;

	private final RoundingMode roundingMode;

	/**
	 * Reads the columns price_table, filters ("col=key;col=key", blank for none), date_from,
	 * date_to, rounding (a number) and rounding_mode (a RoundingMode name such as HALF_UP). A null
	 * rounding or rounding mode stays null.
	 */
	public ValoConfigDto(Map<String, Object> row) {
		priceTable = (String) row.get("price_table");
		String filterText = (String) row.get("filters");
		if (filterText != null) {
			for (String filter : filterText.split(";")) {
				int equals = filter.indexOf('=');
				if (equals > 0) {
					filters.put(filter.substring(0, equals).trim().toLowerCase(), filter.substring(equals + 1).trim());
				}
			}
		}
		dateFrom = (String) row.get("date_from");
		dateTo = (String) row.get("date_to");
		rounding = row.get("rounding") == null ? null : ((Number) row.get("rounding")).intValue();
		roundingMode = row.get("rounding_mode") == null ? null : RoundingMode.valueOf((String) row.get("rounding_mode"));
	}

	/**
	 * The custom table holding the rates.
	 */
	public String getPriceTable() {
		return priceTable;
	}

	/**
	 * Column of the price table to key: an EDR field (parameter1 to parameter9, accessCode) or a
	 * period property (a custom field code of the delivery point or of the subscription).
	 */
	public Map<String, String> getFilters() {
		return filters;
	}

	/**
	 * Name of the price table's column holding the first day a rate is valid.
	 */
	public String getDateFrom() {
		return dateFrom;
	}

	/**
	 * Name of the price table's column holding the last day a rate is valid (a null value is open).
	 */
	public String getDateTo() {
		return dateTo;
	}

	/**
	 * Scale of the scripts' divisions.
	 */
	public Integer getRounding() {
		return rounding;
	}

	public RoundingMode getRoundingMode() {
		return roundingMode;
	}
}

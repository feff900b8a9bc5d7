package com.obroto.valo.script.utils;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.Interval;

/**
 * One rate line: a period of the EDR, a row of the price table that fits it, the days they have in
 * common and the configuration that selected them.
 */
public class ValoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PeriodDto period;

	private final Map<String, Object> rate;

	private final Interval overlap;

	private final ValoConfigDto valoConfig;

	/**
	 * The period must be the line's own copy: the CTA scripts change it.
	 */
	public ValoDto(PeriodDto period, Map<String, Object> rate, Interval overlap, ValoConfigDto valoConfig) {
		this.period = period;
		this.rate = rate;
		this.overlap = overlap;
		this.valoConfig = valoConfig;
	}

	public PeriodDto getPeriod() {
		return period;
	}

	/**
	 * The row of the price table, keyed by lower-case column names.
	 */
	public Map<String, Object> getRate() {
		return rate;
	}

	/**
	 * From the first to the last common day, both at midnight: a single day gives an empty interval.
	 */
	public Interval getOverlap() {
		return overlap;
	}

	public ValoConfigDto getValoConfig() {
		return valoConfig;
	}
}

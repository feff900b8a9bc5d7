package com.obroto.valo.script.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.primefaces.model.SortOrder;

/**
 * Base of the rating scripts. execute finds the rate lines of the context's wallet operation and puts
 * them in the context as VALO_RESULT; the subclasses turn them into wallet operations.
 */
public class ObrotoValoScript extends Script {

	private static final long serialVersionUID = 1L;

	/**
	 * One row per profile (the EDR's parameter9): price_table, filters, date_from, date_to,
	 * rounding, rounding_mode.
	 */
	private static final String CUSTOM_TABLE_VALO_CONFIG = "ct_valo_config";

	protected WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface(
			"WalletOperationService");

	private CustomTableService customTableService = (CustomTableService) getServiceInterface("CustomTableService");

	/**
	 * Reads the config row whose profile is the EDR's parameter9 (none throws a BusinessException
	 * naming the profile), cuts the EDR's days into periods and makes a ValoDto for each period and
	 * each row of the configured price table that fits the period and has days in common with it
	 * (lines by period, then by validity start). Unless the context holds IS_CUSTOME = TRUE, no line
	 * at all throws ERR_VAL_001 and else a period without a line throws ERR_VAL_206 naming it. The
	 * lines then go through applyMoreSpeceficFilters when the script is an IObrotoValo, and the
	 * result, null included, is put in the context as VALO_RESULT.
	 */
	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		ObrotoValoScriptHelper.validateContextParams(methodContext);
		EDR edr = ((WalletOperation) methodContext.get(CONTEXT_ENTITY)).getEdr();
		Map<String, Object> configFilters = new HashMap<>();
		configFilters.put("profile", edr.getParameter9());
		List<Map<String, Object>> configs = customTableService.list(
				customTableService.getCET(CUSTOM_TABLE_VALO_CONFIG).getDbTablename(),
				new PaginationConfiguration(configFilters));
		if (configs.isEmpty()) {
			throw new BusinessException("Aucune configuration de valorisation pour le profil : " + edr.getParameter9());
		}
		ValoConfigDto valoConfig = new ValoConfigDto(configs.get(0));
		List<Map<String, Object>> rates = customTableService.list(
				customTableService.getCET(valoConfig.getPriceTable()).getDbTablename(),
				new PaginationConfiguration(null, valoConfig.getDateFrom(), SortOrder.ASCENDING));

		List<ValoDto> linestoRate = new ArrayList<>();
		PeriodDto periodWithoutPrice = null;
		for (PeriodDto period : getPeriods(edr)) {
			boolean priceFound = false;
			for (Map<String, Object> rate : rates) {
				Interval overlap = fits(rate, period, edr, valoConfig)
						? ObrotoValoScriptHelper.calculateOverlappingInterval(period, rate, valoConfig)
						: null;
				if (overlap != null) {
					linestoRate.add(new ValoDto(new PeriodDto(period), rate, overlap, valoConfig));
					priceFound = true;
				}
			}
			if (!priceFound && periodWithoutPrice == null) {
				periodWithoutPrice = period;
			}
		}
		if (!Boolean.TRUE.equals(methodContext.get("IS_CUSTOME"))) {
			if (linestoRate.isEmpty()) {
				throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}
			if (periodWithoutPrice != null) {
				throw new BusinessException("ERR_VAL_206-Aucun Prix déterminé pour : " + periodWithoutPrice);
			}
		}
		if (this instanceof IObrotoValo) {
			linestoRate = ((IObrotoValo) this).applyMoreSpeceficFilters(linestoRate, methodContext);
		}
		methodContext.put("VALO_RESULT", linestoRate);
	}

	/**
	 * The EDR's days, dateParam1 to dateParam2 both included, cut on each day where a versioned
	 * custom field of the EDR's delivery point or of its subscription starts or ends. Each period
	 * holds every custom field code of the delivery point, then of the subscription (which wins on a
	 * shared code), with the value it has over the period (null when none).
	 */
	private List<PeriodDto> getPeriods(EDR edr) {
		LocalDate start = LocalDate.fromDateFields(edr.getDateParam1());
		LocalDate end = LocalDate.fromDateFields(edr.getDateParam2());
		List<BusinessCFEntity> entities = new ArrayList<>();
		PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(edr);
		if (pointOfDelivery != null) {
			entities.add(pointOfDelivery);
		}
		if (edr.getSubscription() != null) {
			entities.add(edr.getSubscription());
		}
		TreeSet<LocalDate> starts = new TreeSet<>();
		starts.add(start);
		for (BusinessCFEntity entity : entities) {
			for (List<CustomFieldValue> values : entity.getCfValues().getValuesByCode().values()) {
				for (CustomFieldValue value : values) {
					// "from" starts a run of days, "to" (exclusive) starts the next one.
					for (Date cut : Arrays.asList(value.getPeriod().getFrom(), value.getPeriod().getTo())) {
						if (cut != null && LocalDate.fromDateFields(cut).isAfter(start)
								&& !LocalDate.fromDateFields(cut).isAfter(end)) {
							starts.add(LocalDate.fromDateFields(cut));
						}
					}
				}
			}
		}
		List<PeriodDto> periods = new ArrayList<>();
		for (LocalDate periodStart : starts) {
			LocalDate next = starts.higher(periodStart);
			PeriodDto period = new PeriodDto(periodStart.toDate(), next != null ? next.minusDays(1).toDate() : end.toDate());
			for (BusinessCFEntity entity : entities) {
				for (String code : entity.getCfValues().getValuesByCode().keySet()) {
					period.setPropertyNullSafe(code, entity.getCfValue(code, period.getStartDate()));
				}
			}
			periods.add(period);
		}
		return periods;
	}

	/**
	 * Whether each filtered column of the rate holds the same text as its key: the EDR field
	 * parameter1 to parameter9 or accessCode of that name, else the period property (null matches
	 * null).
	 */
	private boolean fits(Map<String, Object> rate, PeriodDto period, EDR edr, ValoConfigDto valoConfig) {
		for (Map.Entry<String, String> filter : valoConfig.getFilters().entrySet()) {
			Object value;
			switch (filter.getValue()) {
			case "parameter1": value = edr.getParameter1(); break;
			case "parameter2": value = edr.getParameter2(); break;
			case "parameter3": value = edr.getParameter3(); break;
			case "parameter4": value = edr.getParameter4(); break;
			case "parameter5": value = edr.getParameter5(); break;
			case "parameter6": value = edr.getParameter6(); break;
			case "parameter7": value = edr.getParameter7(); break;
			case "parameter8": value = edr.getParameter8(); break;
			case "parameter9": value = edr.getParameter9(); break;
			case "accessCode": value = edr.getAccessCode(); break;
			default: value = period.getPropertyNullSafe(filter.getValue());
			}
			if (!Objects.equals(Objects.toString(rate.get(filter.getKey()), null), Objects.toString(value, null))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts one unversioned value for the code, replacing any value already there. A null value still
	 * creates the entry, as an empty custom field.
	 */
	protected void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfCode, Object value) {
		List<CustomFieldValue> values = new ArrayList<>();
		values.add(new CustomFieldValue(value));
		valuesByCode.put(cfCode, values);
	}
}

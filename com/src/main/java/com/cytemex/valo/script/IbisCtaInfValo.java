/*
 * Rates the CTA charge of an electricity point of delivery from its TURPE price. execute finds the
 * point of delivery from the EDR of the context wallet operation. A segment other than C5 leaves
 * no lasting operation. For C5 it runs the parent valuation, reads its VALO_RESULT lines and loads
 * the ELEC/DIST rows of the CTA coefficient table. For each line, prepareTurpePeriod stores the
 * TURPE amount on the period, then produceCtaWalletOperation rates each overlapping coefficient
 * row per day of overlap. A firstWo flag, true until the first row is rated, is passed through
 * these calls, and any exception is handed to rejectEdr.
 */
package com.cytemex.valo.script;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.ObrotoValoScriptHelper;
import com.obroto.valo.script.utils.IObrotoValo;
import com.obroto.valo.script.utils.PeriodDto;
import com.obroto.valo.script.utils.ValoConfigDto;
import com.obroto.valo.script.utils.ValoDto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Valuation script for the CTA charge, built on the generic valuation flow of its parent.
 */
public class IbisCtaInfValo extends ObrotoValoScript implements  IObrotoValo  {

	private static final long serialVersionUID = 1L;
	private Logger log = LoggerFactory.getLogger(this.getClass());


	/**
	 * Returns the line's period narrowed to the overlap, with TURPE prices and amount set, or null
	 * when the overlap has no days; any exception, such as a missing price or subscribed power, is
	 * rethrown as BusinessException.
	 */
	public PeriodDto prepareTurpePeriod(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {
		try {
			WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);
			PeriodDto period = lineToRate.getPeriod();
			Interval overlap = lineToRate.getOverlap();
			// Both ends are cut to midnight, so the day count below ignores time of day.
			Date startFilter = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date endFilter = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			// Inclusive day count: an overlap from 1 to 31 January gives 30 + 1 = 31.
			BigDecimal nbDays = BigDecimal.valueOf(DateUtils.daysBetween(startFilter, endFilter) + 1);

			ChargeInstance chargeInstance = wo != null ? wo.getChargeInstance() : null;
			ChargeTemplate chargeTemplate = chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
			// Falls back to 1 when the operation, its charge instance, its template or the
			// multiplier is null.
			BigDecimal unitMulti = chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null ? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;

			// Zero or fewer days makes execute skip this line without rating it.
			if (nbDays.compareTo(BigDecimal.ZERO) <= 0) {
				return null; // skip this period if there is no overlap
			}

			period.setEndDate(null);
			period.setStartDate(startFilter);
			period.setEndDate(endFilter);

			Map<String, Object> rate = lineToRate.getRate();
			// A missing subscribed power fails on unboxing and ends up as a BusinessException.
			BigDecimal ps = BigDecimal.valueOf((Long) period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1"));
			BigDecimal tarifCs = (BigDecimal) rate.get("tarif_composante_soutirage");
			BigDecimal tarifCc = (BigDecimal) rate.get("tarif_composante_comptage");
			BigDecimal tarifCg = (BigDecimal) rate.get("tarif_composante_gestion");
			
			// Stored on the period so produceCtaWalletOperation can copy them into custom fields.
			period.setPropertyNullSafe("tarif_composante_soutirage", tarifCs);
			period.setPropertyNullSafe("tarif_composante_comptage", tarifCc);
			period.setPropertyNullSafe("tarif_composante_gestion", tarifCg);
			BigDecimal unitPriceWithoutTax = tarifCs.multiply(ps);
			unitPriceWithoutTax = unitPriceWithoutTax.add(tarifCg);
			// The multiplier applies to the whole sum: soutirage 10 times power 6 gives 60, plus
			// gestion 20 and comptage 5 gives 85, times multiplier 1 gives 85.
			unitPriceWithoutTax = unitPriceWithoutTax.add(tarifCc).multiply(unitMulti);
			period.setPropertyNullSafe("turpe_amount", unitPriceWithoutTax);
			return period;
		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}


	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
			WalletOperation wo = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
			PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(wo.getEdr());
			// A missing point of delivery or a blank segment is rejected before any rating.
			if (pointOfDelivery == null || StringUtils.isBlank(pointOfDelivery.getPrmSegment())) {
				throw new BusinessException("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD");
			}

			log.info("access  code [" + wo.getEdr().getAccessCode() + "] : check prm segment if different to C5 : [" + !pointOfDelivery.getPrmSegment().equalsIgnoreCase("C5") + "]");
			if (!pointOfDelivery.getPrmSegment().equalsIgnoreCase("C5")) {

				// For non-C5 segments the operation is persisted and then deleted by id with a
				// native query, so no operation stays for this EDR; if create leaves no id,
				// nothing is deleted.
				walletOperationService.create(wo);
				Long remove = wo.getId();
				if (remove != null) {
					EntityManager em = walletOperationService.getEntityManager();
					em.createNativeQuery("delete from billing_wallet_operation where id = " + remove).executeUpdate();
				}
				return;
			}

			// Set before super.execute, which reads the context and fills VALO_RESULT.
			methodContext.put("IS_CUSTOME", Boolean.TRUE);
			super.execute(methodContext);
			List<ValoDto> linestoRate = null;
			if (methodContext.containsKey("VALO_RESULT")) {
				linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
			}

			// A null or empty result is rejected the same way.
			if (!CollectionUtils.isNotEmpty(linestoRate)) {
				throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}
			
			CustomEntityTemplate ctaCet = customTableService.getCET(CUSTOM_TABLE_TAB_COEFF_CTA);
			// Only the electricity distribution coefficients apply.
			List<Map<String, Object>> ctaList = customTableService.list(ctaCet.getDbTablename(), new PaginationConfiguration(prepareCtaQueryFilters()));

			if (!CollectionUtils.isNotEmpty(ctaList)) {
				throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}
			
			// Stays true until the first CTA row is rated, so only the first rated row is handled
			// as the first operation.
			boolean firstWo = true;
			// Set to false by any rated row across all lines; still true at the end means nothing
			// was rated.
			boolean noPriceFoundCta = true;
			for (ValoDto valoDto : linestoRate) {
				PeriodDto period = prepareTurpePeriod(valoDto, wo, firstWo);
				if (period != null) {
					boolean atLeastOnePriceFound = false;
					
					// recherche les prix communs entre turpe et CTA
					for (Map<String, Object> line : ctaList) {
						// A null overlap means the coefficient row does not cover this period.
						Interval overlap = ObrotoValoScriptHelper.calculateOverlappingInterval(period, line, valoDto.getValoConfig());
						// A row without coefficient prices nothing, so it is no match.
						if (overlap != null && line.get("coef_cta") != null) {
							produceCtaWalletOperation(wo, firstWo, period, line, overlap, valoDto.getValoConfig());
							
							atLeastOnePriceFound = true;
							noPriceFoundCta = false;
							firstWo = false;
						}
					}
					
					// Each line with a period must match at least one coefficient row, or the
					// whole EDR is rejected.
					if (!atLeastOnePriceFound) {
						String msg = "ERR_VAL_206-Aucun Prix déterminé pour : " + period.toString();
						throw new BusinessException(msg);
					}
				}
			}
			
			if(noPriceFoundCta) {
				throw new BusinessException("ERR_VAL_001-Impossible de sélectionner un prix pour cette période");
			}
			
		} catch (Exception e) {
			// Every exception, including the BusinessExceptions thrown above, goes to rejectEdr
			// instead of leaving this method.
			ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}
	}

	/**
	 * Builds one wallet operation for the overlap of a TURPE period and a CTA row, and rates it
	 * per day at the coefficient-weighted TURPE amount. It writes the prices and EDR details into
	 * custom fields and creates the operation only when it is not the first.
	 */
	private void produceCtaWalletOperation(WalletOperation wo, boolean firstWo, PeriodDto period, Map<String, Object> line, Interval overlap, ValoConfigDto valoConfigDto) {
		try {
			// Held as a double, so the day count becomes a BigDecimal such as 31.0 below.
			double nbIntersectionDays = DateUtils.daysBetween(overlap.getStart().toDate(), overlap.getEnd().toDate());
			// calcul incluant le dernier jour de l'intervalle
			nbIntersectionDays += 1;

			WalletOperation lineWalletOperation = ObrotoValoScriptHelper.prepareTheNewWalletOperation(wo, firstWo);
			lineWalletOperation.setStartDate(overlap.getStart().toDate());
			lineWalletOperation.setEndDate(overlap.getEnd().toDate());
			
			// Rating
			BigDecimal coefCta = (BigDecimal) line.get("coef_cta");
			BigDecimal turpeAmount = (BigDecimal) period.getPropertyNullSafe("turpe_amount");

			// With no coefficient or no TURPE amount, nothing is rated or created; the caller
			// passes no row without coefficient.
			if (coefCta != null && turpeAmount != null) {
				BigDecimal nbIntersectDays = BigDecimal.valueOf(nbIntersectionDays);
				EDR edr = wo.getEdr();
				// The overlap's days times the EDR quantity (none counts as 1), set before the amounts.
				BigDecimal quantity = nbIntersectDays;
				BigDecimal edrQuantity = edr.getQuantity();
				if (edrQuantity != null) {
					quantity = quantity.multiply(edrQuantity);
				}
				lineWalletOperation.setQuantity(quantity);
				// The daily rate divides by 366 when the helper reports a leap year for the
				// overlap, otherwise by 365.
				BigDecimal nbMaxYearDays = ObrotoValoScriptHelper.isLeapYear(overlap) ? BigDecimal.valueOf(366) : BigDecimal.valueOf(365);
				// Rounded to the configured scale and mode: TURPE 85 times coefficient 0.2 gives
				// 17, and 17 / 365 at scale 4 half-up gives 0.0466.
				BigDecimal unitAmountWithoutTax = turpeAmount.multiply(coefCta).divide(nbMaxYearDays, valoConfigDto.getRounding().intValue(), valoConfigDto.getRoundingMode());
				lineWalletOperation.setUnitAmountWithoutTax(unitAmountWithoutTax);
				ObrotoValoScriptHelper.calculateAmounts(lineWalletOperation, unitAmountWithoutTax, null);
				lineWalletOperation.setParameterExtra(edr.getParameter5());

				
				Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<String, List<CustomFieldValue>>();
				setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
				BigDecimal tarifCs = (BigDecimal) period.getPropertyNullSafe("tarif_composante_soutirage");
				BigDecimal tarifCc = (BigDecimal) period.getPropertyNullSafe("tarif_composante_comptage");
				BigDecimal tarifCg = (BigDecimal) period.getPropertyNullSafe("tarif_composante_gestion");
				
				setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage", tarifCs);
				setCfValue(valuesByCode, "cf_wo_prix_composante_gestion", tarifCg);
				setCfValue(valuesByCode, "cf_wo_prix_composante_comptage", tarifCc);
																							  
				// The inclusive day count of the overlap, the one the quantity above counts.
				setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", nbIntersectDays.longValue());

				// A missing subscription type is stored as an empty string, not null.
				setCfValue(valuesByCode, "cf_wo_type_abo", edr.getParameter7() != null ? edr.getParameter7() : "");
				setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());
				setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
				setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
				setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
				
				setCfValue(valuesByCode, "cf_wo_prix_unitaire_annuel", null);
				setCfValue(valuesByCode, "cf_wo_prix_unitaire_mensuel", null);

				// Same unboxing of the subscribed power as in prepareTurpePeriod.
				setCfValue(valuesByCode, "cf_wo_ps", BigDecimal.valueOf((Long) period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1")));
				setCfValue(valuesByCode, "cf_wo_fta", (String) period.getPropertyNullSafe("cf_pod_elec_fta"));
				setCfValue(valuesByCode, "cf_wo_coefficient_cta", coefCta);

				CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
				lineWalletOperation.setCfValues(customFieldValues);

				// The first operation is not created here; only the later ones are passed to
				// walletOperationService.create.
				if (!firstWo) {
					walletOperationService.create(lineWalletOperation);
				}
			}

		} catch (final Exception e) {
			throw new BusinessException(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Limits the CTA table to rows whose energy type is ELEC and whose CTA type is DIST.
	 */
	private Map<String, Object> prepareCtaQueryFilters() {
		Map<String, Object> filters = new HashMap<>();
		filters.put("type_energie", "ELEC");
		filters.put("type_cta", "DIST");
		return filters;
	}

	private static final String CUSTOM_TABLE_TAB_COEFF_CTA = "tab_vems_cta";
	/**
	 * Looked up when the script is constructed and used by execute to read the coefficient table.
	 */
	private CustomTableService customTableService = (CustomTableService) getServiceInterface("CustomTableService");

	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {
		return null;
	}

	/**
	 * Adds no filtering: the lines are returned as given.
	 */
	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext) throws BusinessException {
		return linestoRate;
	}


}

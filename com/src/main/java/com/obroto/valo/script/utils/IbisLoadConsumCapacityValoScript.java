/*
 * Rates a capacity wallet operation. execute sets the EDR's parameter9 to "CAPACITE" for the
 * parent valorisation only, then reads the rated lines that the parent stored under VALO_RESULT in
 * the context. Each line whose cf_time_of_use equals the EDR's parameter3 goes through
 * produceWalletOperation, which sets the operation's dates to the line's overlap and hands off to
 * calculateCapConso. calculateCapConso gets the quantity from calculateWOQuantity, prices it and
 * attaches custom fields. Operations after the first match are deduplicated by EDR and dates, then
 * created through walletOperationService.
 */
package com.obroto.valo.script.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;

public class IbisLoadConsumCapacityValoScript extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;

	
	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		// Context validation runs before the entity is read, so the cast and getEdr below rely on
		// it having passed.
		ObrotoValoScriptHelper.validateContextParams(methodContext);
		WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
		String oldparam9Value = walletOperation.getEdr().getParameter9();
		// Temporarily switch the EDR profile type so the parent valorisation selects capacity rates
		walletOperation.getEdr().setParameter9("CAPACITE");
		// Restored right after the parent valorisation, even when it throws, so the capacity
		// profile type applies only to that call.
		try {
			super.execute(methodContext);
		} finally {
			walletOperation.getEdr().setParameter9(oldparam9Value);
		}
		List<ValoDto> linestoRate = null;
		// Without a VALO_RESULT entry, or with a null one, nothing is rated or saved after the
		// parent call.
		if (methodContext.containsKey("VALO_RESULT")) {
			linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
		}
		if (linestoRate != null) {
			boolean firstWo = true;
			List<WalletOperation> walletOperations = new ArrayList<>();
			for (ValoDto valoDto : linestoRate) {
				// Lines for other time-of-use classes are skipped, so one EDR yields operations
				// only for its own class.
				if(valoDto.getRate().get("cf_time_of_use").equals(walletOperation.getEdr().getParameter3())) {
					WalletOperation walletOp = produceWalletOperation(valoDto, walletOperation, firstWo);
					// The operation built from the first matching line is not put in the save
					// list; only the second and later matches are created by saveWalletOperations.
					if(!firstWo) {
						walletOperations.add(walletOp);
					}
					firstWo=false;
				}
			}
			saveWalletOperations(walletOperations);
		}
	}
	
	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation,boolean firstWo) throws BusinessException {

		try {
			EDR edr = walletOperation.getEdr();
			Interval overlap = lineToRate.getOverlap();
			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			// Both ends of the overlap count as days. For example, an overlap from the 1st to the
			// 10th at midnight gives a daysBetween of 9, plus 1, so 10 days.
			BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1d ); 
			WalletOperation wo =  ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation,firstWo);
			ChargeInstance chargeInstance = walletOperation != null ? walletOperation.getChargeInstance():null;
			ChargeTemplate chargeTemplate= chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
			BigDecimal unitMuliplicator = chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null ? chargeTemplate.getUnitMultiplicator(): BigDecimal.ONE;
			// This check comes after the new operation is prepared, so a non-positive period still
			// calls the helper but returns null instead of a priced operation.
			if (overlapPeriod.compareTo(BigDecimal.ZERO) <= 0) {
				return null;
			}
			wo.setStartDate(overlapStart);
			wo.setEndDate(overlapEnd);
			wo = calculateCapConso(lineToRate, edr, overlapPeriod, wo,unitMuliplicator);

			return wo;

		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException {
		// No extra filtering is applied, so every line the parent returns reaches execute.
		return linestoRate;
	}
	
	private WalletOperation calculateCapConso(ValoDto lineToRate, EDR edr, BigDecimal overlapPeriod, WalletOperation wo,BigDecimal unitMuliplicator) {

		Date edrStartDate = DateUtils.setTimeToZero(edr.getDateParam1());
		Date edrEndDate = DateUtils.setTimeToZero(edr.getDateParam2());
		// The EDR's full period is counted inclusively in the same way as the overlap, so a 10-day
		// overlap of a 30-day EDR gives the 10/30 ratio used for the quantity.
		BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1d);
		Map<String, Object> rate = lineToRate.getRate();
		Integer rounding = lineToRate.getValoConfig().getRounding();
		RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();
		wo = calculateWOQuantity(edr, overlapPeriod, edrPeriod, wo,unitMuliplicator, rounding, roundingMode);
		// The price is read through toString, so the rate may store cf_price_value as any number
		// or numeric string.
		BigDecimal consoPrice = new BigDecimal(rate.get("cf_price_value").toString());
		wo.setUnitAmountWithoutTax(wo.getQuantity().multiply(consoPrice));
		ObrotoValoScriptHelper.calculateAmounts(wo,consoPrice,null);
		// The custom fields use the overlap day count, not the full EDR period.
		CustomFieldValues customFieldValues = settingCustomFieldValues(edr, overlapPeriod);
		wo.setCfValues(customFieldValues);
		return wo;
	}
	
	

	private WalletOperation calculateWOQuantity(EDR edr, BigDecimal overlapPeriod, BigDecimal edrPeriod,
			WalletOperation wo, BigDecimal unitMuliplicator ,Integer rounding, RoundingMode roundingMode) {
		Subscription subscription = edr.getSubscription();
		// Capacity coefficient of the subscription matching the EDR's time-of-use class
		Object volumCapacity =null;
		// The eight codes are distinct, so at most one branch assigns. A code without a stored
		// coefficient leaves the value null, and it then counts as zero.
		if ("F_HP".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_hp")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_hp");
		}
		if ("F_HC".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_hc")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_hc");
		}
		if ("F_HPH".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_hph")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_hph");
		}
		if ("F_HCH".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_hch")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_hch");
		}
		if ("F_HPE".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_hpe")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_hpe");
		}
		if ("F_HCE".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_hce")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_hce");
		}
		if ("F_PTE".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_pte")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_pte");
		}
		if ("F_BASE".equals(wo.getEdr().getParameter3()) && subscription.getCfValue("cf_sub_coef_capacity_base")!=null ) {
			volumCapacity = subscription.getCfValue("cf_sub_coef_capacity_base");
		}
		// Quantity is the day ratio, rounded to the configured scale, times EDR quantity,
		// multiplicator and coefficient. For example, 10/30 at scale 4 HALF_UP is 0.3333. With a
		// quantity of 100, multiplicator 1 and coefficient 0.5, the result is 16.665. The
		// coefficient may be stored as any number; a class without coefficient counts as zero.
		wo.setQuantity(overlapPeriod.divide(edrPeriod, rounding, roundingMode)
				.multiply(edr.getQuantity().multiply(unitMuliplicator).multiply(volumCapacity != null ? new BigDecimal(volumCapacity.toString()) : BigDecimal.ZERO)));
		return wo;
	}
	
	private CustomFieldValues settingCustomFieldValues(EDR edr, BigDecimal overlapPeriod) {
		// All eight subscription coefficients are copied as Double values whatever the time-of-use
		// class. A missing coefficient is passed as null.
		Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();
		setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
		setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
		setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
		setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
		setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
		setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
		setCfValue(valuesByCode, "cf_wo_coef_capacity_base",	
				edr.getSubscription().getCfValue("cf_sub_coef_capacity_base") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_base").toString()) : null);
		setCfValue(valuesByCode, "cf_wo_coef_capacity_hp", edr.getSubscription().getCfValue("cf_sub_coef_capacity_hp") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_hp").toString()) : null);
		setCfValue(valuesByCode, "cf_wo_coef_capacity_hc", edr.getSubscription().getCfValue("cf_sub_coef_capacity_hc") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_hc").toString()) : null);
		setCfValue(valuesByCode, "cf_wo_coef_capacity_hph", edr.getSubscription().getCfValue("cf_sub_coef_capacity_hph") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_hph").toString()) : null);
		setCfValue(valuesByCode, "cf_wo_coef_capacity_hch", edr.getSubscription().getCfValue("cf_sub_coef_capacity_hch") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_hch").toString()) : null);
		setCfValue(valuesByCode, "cf_wo_coef_capacity_hpe", edr.getSubscription().getCfValue("cf_sub_coef_capacity_hpe") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_hpe").toString()) : null);
		setCfValue(valuesByCode, "cf_wo_coef_capacity_hce", edr.getSubscription().getCfValue("cf_sub_coef_capacity_hce") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_hce").toString()) : null);
		setCfValue(valuesByCode, "cf_wo_coef_capacity_pte",	edr.getSubscription().getCfValue("cf_sub_coef_capacity_pte") != null ? Double.valueOf(edr.getSubscription().getCfValue("cf_sub_coef_capacity_pte").toString()) : null);
		// The overlap day count from produceWalletOperation is stored unchanged, for example 10
		// for an overlap from the 1st to the 10th.
		setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode",overlapPeriod);
		setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement",edr.getParameter5());
		return new CustomFieldValues(valuesByCode);
	}
	
	private void saveWalletOperations(List<WalletOperation> walletOperations) {
		// A null or empty list creates nothing.
		if (walletOperations != null && !walletOperations.isEmpty()) {
			// Only the first operation with a given EDR, start date and end date is created; later
			// ones with the same three values are dropped.
			walletOperations.stream()
					.filter(distinctBy(WalletOperation::getEdr,WalletOperation::getStartDate,WalletOperation::getEndDate))
					.forEach(walletOperation -> 
					walletOperationService.create(walletOperation)
					);
		}
	}
	/**
	 * Builds a stateful predicate that returns true the first time it sees a combination of
	 * extracted keys. The keys are compared as a list, using each key's equals.
	 */
	private <T> Predicate<T> distinctBy(Function<? super T, ?>... keyExtractors) {
	    // A new map is made on each call, so duplicates are detected only within one stream, not
	    // across executions.
	    final Map<List<?>, Boolean> seen = new ConcurrentHashMap<>();
	    return t -> {
	        final List<?> keys = Arrays.stream(keyExtractors)
	                .map(ke -> ke.apply(t))
	                .collect(Collectors.toList());
	        // putIfAbsent returns null only when the key list was absent, so the first occurrence
	        // passes and any repeat returns false.
	        return seen.putIfAbsent(keys, Boolean.TRUE) == null;
	    };
	}
}

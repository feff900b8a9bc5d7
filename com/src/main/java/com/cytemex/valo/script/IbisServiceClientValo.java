/*
 * Turns an EDR's wallet operation into one or more service client wallet operations priced per
 * day. execute sets the EDR's parameter9 to "SERVICE_CLIENT" for the base valorisation and then
 * reads the rated lines it leaves under "VALO_RESULT". It passes each line to
 * produceWalletOperation, with firstWo true only for the first line. Each wallet operation covers
 * the line's overlap dates, and its daily price comes from a monthly rate. Any exception ends in
 * rejectEdr.
 */
package com.cytemex.valo.script;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.ObrotoValoScriptHelper;
import com.obroto.valo.script.utils.IObrotoValo;
import com.obroto.valo.script.utils.ValoDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;

public class IbisServiceClientValo extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		// The catch below does not rethrow, so any failure, including the BusinessException from
		// produceWalletOperation, goes to rejectEdr with the context and does not leave execute.
		try {
			ObrotoValoScriptHelper.validateContextParams(methodContext);

			WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");

			// Temporarily switch parameter9 so the base valorisation picks the service client rates
			String oldParam9 = walletOperation.getEdr().getParameter9();
			walletOperation.getEdr().setParameter9("SERVICE_CLIENT");

			// Restored once the base valorisation ends, even when it throws, so from here on the EDR
			// carries its own parameter9 again.
			try {
				super.execute(methodContext);
			} finally {
				walletOperation.getEdr().setParameter9(oldParam9);
			}

			// When the base valorisation leaves no "VALO_RESULT" entry, the list stays null and no
			// wallet operation is produced.
			List<ValoDto> linestoRate = null;
			if (methodContext.containsKey("VALO_RESULT")) {
				linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
			}

			if (linestoRate != null) {
				boolean firstWo = true;
				for (ValoDto valoDto : linestoRate) {
					// The return value is ignored, so a line whose overlap has no days (null
					// result) is simply skipped.
					produceWalletOperation(valoDto, walletOperation, firstWo);
					firstWo = false;
				}
			}
		} catch (Exception e) {
			ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}
	}

	// No additional filtering; the lines are returned unchanged.
	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext) throws BusinessException {
		return linestoRate;
	}

	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {
		try {
			EDR edr = walletOperation.getEdr();

			Interval overlap = lineToRate.getOverlap();
			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			// The +1 counts both the start and the end day: if daysBetween gives 30 for 1 to 31
			// January, the period is 31.
			BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1);

			WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);
			ChargeInstance chargeInstance = walletOperation != null ? walletOperation.getChargeInstance() : null;
			ChargeTemplate chargeTemplate = chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
			// Falls back to one when the charge instance, its template or the template's
			// multiplicator is missing.
			BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null) ? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;

			// A zero or negative day count returns null before any date, quantity or amount is set
			// on wo.
			if (overlapPeriod.compareTo(BigDecimal.ZERO) <= 0) {
				return null;
			}

			wo.setStartDate(overlapStart);
			wo.setEndDate(overlapEnd);

			Map<String, Object> rate = lineToRate.getRate();
			Integer rounding = lineToRate.getValoConfig().getRounding();
			RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();
			// The EDR quantity is scaled by the day count, so quantity 2 over a 31-day overlap
			// gives 62.
			BigDecimal quantity = wo.getEdr().getQuantity().multiply(overlapPeriod);
			wo.setQuantity(quantity);

			// The rate value is parsed from its toString form; a missing "cf_price_value" key
			// throws, and that exception is rewrapped below.
			BigDecimal price = new BigDecimal(rate.get("cf_price_value").toString());
			BigDecimal dayCount = ((ObrotoValoScriptHelper.isLeapYear(overlap)) ? BigDecimal.valueOf(366) : BigDecimal.valueOf(365));

			// Monthly price converted to a daily price
			BigDecimal mensuelPriceHT = price;
			BigDecimal annuelPriceHT = price.multiply(BigDecimal.valueOf(12));
			// Example: monthly 10 and multiplicator 1 give annual 120, and 120 / 365 = 0.33 at
			// rounding 2 with HALF_UP; a leap-year overlap divides by 366.
			price = (annuelPriceHT.multiply(unitMuliplicator).divide(dayCount, rounding, roundingMode));

			wo.setUnitAmountWithoutTax(price);
			ObrotoValoScriptHelper.calculateAmounts(wo, price, null);
			wo.setParameterExtra(edr.getParameter5());

			Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();
			setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
			setCfValue(valuesByCode, "cf_wo_id_prm", wo.getEdr().getAccessCode());
			setCfValue(valuesByCode, "cf_wo_prix_unitaire_mensuel", mensuelPriceHT);
			setCfValue(valuesByCode, "cf_wo_prix_unitaire_annuel", annuelPriceHT);
			// This custom field receives the computed daily price, not the unit multiplicator.
			setCfValue(valuesByCode, "cf_wo_coef_capacity_price", price);
			setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
			setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
			setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
			// An absent parameter7 is stored as an empty string.
			setCfValue(valuesByCode, "cf_wo_type_abo", (edr.getParameter7() != null) ? edr.getParameter7() : "");
			setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

			CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
			wo.setCfValues(customFieldValues);

			// Only the lines after the first are created through walletOperationService here.
			if (!firstWo) {
				walletOperationService.create(wo);
			}

			return wo;
		} catch (Exception e) {
			// The message and cause are kept so that execute can hand them to rejectEdr.
			throw new BusinessException(e.getMessage(), e);
		}
	}
}

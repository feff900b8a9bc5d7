/*
 * Prices the capacity volume of a subscription as daily-priced wallet operations. execute
 * temporarily sets EDR parameter9 to "CAPA" while the inherited script fills "VALO_RESULT", then
 * passes each resulting line to produceWalletOperation, flagging only the first. Each line
 * multiplies the rate's yearly price by the subscribed volume and divides by 365 or 366 days, and
 * uses the overlap days times the EDR quantity as the quantity. Failures end with the EDR
 * rejected.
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

/**
 * Valo : Applique une valorisation a la ligne EDR issue de la facturation d'un
 * produit de type « Capacity ».
 */
public class IbisCapacityVolumeValo extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
			ObrotoValoScriptHelper.validateContextParams(methodContext);
			WalletOperation walletOperation = (WalletOperation) methodContext
					.get("CONTEXT_ENTITY");

			// CAPACITY only.
			String oldparam9Value = walletOperation.getEdr().getParameter9();
			// The original parameter9 is restored in the finally block, so the EDR leaves execute
			// unchanged even when the inherited step throws.
			walletOperation.getEdr().setParameter9("CAPA");
			try {
				super.execute(methodContext);
			} finally {
				walletOperation.getEdr().setParameter9(oldparam9Value);
			}
			List<ValoDto> linestoRate = null;
			if (methodContext.containsKey("VALO_RESULT")) {
				linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
			}

			if (linestoRate != null) {
				// Only the first line is flagged, so produceWalletOperation creates operations
				// only for the later lines.
				boolean firstWo = true;
				for (ValoDto valoDto : linestoRate) {

					produceWalletOperation(valoDto, walletOperation, firstWo);
					firstWo = false;
				}
			}

		} catch (Exception e) {
			// Any exception stops the loop and rejects the EDR through the helper.
			ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}
	}

	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException {
		// NO specific filters for capacityValo.
		return linestoRate;
	}

	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo)
			throws BusinessException {
		try {
			EDR edr = walletOperation.getEdr();
			Interval overlap = lineToRate.getOverlap();
			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			// Inclusive day count between the midnight-truncated bounds; a difference of 29 days
			// gives 30.
			BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1);

			WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);
			ChargeInstance chargeInstance = walletOperation != null ? walletOperation.getChargeInstance() : null;
			ChargeTemplate chargeTemplate = chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
			BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null)
					? chargeTemplate.getUnitMultiplicator()
					: BigDecimal.ONE;

			// A non-positive day count returns null and nothing is created.
			if (overlapPeriod.compareTo(BigDecimal.ZERO) > 0) {
				wo.setStartDate(overlapStart);
				wo.setEndDate(overlapEnd);

				Map<String, Object> rate = lineToRate.getRate();

				Integer rounding = lineToRate.getValoConfig().getRounding();
				RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();

				// Quantity is the EDR quantity times the overlap days; for example, 2 over 30 days
				// gives 60. A null EDR quantity makes this step fail and the EDR is rejected.
				BigDecimal quantity = wo.getEdr().getQuantity();

				quantity = quantity.multiply(overlapPeriod);
				wo.setQuantity(quantity);

				// The price is read through toString so that any numeric type in the rate is
				// accepted. The volume property must be a non-null Double, or the line fails.
				BigDecimal consoPrice = new BigDecimal(rate.get("cf_price_value").toString());
				BigDecimal volumCapacity = BigDecimal.valueOf(
						(Double) lineToRate.getPeriod().getPropertyNullSafe("cf_sub_volume_capacity"));

				// The yearly and monthly prices of the volume, from the rate's yearly price.
				BigDecimal annuelPriceHT = volumCapacity.multiply(consoPrice);
				// For example, a price of 2.5 and a volume of 1000 give 2500 a year, and 208.33 a
				// month at scale 2 with HALF_UP.
				BigDecimal mensuelPriceHT = (volumCapacity.multiply(consoPrice)).divide(new BigDecimal(12), rounding,
						roundingMode);

				// The divisor is 366 when the helper reports a leap year for the overlap,
				// otherwise 365.
				BigDecimal yearDays = (ObrotoValoScriptHelper.isLeapYear(overlap)) ? BigDecimal.valueOf(366)
						: BigDecimal.valueOf(365);

				// consoPrice is overwritten with the daily unit price, scaled by the
				// multiplicator: 2500 over 365 gives 6.85 at scale 2. This daily value, not the
				// rate price, is what cf_wo_coef_capacity_price stores below.
				consoPrice = consoPrice.multiply(volumCapacity).multiply(unitMuliplicator).divide(yearDays, rounding,
						roundingMode);
				wo.setUnitAmountWithoutTax(consoPrice);

				ObrotoValoScriptHelper.calculateAmounts(wo, consoPrice, null);

				wo.setParameterExtra(edr.getParameter5());
				Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();

				setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
				setCfValue(valuesByCode, "cf_wo_id_prm", wo.getEdr().getAccessCode());
				setCfValue(valuesByCode, "cf_wo_prix_unitaire_mensuel", mensuelPriceHT);
				setCfValue(valuesByCode, "cf_wo_prix_unitaire_annuel", annuelPriceHT);
				setCfValue(valuesByCode, "cf_wo_coef_capacity_volume", volumCapacity);
				setCfValue(valuesByCode, "cf_wo_coef_capacity_price", consoPrice);

				setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
				setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
				setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
				setCfValue(valuesByCode, "cf_wo_type_abo", (edr.getParameter7() != null) ? edr.getParameter7() : "");
				setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

				CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
				wo.setCfValues(customFieldValues);

				// The first line's operation is returned without a create call; only operations
				// for later lines are persisted here.
				if (!firstWo) {
					walletOperationService.create(wo);
				}
				return wo;

			} else {
				return null;
			}
		} catch (Exception e) {
			// Errors are rethrown with their message, and execute turns them into a rejection.
			throw new BusinessException(e.getMessage(), e);
		}
	}

}

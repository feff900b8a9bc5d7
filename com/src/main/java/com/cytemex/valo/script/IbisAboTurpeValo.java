/*
 * Prices the TURPE subscription components (management, metering and withdrawal) for electricity
 * delivery points in segments C4, C3 and C2 as daily-priced wallet operations. execute marks the
 * context, lets the inherited script fill "VALO_RESULT" with lines to rate, and then passes each
 * line to produceWalletOperation, flagging only the first. For each line, the overlap days become
 * the quantity, a yearly tariff chosen by the charge template code becomes a daily unit price, and
 * the inputs are stored as custom fields. Any failure is wrapped as a BusinessException and ends
 * with the EDR rejected.
 */
package com.cytemex.valo.script;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.ObrotoValoScriptHelper;
import com.obroto.valo.script.utils.IObrotoValo;
import com.obroto.valo.script.utils.PeriodDto;
import com.obroto.valo.script.utils.ValoDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;

/**
 * Valo : Applique une valorisation a la ligne EDR issue de la facturation d'un
 * produit de type « Abonnement ».
 */
public class IbisAboTurpeValo extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;

	/**
	 * Charge template codes that produceWalletOperation compares against to pick the yearly
	 * tariff. A code matching none of the three leaves the unit price at one and the annual figure
	 * at zero before the division by year days.
	 */
	private final String CH_VEMS_USG_ABO_TURPE_GESTION_SUP_36_HT = "CH_VEMS_USG_ABO_TURPE_GESTION_SUP_36_HT";

	private final String CH_VEMS_USG_ABO_TURPE_COMPTAGE_SUP_36_HT = "CH_VEMS_USG_ABO_TURPE_COMPTAGE_SUP_36_HT";

	private final String CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_SUP_36_HT = "CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_SUP_36_HT";

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
			// Put into the context before super.execute, so the flag is already present when the
			// inherited step runs.
			methodContext.put("IS_CUSTOME", Boolean.TRUE);
			super.execute(methodContext);
			List<ValoDto> linestoRate = null;
			if (methodContext.containsKey("VALO_RESULT")) {
				linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
			}
			if (linestoRate != null) {
				// Only the first line gets true, so produceWalletOperation creates new operations
				// only for the second and later lines.
				boolean firstWo = true;
				WalletOperation walletOperation = (WalletOperation) methodContext
						.get("CONTEXT_ENTITY");
				for (ValoDto valoDto : linestoRate) {

					produceWalletOperation(valoDto, walletOperation, firstWo);

					firstWo = false;
				}

			}
		} catch (Exception e) {
			// Any exception from a line stops the loop, so the remaining lines are skipped, and
			// the EDR is rejected.
			ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}

	}

	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException {
		// Do Nothing
		return linestoRate;
	}

	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo)
			throws BusinessException {
		try {
			Interval overlap = lineToRate.getOverlap();

			// Both bounds are truncated to midnight and one is added to the day difference so both
			// end days count; a difference of 30 days gives 31.
			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1);

			WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);
			ChargeInstance chargeInstance = walletOperation != null ? walletOperation.getChargeInstance() : null;
			ChargeTemplate chargeTemplate = chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
			// Falls back to one when the template or its multiplicator is missing, which leaves
			// the yearly price unscaled.
			BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null)
					? chargeTemplate.getUnitMultiplicator()
					: BigDecimal.ONE;

			PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(wo.getEdr());
			// The PoD is looked up from the EDR; without a segment the line fails and execute
			// rejects the whole EDR.
			if (pointOfDelivery == null || StringUtils.isBlank(pointOfDelivery.getPrmSegment())) {
				throw new BusinessException("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD");
			}

			List<String> validSegments = List.of("C4","C3","C2");

			// A line with no positive day count, or with a segment other than C4, C3 or C2,
			// produces no operation and returns null.
			if (overlapPeriod.compareTo(BigDecimal.ZERO) > 0 && validSegments.contains(pointOfDelivery.getPrmSegment())) {
				wo.setStartDate(overlapStart);
				wo.setEndDate(overlapEnd);

				Map<String, Object> rate = lineToRate.getRate();
				PeriodDto period = lineToRate.getPeriod();
				Integer rounding = lineToRate.getValoConfig().getRounding();
				RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();

				BigDecimal quantity = overlapPeriod;
				EDR edr = wo.getEdr();
				BigDecimal edrQuantity = edr.getQuantity();
				if (edrQuantity != null) {
					// Quantity is the day count times the EDR quantity; for example, 31 days with
					// an EDR quantity of 2 gives 62. A null EDR quantity leaves the day count as
					// the quantity.
					quantity = quantity.multiply(edrQuantity);
				}
				wo.setQuantity(quantity);

				// The five subscribed powers come from period properties that must hold Long
				// values for the cast to succeed; an absent property counts as zero.
				BigDecimal ps_hph = (period
						.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1") != null)
								? BigDecimal.valueOf(((Long) period
										.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1"))
										.longValue())
								: BigDecimal.ZERO;

				BigDecimal ps_hch = (period
						.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_2") != null)
								? BigDecimal.valueOf(((Long) period
										.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_2"))
										.longValue())
								: BigDecimal.ZERO;

				BigDecimal ps_hpe = (period
						.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_3") != null)
								? BigDecimal.valueOf(((Long) period
										.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_3"))
										.longValue())
								: BigDecimal.ZERO;

				BigDecimal ps_hce = (period
						.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_4") != null)
								? BigDecimal.valueOf(((Long) period
										.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_4"))
										.longValue())
								: BigDecimal.ZERO;

				BigDecimal ps_pte = (period
						.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_5") != null)
								? BigDecimal.valueOf(((Long) period
										.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_5"))
										.longValue())
								: BigDecimal.ZERO;

				// A missing withdrawal price counts as zero, so that time slot adds nothing to the
				// yearly sum.
				BigDecimal tarifHPH = (rate.get("prix_composant_soutirage_hph") != null)
						? (BigDecimal) rate.get("prix_composant_soutirage_hph")
						: BigDecimal.ZERO;

				BigDecimal tarifHCH = (rate.get("prix_composant_soutirage_hch") != null)
						? (BigDecimal) rate.get("prix_composant_soutirage_hch")
						: BigDecimal.ZERO;

				BigDecimal tarifHPE = (rate.get("prix_composant_soutirage_hpe") != null)
						? (BigDecimal) rate.get("prix_composant_soutirage_hpe")
						: BigDecimal.ZERO;

				BigDecimal tarifHCE = (rate.get("prix_composant_soutirage_hce") != null)
						? (BigDecimal) rate.get("prix_composant_soutirage_hce")
						: BigDecimal.ZERO;

				BigDecimal tarifPTE = (rate.get("prix_composant_soutirage_pte") != null)
						? (BigDecimal) rate.get("prix_composant_soutirage_pte")
						: BigDecimal.ZERO;

				BigDecimal tarifCc = (BigDecimal) rate.get("tarif_composante_comptage");
				BigDecimal tarifCg = (BigDecimal) rate.get("tarif_composante_gestion");

				BigDecimal unitPriceWithoutTax = BigDecimal.ONE;
				BigDecimal tarifMensuel = BigDecimal.ONE;

				BigDecimal tarifAnnuel = BigDecimal.ZERO;
				if (chargeTemplate == null) {
					throw new BusinessException("Aucun charge est utilisé");
				}
				String chargeCode = chargeTemplate.getCode();
				// For the management and metering codes, the rate value is the yearly amount
				// itself. The monthly figure is rounded to the configured scale, while the yearly
				// one is kept unrounded.
				if (chargeCode.equals(CH_VEMS_USG_ABO_TURPE_GESTION_SUP_36_HT)) {
					unitPriceWithoutTax = tarifCg.multiply(unitMuliplicator);
					tarifMensuel = tarifCg.divide(new BigDecimal(12), rounding, roundingMode);
					tarifAnnuel = tarifCg;

				} else if (chargeCode.equals(CH_VEMS_USG_ABO_TURPE_COMPTAGE_SUP_36_HT)) {
					unitPriceWithoutTax = tarifCc.multiply(unitMuliplicator);
					tarifMensuel = tarifCc.divide(new BigDecimal(12), rounding, roundingMode);
					tarifAnnuel = tarifCc;
				} else if (chargeCode.equals(CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_SUP_36_HT)) {
					// Mont annuel
					if (ps_pte != null) {
						tarifAnnuel = ps_pte.multiply(tarifPTE);
					}
					if (ps_hph != null) {
						tarifAnnuel = tarifAnnuel.add(ps_hph.subtract(ps_pte).multiply(tarifHPH));
					}
					if (ps_hch != null) {
						tarifAnnuel = tarifAnnuel.add(ps_hch.subtract(ps_hph).multiply(tarifHCH));
					}
					if (ps_hpe != null) {
						tarifAnnuel = tarifAnnuel.add(ps_hpe.subtract(ps_hch).multiply(tarifHPE));
					}
					if (ps_hce != null) {
						tarifAnnuel = tarifAnnuel.add(ps_hce.subtract(ps_hpe).multiply(tarifHCE));
					}

					tarifMensuel = tarifAnnuel.divide(new BigDecimal(12), rounding, roundingMode);
					// prix unitaire
					unitPriceWithoutTax = tarifAnnuel.multiply(unitMuliplicator);
				}

				// Turns the yearly price into a daily one by dividing by the period's year days;
				// for example, 432 over 365 at scale 4 with HALF_UP gives 1.1836.
				unitPriceWithoutTax = unitPriceWithoutTax.divide(period.getNbYearDays(), rounding, roundingMode);

				wo.setUnitAmountWithoutTax(unitPriceWithoutTax);
				// The helper receives the operation, which already carries the day-based quantity,
				// together with the daily unit price.
				ObrotoValoScriptHelper.calculateAmounts(wo, unitPriceWithoutTax, null);

				String idOpTraitement = edr.getParameter5();
				wo.setParameterExtra(idOpTraitement);

				String fta = (String) period.getPropertyNullSafe("cf_pod_elec_fta");

				// The custom fields record the powers, prices, dates and day count used, so the
				// operation keeps the inputs behind its amount; powers are stored as doubles.
				Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();
				setCfValue(valuesByCode, "cf_wo_ps_1", ps_hph != null ? ps_hph.doubleValue() : null);
				setCfValue(valuesByCode, "cf_wo_ps_2", ps_hch != null ? ps_hch.doubleValue() : null);
				setCfValue(valuesByCode, "cf_wo_ps_3", ps_hpe != null ? ps_hpe.doubleValue() : null);
				setCfValue(valuesByCode, "cf_wo_ps_4", ps_hce != null ? ps_hce.doubleValue() : null);
				setCfValue(valuesByCode, "cf_wo_ps_5", ps_pte != null ? ps_pte.doubleValue() : null);
				setCfValue(valuesByCode, "cf_wo_fta", fta);
				setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
				setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
				setCfValue(valuesByCode, "cf_wo_code_prix", rate.get("code_prix"));

				setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_1", tarifHPH);
				setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_2", tarifHCH);
				setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_3", tarifHPE);
				setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_4", tarifHCE);
				setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_5", tarifPTE);
				setCfValue(valuesByCode, "cf_wo_prix_composante_gestion", tarifCg);
				setCfValue(valuesByCode, "cf_wo_prix_composante_comptage", tarifCc);

				setCfValue(valuesByCode, "cf_wo_prix_unitaire_mensuel", tarifMensuel);
				setCfValue(valuesByCode, "cf_wo_prix_unitaire_annuel", tarifAnnuel);

				setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
				setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
				setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
				// Stored as an empty string when the EDR has no parameter7.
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
				// When the first line yields nothing, the incoming operation is created and its
				// row is then deleted by id with a native query, so no row for it stays in
				// billing_wallet_operation.
				if (firstWo) {
					walletOperationService.create(walletOperation);
					Long remove = walletOperation.getId();
					if (remove != null) {
						EntityManager entityManager = walletOperationService.getEntityManager();
						entityManager.createNativeQuery("delete from billing_wallet_operation where id = " + remove)
								.executeUpdate();
					}
				}
				return null;
			}

		} catch (Exception e) {
			// Every error, including the segment check, is rethrown with its message, and execute
			// turns it into an EDR rejection.
			throw new BusinessException(e.getMessage(), e);
		}
	}

}

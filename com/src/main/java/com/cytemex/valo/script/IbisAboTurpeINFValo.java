/*
 * Values the TURPE subscription components (management, metering and withdrawal) for an
 * electricity point of delivery and records one wallet operation per valued sub-period. `execute`
 * sets the `IS_CUSTOME` flag in the shared context before the inherited valuation runs. It then
 * passes every line from `VALO_RESULT` to `produceWalletOperation`, with `firstWo` true only for
 * the first. Each line is checked against the point of delivery's segment. The charge template's
 * code then picks which rate component becomes the yearly price, which is spread per day over 365
 * or 366 days. Every valued line is persisted, including the first.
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

public class IbisAboTurpeINFValo extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;

	/**
	 * These are charge template codes, matched in the switch in `produceWalletOperation`. Each
	 * regular code shares a branch with its `NEG` counterpart.
	 */
	private final String CH_VEMS_USG_ABO_TURPE_GESTION_INF_36 = "CH_VEMS_USG_ABO_TURPE_GESTION_INF_36";
	private final String CH_VEMS_USG_ABO_TURPE_COMPTAGE_INF_36 = "CH_VEMS_USG_ABO_TURPE_COMPTAGE_INF_36";
	private final String CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_INF_36 = "CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_INF_36";

	private final String CH_VEMS_USG_ABO_NEG_TURPE_GESTION_INF_36 = "CH_VEMS_USG_ABO_NEG_TURPE_GESTION_INF_36";
	private final String CH_VEMS_USG_ABO_NEG_TURPE_COMPTAGE_INF_36 = "CH_VEMS_USG_ABO_NEG_TURPE_COMPTAGE_INF_36";
	private final String CH_VEMS_USG_ABO_NEG_TURPE_SOUTIRAGE_INF_36 = "CH_VEMS_USG_ABO_NEG_TURPE_SOUTIRAGE_INF_36";

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {

			// The flag is written before `super.execute`, so the base valuation can read it from
			// the same map.
			methodContext.put("IS_CUSTOME", Boolean.TRUE);

			// Calculate valorisation
			super.execute(methodContext);

			// create wallet opp
			List<ValoDto> linestoRate = null;
			if (methodContext.containsKey("VALO_RESULT")) {
				linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
			}

			if (linestoRate != null) {
				boolean firstWo = true;
				WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
				for (ValoDto valoDto : linestoRate) {
					// Only the first call gets `firstWo` true, which lets
					// `prepareTheNewWalletOperation` treat the incoming operation differently from
					// the copies.
					this.produceWalletOperation(valoDto, walletOperation, firstWo);
					firstWo = false;
				}
			}

		} catch (Exception e) {
			// Failures from valuation or production reject the EDR rather than propagate.
			ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}

	}

	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException {
		// No extra filtering: the base valuation's lines pass through as they are.
		return linestoRate;
	}

	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo)
			throws BusinessException {

		try {

			Interval overlap = lineToRate.getOverlap();

			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			// Inclusive day count of the overlap: from the 1st to the 28th gives daysBetween 27
			// plus 1, so 28 days.
			BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1.0);

			WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);

			ChargeInstance chargeInstance = (walletOperation != null) ? walletOperation.getChargeInstance() : null;
			ChargeTemplate chargeTemplate = (chargeInstance != null) ? chargeInstance.getChargeTemplate() : null;
			BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null)
					? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;

			// Unlike the supplier script, the segment is checked for each line here, so a point of
			// delivery with no segment makes every line fail.
			PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(wo.getEdr());
			if (pointOfDelivery == null || StringUtils.isBlank(pointOfDelivery.getPrmSegment())) {
				throw new BusinessException("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD");
			}
			List<String> validSegments = List.of("C5");

			// Lines are valued only for a positive overlap and segment "C5"; any other segment
			// falls to the branch that returns null.
			if (overlapPeriod.compareTo(BigDecimal.ZERO) > 0 && validSegments.contains(pointOfDelivery.getPrmSegment())) {

				wo.setStartDate(overlapStart);
				wo.setEndDate(overlapEnd);

				Map<String, Object> rate = lineToRate.getRate();
				PeriodDto period = lineToRate.getPeriod();

				Integer rounding = lineToRate.getValoConfig().getRounding();
				RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();

				// The quantity defaults to the day count. For example, 31 days with EDR quantity 2
				// gives 62, and a null EDR quantity leaves it at 31.
				BigDecimal quantity = overlapPeriod;

				EDR edr = wo.getEdr();

				BigDecimal edrQuantity = edr.getQuantity();

				if (edrQuantity != null) {
					quantity = quantity.multiply(edrQuantity);// quantity = overlapPeriod * edr quantity
				}

				wo.setQuantity(quantity);
				

				// The subscribed power must be stored as a Long. Any other type throws a
				// ClassCastException, which is rewrapped as a BusinessException below.
				BigDecimal ps = BigDecimal.valueOf(
						(long) period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1"));

				BigDecimal tarifCc = (BigDecimal) rate.get("tarif_composante_comptage");
				BigDecimal tarifCg = (BigDecimal) rate.get("tarif_composante_gestion");
				BigDecimal tarifCs = (BigDecimal) rate.get("prix_composant_soutirage_bt");

				// These defaults survive only when the charge code matches no case: unit price 1,
				// monthly 1, annual 0.
				BigDecimal unitPriceWithoutTax = BigDecimal.ONE;

				BigDecimal tarifMensuel = BigDecimal.ONE;
				BigDecimal tarifAnnuel = BigDecimal.ZERO;

				// The template is required because its code chooses the rate component below.
				if (chargeTemplate == null) {
					throw new BusinessException("Aucun charge est utilisé");
				}

				String chargeCode = chargeTemplate.getCode();

				switch (chargeCode) {

				case CH_VEMS_USG_ABO_TURPE_GESTION_INF_36:
				case CH_VEMS_USG_ABO_NEG_TURPE_GESTION_INF_36:
					// Management and metering use their rate as the yearly price. Withdrawal
					// scales its rate by the subscribed power.
					unitPriceWithoutTax = tarifCg.multiply(unitMuliplicator);
					tarifMensuel = tarifCg.divide(new BigDecimal(12), rounding, roundingMode);
					tarifAnnuel = tarifCg;
					break;
				case CH_VEMS_USG_ABO_TURPE_COMPTAGE_INF_36:
				case CH_VEMS_USG_ABO_NEG_TURPE_COMPTAGE_INF_36:
					unitPriceWithoutTax = tarifCc.multiply(unitMuliplicator);
					tarifMensuel = tarifCc.divide(new BigDecimal(12), rounding, roundingMode);
					tarifAnnuel = tarifCc;
					break;
				case CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_INF_36:
				case CH_VEMS_USG_ABO_NEG_TURPE_SOUTIRAGE_INF_36:
					// For example, power 6 and rate 10 give a yearly 60, a monthly 5.00 at scale
					// 2, and a daily 60 / 365 = 0.1644 at scale 4 HALF_UP.
					unitPriceWithoutTax = ps.multiply(tarifCs).multiply(unitMuliplicator);
					tarifMensuel = tarifCs.multiply(ps).divide(new BigDecimal(12), rounding, roundingMode);
					tarifAnnuel = tarifCs.multiply(ps);
					break;
				}

				// The year length comes from the overlap, not from the period's year days as in
				// the supplier script, so a leap-year overlap divides by 366.
				BigDecimal yearDays = ObrotoValoScriptHelper.isLeapYear(overlap) ? BigDecimal.valueOf(366L)
						: BigDecimal.valueOf(365L);

				unitPriceWithoutTax = unitPriceWithoutTax.divide(yearDays, rounding, roundingMode);

				wo.setUnitAmountWithoutTax(unitPriceWithoutTax);
				ObrotoValoScriptHelper.calculateAmounts(wo, unitPriceWithoutTax, null);

				String idOpTraitement = edr.getParameter5();
				wo.setParameterExtra(idOpTraitement);

				// Fill CustomFieldValues of wallet operation

				String fta = (String) period.getPropertyNullSafe("cf_pod_elec_fta");

				Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();

				this.setCfValue(valuesByCode, "cf_wo_ps", ps);
				this.setCfValue(valuesByCode, "cf_wo_fta", fta);
				this.setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
				this.setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
				// The price code is taken directly from the rate map and is stored even when it is
				// null.
				this.setCfValue(valuesByCode, "cf_wo_code_prix", rate.get("code_prix"));
				this.setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage", tarifCs);
				this.setCfValue(valuesByCode, "cf_wo_prix_composante_gestion", tarifCg);
				this.setCfValue(valuesByCode, "cf_wo_prix_composante_comptage", tarifCc);
				this.setCfValue(valuesByCode, "cf_wo_prix_unitaire_mensuel", tarifMensuel);
				this.setCfValue(valuesByCode, "cf_wo_prix_unitaire_annuel", tarifAnnuel);
				this.setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
				this.setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
				this.setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
				this.setCfValue(valuesByCode, "cf_wo_type_abo", edr.getParameter7() != null ? edr.getParameter7() : "");
				this.setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

				CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);

				wo.setCfValues(customFieldValues);

				// Every valued line is created here, including the first, unlike the supplier
				// script, which creates only later lines.
				this.walletOperationService.create(wo);

				return wo;
			} else {

				// For the first line with nothing to value, the incoming operation is created to
				// obtain an id, and that row is then deleted. Later lines simply return null.
				if (firstWo) {
					this.walletOperationService.create(walletOperation);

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
			// Any exception, including the casts and the missing-template check, is rethrown as a
			// BusinessException with the original message and cause.
			throw new BusinessException(e.getMessage(), e);
		}
	}

}

/*
 * Values a supplier subscription charge for an electricity point of delivery and turns each valued
 * sub-period into wallet operations. `execute` first reads the point of delivery's segment from
 * the incoming operation's EDR and decides whether this charge applies to it. If not, it persists
 * the operation and immediately deletes its row. Otherwise the inherited valuation fills
 * `VALO_RESULT`, and `produceWalletOperation` prices each line per day from the yearly supplier
 * price. Only the first line reuses the incoming operation; later lines become new persisted
 * operations.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbisAboFournisseurPfValo36 extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;

	private Logger log = LoggerFactory.getLogger(this.getClass());

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {

			ObrotoValoScriptHelper.validateContextParams(methodContext);

			// The context entity is the wallet operation being valued; its EDR is the key used to
			// find the point of delivery.
			WalletOperation wo = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
			PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(wo.getEdr());
			if (pointOfDelivery == null || StringUtils.isBlank(pointOfDelivery.getPrmSegment())) {
				throw new BusinessException("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD");
			}
			List<String> validSegments = List.of("C5");

			// For the code `CH_VEMS_USG_ABO_FOUR_PF_INF_36` the charge is skipped unless the
			// segment is "C5". For any other code it is skipped when the segment is "C5". For
			// example, segment "C5" with that code gives canSkip false, and the line is valued.
			boolean canSkip = wo.getCode().equals("CH_VEMS_USG_ABO_FOUR_PF_INF_36")
					? !validSegments.contains(pointOfDelivery.getPrmSegment())
					: validSegments.contains(pointOfDelivery.getPrmSegment());

			if (canSkip) {
				// A skipped operation is first created so that it receives an id, and the native
				// delete then removes that same row. If create leaves the id null, nothing is
				// deleted.
				walletOperationService.create(wo);
				Long remove = wo.getId();
				if (remove != null) {
					EntityManager entityManager = walletOperationService.getEntityManager();
					entityManager.createNativeQuery("delete from billing_wallet_operation where id = " + remove)
							.executeUpdate();
				}
				return;
			}

			// Calculate valorisation
			super.execute(methodContext);

			// create wallet opp
			List<ValoDto> linestoRate = null;
			// `VALO_RESULT` is filled by `super.execute`; when the key is absent, no wallet
			// operation is produced.
			if (methodContext.containsKey("VALO_RESULT")) {
				linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
			}

			if (linestoRate != null) {
				boolean firstWo = true;
				WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
				for (ValoDto valoDto : linestoRate) {
					// `firstWo` is true only on the first iteration, so only the first line is
					// built from the incoming operation rather than a copy.
					this.produceWalletOperation(valoDto, walletOperation, firstWo);
					firstWo = false;
				}
			}

		} catch (Exception e) {
			// Any failure, including the missing-segment exception above, is handed to `rejectEdr`
			// instead of being rethrown.
			ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}

	}

	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo)
			throws BusinessException {
		try {

			Interval overlap = lineToRate.getOverlap();

			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			// The day count is inclusive: from the 1st to the 31st of a month, daysBetween is 30,
			// so overlapPeriod is 31. Both ends are truncated to midnight first, so times of day
			// do not change the count.
			BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1.0);
			WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);

			ChargeInstance chargeInstance = (walletOperation != null) ? walletOperation.getChargeInstance() : null;
			ChargeTemplate chargeTemplate = (chargeInstance != null) ? chargeInstance.getChargeTemplate() : null;
			// When there is no charge instance, template or multiplicator, the price is left
			// unscaled by using 1.
			BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null)
					? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;

			// A zero or negative overlap produces no operation and falls to the branch below.
			if (overlapPeriod.compareTo(BigDecimal.ZERO) > 0) {

				wo.setStartDate(overlapStart);
				wo.setEndDate(overlapEnd);

				Map<String, Object> rate = lineToRate.getRate();
				PeriodDto period = lineToRate.getPeriod();

				Integer rounding = lineToRate.getValoConfig().getRounding();
				RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();

				EDR edr = wo.getEdr();

				// The quantity scales the EDR quantity by the number of days. A null EDR quantity
				// throws here, and the exception is rewrapped below.
				BigDecimal quantity = edr.getQuantity().multiply(overlapPeriod);
				wo.setQuantity(quantity);

				BigDecimal ps = new BigDecimal(period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1").toString());

				BigDecimal priceFournisseur = new BigDecimal(rate.get("cf_price_value").toString());

				// The monthly price is only stored as a custom field and does not enter the
				// amounts. For example, 120 with rounding 2 gives 10.00.
				BigDecimal tarifMensuel = priceFournisseur.divide(BigDecimal.valueOf(12), rounding, roundingMode);
				BigDecimal tarifAnnuel = priceFournisseur;

				// The daily unit price is the yearly price over the period's year length. For
				// example, 120 × 1 / 365 at scale 4 HALF_UP is 0.3288.
				BigDecimal unitPriceWithoutTax = priceFournisseur.multiply(unitMuliplicator)
						.divide(period.getNbYearDays(), rounding, roundingMode);

				wo.setUnitAmountWithoutTax(unitPriceWithoutTax);
				ObrotoValoScriptHelper.calculateAmounts(wo, unitPriceWithoutTax, null);

				String idOpTraitement = edr.getParameter5();
				wo.setParameterExtra(idOpTraitement);

				// Fill CustomFieldValues of wallet operation

				Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();

				this.setCfValue(valuesByCode, "cf_wo_ps_1", ps);
				this.setCfValue(valuesByCode, "cf_wo_option_tarifaire_fournisseur",
						period.getPropertyNullSafe("cf_option_tarifaire"));
				this.setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
				this.setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
				this.setCfValue(valuesByCode, "cf_wo_prix_unitaire_mensuel", tarifMensuel);
				this.setCfValue(valuesByCode, "cf_wo_prix_unitaire_annuel", tarifAnnuel);
				this.setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
				this.setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
				this.setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
				this.setCfValue(valuesByCode, "cf_wo_type_abo", edr.getParameter7() != null ? edr.getParameter7() : "");
				this.setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

				CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);

				wo.setCfValues(customFieldValues);

				// Only operations after the first are persisted here; the first is returned
				// without a create call.
				if(!firstWo) {
					this.walletOperationService.create(wo);
				}

				return wo;
			} else {

				// For an empty overlap on the first line, the incoming operation is created and
				// then deleted, as in the skip path of `execute`.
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
			// Every failure leaves as a BusinessException that keeps the original message and
			// cause, which `execute` then passes to `rejectEdr`.
			throw new BusinessException(e.getMessage(), e);
		}
	}

	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException {
		// The lines from the base valuation are returned unchanged.
		return linestoRate;
	}
}

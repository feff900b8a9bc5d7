/*
 * Rates TCCFE wallet operations unless the subscription is exempt. execute reads the subscription
 * field "cf_sub_exo_tccfe", and only an explicit false leads to rating. In that case it loads the
 * EDR's point of delivery and sets the EDR's parameter9 to a profile chosen from its segment. It
 * then runs the base valorisation and turns each "VALO_RESULT" line into a wallet operation
 * through produceWalletOperation. In every other case the wallet operation is created and then
 * deleted by id. Each produced quantity is prorated by the share of EDR days that the line's
 * overlap covers, and priced at the rate's "prix_tccfe_mwh".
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

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

public class IbisTccfeValo extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;
	/**
	 * Resolved once per instance through getServiceInterface, using the simple class name as the
	 * lookup key.
	 */
	private CustomFieldInstanceService cfiService = (CustomFieldInstanceService) this.getServiceInterface(CustomFieldInstanceService.class.getSimpleName());

	@SuppressWarnings("unchecked")
	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
			ObrotoValoScriptHelper.validateContextParams(methodContext);

			WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
			Subscription subscription = walletOperation.getSubscription();
			Boolean subExoTccfe = (Boolean) cfiService.getCFValue(subscription, "cf_sub_exo_tccfe");
			// Boolean.FALSE.equals makes a null value, an unset field, take the exempt branch just
			// as true does.
			if (Boolean.FALSE.equals(subExoTccfe)) {
				PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(walletOperation.getEdr());

				if (pointOfDelivery != null && !StringUtils.isBlank(pointOfDelivery.getPrmSegment())) {
					// Segment "C5" selects profile "BTINF", and any other non-blank segment
					// selects "BTSUP_HT"; nothing here restores parameter9 afterwards.
					String profile = (pointOfDelivery.getPrmSegment().equals("C5")) ? "BTINF" : "BTSUP_HT";
					walletOperation.getEdr().setParameter9(profile);

					super.execute(methodContext);

					List<ValoDto> linestoRate = null;
					if (methodContext.containsKey("VALO_RESULT")) {
						linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
					}

					if (linestoRate != null) {
						// firstWo is true only for the first line, so only the first call skips
						// the create in produceWalletOperation.
						boolean firstWo = true;
						for (ValoDto valoDto : linestoRate) {
							produceWalletOperation(valoDto, walletOperation, firstWo);
							firstWo = false;
						}
					}

					return;
				} else {
					// A missing point of delivery or a blank segment ends up in the catch below
					// and is passed to rejectEdr.
					throw new BusinessException("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD");
				}
			} else {
				// Exempted subscription: the wallet operation is persisted then deleted
				walletOperationService.create(walletOperation);
				// The id is read after create; when it is still null, the delete is skipped.
				Long remove = walletOperation.getId();
				if (remove != null) {
					EntityManager entityManager = walletOperationService.getEntityManager();
					// The row is deleted by id with native SQL on billing_wallet_operation,
					// through the service's EntityManager.
					entityManager.createNativeQuery("delete from billing_wallet_operation where id = " + remove).executeUpdate();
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

			Date edrStartDate = DateUtils.setTimeToZero(edr.getDateParam1());
			Date edrEndDate = DateUtils.setTimeToZero(edr.getDateParam2());
			// The inclusive day count of the EDR period (dateParam1 to dateParam2) is the
			// denominator for prorating below.
			BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1);

			Interval overlap = lineToRate.getOverlap();
			Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
			Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
			BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1);

			WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);

			ChargeInstance chargeInstance = walletOperation != null ? walletOperation.getChargeInstance() : null;
			ChargeTemplate chargeTemplate = chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
			// The multiplicator defaults to one when the charge instance, the template or its
			// multiplicator is absent; it scales the quantity, not the price.
			BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null) ? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;

			// An overlap with no days returns null before any date or amount is set on wo.
			if (overlapPeriod.compareTo(BigDecimal.ZERO) <= 0) {
				return null;
			}

			wo.setStartDate(overlapStart);
			wo.setEndDate(overlapEnd);

			Map<String, Object> rate = lineToRate.getRate();
			Integer rounding = lineToRate.getValoConfig().getRounding();
			RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();
			// Quantity prorated over the overlapping days of the EDR period
			BigDecimal quantity = wo.getEdr().getQuantity().multiply(unitMuliplicator).multiply(overlapPeriod).divide(edrPeriod, rounding, roundingMode);
			// Example: quantity 10, multiplicator 1 and a 15-day overlap of a 30-day EDR period
			// give 10 × 1 × 15 / 30 = 5.00 at rounding 2.
			wo.setQuantity(quantity);

			// The rate value is cast directly, so it must already be a BigDecimal; any other type
			// throws and is rewrapped below.
			BigDecimal consoPrice = (BigDecimal) rate.get("prix_tccfe_mwh");
			wo.setUnitAmountWithoutTax(consoPrice);
			ObrotoValoScriptHelper.calculateAmounts(wo, consoPrice, null);
			wo.setParameterExtra(edr.getParameter5());

			// The INSEE code comes from the matched rate line, not from the EDR.
			String codeInsee = (String) rate.get("code_insee");
			Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();
			setCfValue(valuesByCode, "cf_wo_code_insee", codeInsee);
			setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
			setCfValue(valuesByCode, "cf_wo_id_prm", wo.getEdr().getAccessCode());
			setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
			setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
			setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
			setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

			CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
			wo.setCfValues(customFieldValues);

			// Only wallet operations after the first are created here.
			if (!firstWo) {
				walletOperationService.create(wo);
			}

			return wo;
		} catch (Exception e) {
			// The original message and cause are kept for rejectEdr in execute.
			throw new BusinessException(e.getMessage(), e);
		}
	}
}

/*
 * Rates one incoming wallet operation by splitting it over the valuation lines found in the
 * context under "VALO_RESULT" once the parent script has run. Each line gets its own wallet
 * operation. The EDR quantity is prorated by the days the line overlaps the EDR's inclusive date
 * range, and it is priced with a per-MWh rate that a subscription custom field can override.
 * execute passes a flag so that only the first line is treated as the incoming operation. Any
 * failure ends in the EDR being rejected through the helper.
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
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;

public class IbisCspeValo extends ObrotoValoScript implements IObrotoValo {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        try {
            // The parent call runs before the context is read, so only what sits under VALO_RESULT
            // after it is rated.
            super.execute(methodContext);

            List<ValoDto> linestoRate = null;
            if (methodContext.containsKey("VALO_RESULT")) {
                linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
            }

            if (linestoRate != null) {
                boolean firstWo = true;
                WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
                for (ValoDto valoDto : linestoRate) {
                    // The flag is true only for the first line. The returned operation is ignored
                    // here, so a line that yields null produces nothing.
                    produceWalletOperation(valoDto, walletOperation, firstWo);
                    firstWo = false;
                }
            }
        } catch (Exception e) {
            // Exceptions do not propagate; every failure, including those wrapped by
            // produceWalletOperation, becomes an EDR rejection.
            ObrotoValoScriptHelper.rejectEdr(e, methodContext);
        }

    }

    @Override
    public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {

        try {
            EDR edr = walletOperation.getEdr();
            Date edrStartDate = DateUtils.setTimeToZero(edr.getDateParam1());
            Date edrEndDate = DateUtils.setTimeToZero(edr.getDateParam2());
            // Adding one makes the count include both end days: if daysBetween gives 30 for 1 to
            // 31 January, the period is 31.
            BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1.0);

            // calculate quantity
            Interval overlap = lineToRate.getOverlap();
            Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
            Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
            BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1.0);

            Subscription subscription = edr.getSubscription();

            WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);

            ChargeInstance chargeInstance = (walletOperation != null) ? walletOperation.getChargeInstance() : null;
            ChargeTemplate chargeTemplate = (chargeInstance != null) ? chargeInstance.getChargeTemplate() : null;
            // Without a template or multiplicator, the quantity is scaled by one.
            BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null) ? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;

            // An empty or inverted overlap returns null before any date, amount or persistence is
            // applied.
            if (overlapPeriod.compareTo(BigDecimal.ZERO) <= 0) {
                return null;
            }

            // set the start/end dates
            wo.setStartDate(overlapStart);
            wo.setEndDate(overlapEnd);

            Map<String, Object> rate = lineToRate.getRate();
            Integer rounding = lineToRate.getValoConfig().getRounding();
            RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();
            // Quantity is EDR quantity times multiplicator times overlap days over EDR days. For
            // example, 310 × 1 × 10 / 31 gives 100, kept at the configured scale and rounding
            // mode.
            BigDecimal quantity = wo.getEdr().getQuantity().multiply(unitMuliplicator).multiply(overlapPeriod).divide(edrPeriod, rounding, roundingMode);

            // set the quantity
            wo.setQuantity(quantity);

            // set amounts
            BigDecimal cspePrice = new BigDecimal(rate.get("prix_ticfe_mwh").toString());
            // The override wins over the rate. The value dated at the overlap start is used first,
            // then the undated value.
            if (subscription.hasCfValue("cf_sub_ticfe_price_overload")) {
                if (subscription.getCfValue("cf_sub_ticfe_price_overload", overlapStart) != null) {
                    cspePrice = new BigDecimal(subscription.getCfValue("cf_sub_ticfe_price_overload", overlapStart).toString());
                } else {
                    cspePrice = new BigDecimal(subscription.getCfValue("cf_sub_ticfe_price_overload").toString());
                }
            }
            wo.setUnitAmountWithoutTax(cspePrice);

            // Amounts are derived from the chosen unit price; the helper receives null for its
            // third argument.
            ObrotoValoScriptHelper.calculateAmounts(wo, cspePrice, null);

            String idOpTraitement = edr.getParameter5();
            wo.setParameterExtra(idOpTraitement);

            // set wallet operation extra parameters
            Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<String, List<CustomFieldValue>>();
            setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
            setCfValue(valuesByCode, "cf_wo_id_prm", wo.getEdr().getAccessCode());
            setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
            setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
            // Records the prorating day count used in the quantity, so the split can be traced.
            setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
            setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

            CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
            wo.setCfValues(customFieldValues);

            // The first operation is not created here; later ones are saved at once as new
            // records.
            if (!firstWo) {
                walletOperationService.create(wo);
            }
            return wo;
        } catch (Exception e) {
            // Wraps any failure so execute sees it and rejects the EDR.
            throw new BusinessException(e.getMessage(), e);
        }
    }

    @Override
    public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext) throws BusinessException {

        // No extra filtering; the lines are returned unchanged.
        return linestoRate;
    }

}

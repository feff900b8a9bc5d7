/*
 * Rating script built on the shared valorisation flow for one wallet operation. execute validates
 * the context and runs the parent with the EDR marked. It then reads the VALO_RESULT list from the
 * context and turns each line into a wallet operation through produceWalletOperation. Each line
 * prorates the EDR quantity by its overlap days, prices it from the rate map's cf_price_value and
 * tags the operation with custom fields taken from the EDR and the period. Any exception reaches
 * the caller as a BusinessException that carries the original message.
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

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;

public class ObrotoConsoFourValo extends ObrotoValoScript implements IObrotoValo {
    private static final long serialVersionUID = 1L;

    @Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
		    ObrotoValoScriptHelper.validateContextParams(methodContext);
	        WalletOperation wo = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
            // parameter9 is set to "CONSO_FOUR" only while the parent run executes. The old value
            // is put back once it ends, even when it throws.
            String oldparam9Value=wo.getEdr().getParameter9();
	        wo.getEdr().setParameter9("CONSO_FOUR");
            try {
                super.execute(methodContext);
            } finally {
                wo.getEdr().setParameter9(oldparam9Value);
            }
	        List<ValoDto> linestoRate = null;
	        // A missing key or a null list means no lines. An empty list also produces nothing,
	        // because of the isNotEmpty check.
	        if (methodContext.containsKey("VALO_RESULT")) {
                linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
            }
	        if (linestoRate != null) {
                // firstWo is true only for the first line. produceWalletOperation passes it to
                // prepareTheNewWalletOperation and skips walletOperationService.create for that
                // line, so this loop creates only the second and later lines.
                boolean firstWo = true;
	            WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
	            if(CollectionUtils.isNotEmpty(linestoRate)) {
                    for (ValoDto valoDto : linestoRate) {
                        produceWalletOperation(valoDto, walletOperation, firstWo);
                        firstWo = false;
                    }
	            }
	        }
		} catch (Exception e) {
		    throw new BusinessException(e.getMessage(),e);
		}
		
	}

    @Override
    public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext) throws BusinessException {
        // En entrée, la quantité de l’EDR ne doit pas être égale à 0. Sinon, rejet : "Aucune quantité déterminée au niveau de l'EDR"
        WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
        // compareTo is used instead of equals, so zero at any scale, such as 0.00, is rejected
        // along with null.
        if (walletOperation.getEdr().getQuantity() == null || walletOperation.getEdr().getQuantity().compareTo(BigDecimal.ZERO) == 0) {
            throw new BusinessException("Aucune quantité déterminée au niveau de l'EDR");
        }
        return linestoRate;
    }
	
    @Override
    public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {
    
    	try {
    	    EDR edr = walletOperation.getEdr();
    	    Date edrStartDate = DateUtils.setTimeToZero(edr.getDateParam1());
    	    Date edrEndDate = DateUtils.setTimeToZero(edr.getDateParam2());
    	    // Both spans count inclusive whole days: the times are cleared first and one is added
    	    // to daysBetween, so a span that starts and ends on the same day counts 1.
    	    BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1);
    	    
    	    Interval overlap = lineToRate.getOverlap();
    	    Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
            Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
            BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1);
            
    	    WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);
    	    ChargeInstance chargeInstance = walletOperation != null ? walletOperation.getChargeInstance() : null;
            ChargeTemplate chargeTemplate = (chargeInstance != null) ? chargeInstance.getChargeTemplate() : null;
            BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null) ? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;
            // An overlap that ends before it starts gives zero or fewer days. The line then
            // returns null without reaching create, and execute ignores that null.
            if (overlapPeriod.compareTo(BigDecimal.ZERO) <= 0) {
                return null;
            }
    	    Map<String, Object> rate = lineToRate.getRate();
            PeriodDto period = lineToRate.getPeriod();
    	    Integer rounding = lineToRate.getValoConfig().getRounding();
    	    RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();
            BigDecimal edrQuantity = wo.getEdr().getQuantity();
            if (edrQuantity != null) {
                // Quantity is prorated as overlap days over EDR days and rounded to the configured
                // scale and mode. For example, quantity 300, multiplier 1 and a 10-day overlap in
                // a 30-day EDR span give 300 × 1 × 10 / 30 = 100. It is read from the prepared
                // operation's EDR, and when that quantity is null the operation keeps its prepared
                // quantity.
                BigDecimal quantity = edrQuantity.multiply(unitMuliplicator).multiply(overlapPeriod).divide(edrPeriod, rounding, roundingMode);
                wo.setQuantity(quantity);
            }
    	    // The price is parsed from the value's string form, so either a number or a numeric
    	    // string works. A missing key throws here, and the catch below wraps the exception.
    	    BigDecimal consoPrice = new BigDecimal(rate.get("cf_price_value").toString());
    	    wo.setUnitAmountWithoutTax(consoPrice);
    	    ObrotoValoScriptHelper.calculateAmounts(wo, consoPrice, null);
    	    Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<String, List<CustomFieldValue>>();
    	    wo.setStartDate(overlapStart);
    	    wo.setEndDate(overlapEnd);
    	    setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
    	    setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
    	    setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
    	    setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
    	    setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
    	    setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());
    	    // The meter-number field is set only when the period carries cf_pod_elec_num_serie,
    	    // and that value must be a String or the cast throws.
    	    Object numCompteurObj = period.getPropertyNullSafe("cf_pod_elec_num_serie");
    	    if (numCompteurObj != null) {
    	        setCfValue(valuesByCode, "cf_wo_numero_compteur", (String)numCompteurObj );
    	    }
    	    CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
    	    wo.setCfValues(customFieldValues);
            if(!firstWo) {
                walletOperationService.create(wo);
            }
    	    return wo;
    	
    	} catch (Exception e) {
    	    // Every failure in this method, including null keys and bad casts, is rethrown as a
    	    // BusinessException that keeps the message, which execute then wraps once more.
    	    throw new BusinessException(e.getMessage(),e);
    	}
    }


}

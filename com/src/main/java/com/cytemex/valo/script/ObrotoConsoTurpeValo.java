/*
 * Rating script on the shared valorisation flow. execute runs the parent directly, without context
 * validation or EDR marking, reads the VALO_RESULT lines from the context and produces one wallet
 * operation per line. The multiplier's sign goes onto the unit price, while its absolute value
 * scales the quantity. applyMoreSpeceficFilters holds the rule that the EDR quantity must be
 * non-zero.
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
 * Rates Turpe consumption per overlap period. The quantity is prorated as in ObrotoConsoFourValo,
 * but any error rejects the EDR rather than propagating.
 */
public class ObrotoConsoTurpeValo extends ObrotoValoScript implements IObrotoValo {
    private static final long serialVersionUID = 1L;

    @Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {
		
	        super.execute(methodContext);
	        List<ValoDto> linestoRate = null;
	        if (methodContext.containsKey("VALO_RESULT")) {
                linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
            }
	        if (linestoRate != null) {
                boolean firstWo = true;
	            WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
	           
	                // The list is only null-checked, so an empty list produces nothing. The first
	                // line's operation is returned without create, while later lines go through
	                // walletOperationService.create.
	                for (ValoDto valoDto : linestoRate) {
	                    
	                    produceWalletOperation(valoDto, walletOperation, firstWo);
	                    firstWo = false;
	                
	            }
	        }
		} catch (Exception e) {
		    ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}
		
	}

    @Override
    public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext) throws BusinessException {
        WalletOperation wo = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
        EDR edr = wo.getEdr();
        BigDecimal quantity = edr.getQuantity();
        if (quantity != null && quantity.compareTo(BigDecimal.ZERO) != 0) {
            return linestoRate;
        }
        // Null and zero at any scale (compareTo, so 0.00 as well) both fail with the code
        // ERR_VAL_204.
        throw new BusinessException("ERR_VAL_204");
    }
	
    @Override
    public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {
    
    	try {
    	    EDR edr = walletOperation.getEdr();
    	    Date edrStartDate = DateUtils.setTimeToZero(edr.getDateParam1());
    	    Date edrEndDate = DateUtils.setTimeToZero(edr.getDateParam2());
    	    // Inclusive day counts: the times are cleared and one is added, so a single-day span
    	    // counts 1.
    	    BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1);
    	    
    	    Interval overlap = lineToRate.getOverlap();
    	    Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
            Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
            BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1);
            
    	    WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);
    	    ChargeInstance chargeInstance = walletOperation != null ? walletOperation.getChargeInstance() : null;
            ChargeTemplate chargeTemplate = (chargeInstance != null) ? chargeInstance.getChargeTemplate() : null;
            BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null) ? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;
            // Zero or negative overlap days return null before any price or field is set, and
            // execute ignores the null.
            if (overlapPeriod.compareTo(BigDecimal.ZERO) <= 0) {
                return null;
            }
    	    Map<String, Object> rate = lineToRate.getRate();
            PeriodDto period = lineToRate.getPeriod();
    	    Integer rounding = lineToRate.getValoConfig().getRounding();
    	    RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();
            BigDecimal edrQuantity = edr.getQuantity();
            // Uses the EDR quantity directly, so a null quantity throws here. The multiplier's
            // absolute value is used, so the quantity keeps the EDR's sign. For example, quantity
            // 300, multiplier -2 and a 10-day overlap in a 30-day span give 300 × 2 × 10 / 30 =
            // 200, rounded per config.
            BigDecimal quantity = edrQuantity.multiply(unitMuliplicator.abs()).multiply(overlapPeriod).divide(edrPeriod, rounding, roundingMode);
            // This is a direct cast, so the rate value must already be a BigDecimal or a
            // ClassCastException follows. If the key is missing, the next line throws instead.
            BigDecimal unitPriceWithoutTax = (BigDecimal) rate.get("prix_conso_mwh");
            // Multiplying by the multiplier and dividing by its absolute value keeps the price's
            // size and applies only the multiplier's sign. Price 50 with multiplier -2 becomes 50
            // × -2 / 2 = -50, always an exact division. A zero multiplier divides by zero and
            // throws ArithmeticException.
            unitPriceWithoutTax = unitPriceWithoutTax.multiply(unitMuliplicator).divide(unitMuliplicator.abs());
            // The quantity is set on the operation before calculateAmounts receives it.
            wo.setQuantity(quantity);
            ObrotoValoScriptHelper.calculateAmounts(wo, unitPriceWithoutTax, null);
            String idOpTraitement=edr.getParameter5();
            // parameter5 is stored twice: in parameterExtra and in the
            // cf_wo_id_operation_de_traitement custom field below.
            wo.setParameterExtra(idOpTraitement);
            wo.setUnitAmountWithoutTax(unitPriceWithoutTax);
    	    wo.setStartDate(overlapStart);
    	    wo.setEndDate(overlapEnd);
    	    Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<String, List<CustomFieldValue>>();
    	    // setCfValue is called even when the period lacks cf_pod_elec_fta, because the cast
    	    // passes null through. A non-String value throws.
    	    setCfValue(valuesByCode, "cf_wo_fta", (String) period.getPropertyNullSafe("cf_pod_elec_fta"));
    	    setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
    	    setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
    	    setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
    	    setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
    	    // The day count is stored as a long here, unlike the BigDecimal in ObrotoConsoFourValo.
    	    setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod.longValue());
    	    setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement",idOpTraitement);
    	    CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
    	    wo.setCfValues(customFieldValues);
            if(!firstWo) {
                walletOperationService.create(wo);
            }
    	    
    	    return wo;
    	
    	} catch (Exception e) {
    	    throw new BusinessException(e.getMessage(),e);
    	}
    }


}

/*
 * Computes CTA charges for a wallet operation from the rate lines left in the execution context
 * and a custom coefficient table. For each rate line, prepareTurpePeriod clips the period to its
 * overlap, normalises the five subscribed powers and the component prices onto it, and stores a
 * yearly turpe_amount. execute then matches each prepared period against the rows of TAB_VEMS_CTA
 * and calls produceCtaWalletOperation once per overlapping row that carries a coefficient. That
 * method reads back the values prepareTurpePeriod wrote on the period and builds one operation
 * priced per day. The firstWo flag is threaded through the calls and stays true only until the
 * first operation is produced; every failure ends in rejectEdr.
 */
package com.cytemex.valo.script;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.ObrotoValoScriptHelper;
import com.obroto.valo.script.utils.IObrotoValo;
import com.obroto.valo.script.utils.PeriodDto;
import com.obroto.valo.script.utils.ValoConfigDto;
import com.obroto.valo.script.utils.ValoDto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.Interval;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomTableService;

/**
 * All output comes from execute: produceWalletOperation returns null and applyMoreSpeceficFilters
 * passes the list through.
 */
public class IbisCtaValo extends ObrotoValoScript implements IObrotoValo {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Table_CTA.
     */
    private static final String CUSTOM_TABLE_TAB_COEFF_CTA = "TAB_VEMS_CTA";

    /**
     * Looked up by name when the script instance is built; execute uses it to read the CTA
     * coefficient table.
     */
    private CustomTableService customTableService = (CustomTableService) getServiceInterface("CustomTableService");

    /**
     * Check if the power is long
     *
     *
     * @param value the value of power
     */
    private BigDecimal checkTypePuissance(Object value) {
        BigDecimal result = null;
        // A Long power is widened to BigDecimal. Any other non-null type is cast, so an Integer or
        // String throws ClassCastException, which prepareTurpePeriod wraps in a BusinessException.
        if (value instanceof Long) {
            result = BigDecimal.valueOf(((Long) value).longValue());
        } else {
            result = (BigDecimal) value;
        }
        return result;
    }

    /**
     *
     * prepare Turpe period : take data from tab and calculate turpe unite price an put it on period
     */

    public PeriodDto prepareTurpePeriod(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {

        try {
            PeriodDto period = lineToRate.getPeriod();
            Interval overlap = lineToRate.getOverlap();

            Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
            Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
            // Adds one so both boundary days count: if daysBetween gives 30 for the 1st to the
            // 31st, the period is 31 days.
            BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1d);

            // A non-positive span means nothing to rate; execute skips a null period.
            if (overlapPeriod.compareTo(BigDecimal.ZERO)<=0) {
                return null;
            }

            // The period object comes from lineToRate and is changed in place, so its dates become
            // the midnight-aligned overlap bounds.
            period.setEndDate(null);
            period.setStartDate(overlapStart);
            period.setEndDate(overlapEnd);

            Map<String, Object> rate = lineToRate.getRate();

            BigDecimal ps_hph = period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1") !=null ? checkTypePuissance(period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1")):BigDecimal.ZERO;
            BigDecimal ps_hch = period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_2") !=null ? checkTypePuissance(period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_2")):BigDecimal.ZERO;
            BigDecimal ps_hpe = period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_3") !=null ? checkTypePuissance(period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_3")):BigDecimal.ZERO;
            BigDecimal ps_hce = period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_4") !=null ? checkTypePuissance(period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_4")):BigDecimal.ZERO;
            BigDecimal ps_pte = period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_5") !=null ? checkTypePuissance(period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_5")):BigDecimal.ZERO;

            period.setPropertyNullSafe("cf_pod_elec_puiss_souscrite_1", ps_hph);
            period.setPropertyNullSafe("cf_pod_elec_puiss_souscrite_2", ps_hch);
            period.setPropertyNullSafe("cf_pod_elec_puiss_souscrite_3", ps_hpe);
            period.setPropertyNullSafe("cf_pod_elec_puiss_souscrite_4", ps_hce);
            period.setPropertyNullSafe("cf_pod_elec_puiss_souscrite_5", ps_pte);

            // Extract composant values from rate
            BigDecimal tarifHPH = rate.get("prix_composant_soutirage_hph") != null ? (BigDecimal) rate.get("prix_composant_soutirage_hph") : BigDecimal.ZERO;
            // A missing withdrawal price becomes zero; the counting and management components are
            // read as they are.
            BigDecimal tarifHCH = rate.get("prix_composant_soutirage_hch") != null ? (BigDecimal) rate.get("prix_composant_soutirage_hch") : BigDecimal.ZERO;
            BigDecimal tarifHPE = rate.get("prix_composant_soutirage_hpe") != null ? (BigDecimal) rate.get("prix_composant_soutirage_hpe") : BigDecimal.ZERO;
            BigDecimal tarifHCE = rate.get("prix_composant_soutirage_hce") != null ? (BigDecimal) rate.get("prix_composant_soutirage_hce") : BigDecimal.ZERO;
            BigDecimal tarifPTE = rate.get("prix_composant_soutirage_pte") != null ? (BigDecimal) rate.get("prix_composant_soutirage_pte") : BigDecimal.ZERO;
            BigDecimal tarifCc = (BigDecimal) rate.get("tarif_composante_comptage");
            BigDecimal tarifCg = (BigDecimal) rate.get("tarif_composante_gestion");
            
            // Set PriceUnit on period
            period.setPropertyNullSafe("tarif_composante_comptage", tarifCc);
            // Stored on the period so produceCtaWalletOperation can copy them into the operation's
            // custom fields.
            period.setPropertyNullSafe("tarif_composante_gestion", tarifCg);
            period.setPropertyNullSafe("prix_composant_soutirage_hph", tarifHPH);
            period.setPropertyNullSafe("prix_composant_soutirage_hch", tarifHCH);
            period.setPropertyNullSafe("prix_composant_soutirage_hpe", tarifHPE);
            period.setPropertyNullSafe("prix_composant_soutirage_hce", tarifHCE);
            period.setPropertyNullSafe("prix_composant_soutirage_pte", tarifPTE);
            // Calculate PriceUnit on period

            BigDecimal unitPriceWithoutTax = BigDecimal.ZERO;
            // Each withdrawal term prices a power's step over the previous tier: ps5*t5 +
            // (ps1-ps5)*t1 + (ps2-ps1)*t2 + (ps3-ps2)*t3 + (ps4-ps3)*t4. Example with ps5=10,
            // ps1=20, ps2=30, ps3=30, ps4=40 and prices t5=10, t1=8, t2=6, t3=5, t4=4:
            // 100+80+60+0+40 = 280. A power lower than the tier before it gives a negative term.
            if (ps_pte != null)
                unitPriceWithoutTax = ps_pte.multiply(tarifPTE);
            if (ps_hch != null)
                unitPriceWithoutTax = unitPriceWithoutTax.add(ps_hch.subtract(ps_hph).multiply(tarifHCH));
            if (ps_hpe != null)
                unitPriceWithoutTax = unitPriceWithoutTax.add(ps_hpe.subtract(ps_hch).multiply(tarifHPE));
            if (ps_hph != null)
                unitPriceWithoutTax = unitPriceWithoutTax.add(ps_hph.subtract(ps_pte).multiply(tarifHPH));
            if (ps_hce != null)
                unitPriceWithoutTax = unitPriceWithoutTax.add(ps_hce.subtract(ps_hpe).multiply(tarifHCE));
            // The management and counting components are added once, independent of the powers.
            // With cg=15 and cc=5, the example above gives 300.
            unitPriceWithoutTax = unitPriceWithoutTax.add(tarifCg.add(tarifCc));
            // produceCtaWalletOperation divides this by the days in the year, so it acts as an
            // annual amount.
            period.setPropertyNullSafe("turpe_amount", unitPriceWithoutTax);
            return period;
        } catch (Exception e) {
            // Any failure, including a ClassCastException from a wrongly typed rate value, is
            // rethrown as a BusinessException.
            throw new BusinessException(e.getMessage(), e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        try {
            // Put into the context before delegating so the base script sees it during
            // super.execute.
            methodContext.put("IS_CUSTOME", Boolean.TRUE);
            super.execute(methodContext);

            // Get Context Entity of WalletOperation type.
            WalletOperation wo = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
            // Stays null when the context holds no VALO_RESULT. In the C2–C4 branch, the emptiness
            // check below then rejects the EDR.
            List<ValoDto> linestoRate = null;

            // Get result from Valo
            if (methodContext.containsKey("VALO_RESULT")) {
                linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
            }

            // Select the pod of the EDR and check its segment
            PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(wo.getEdr());
            // A missing PoD or a blank segment raises an error, which the catch below turns into
            // an EDR rejection.
            if (pointOfDelivery == null || StringUtils.isBlank(pointOfDelivery.getPrmSegment())) {
                throw new BusinessException("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD");
            }
            List<String> validSegments = List.of("C4","C3","C2");
            // For segments other than C4, C3 and C2, no CTA is computed. The operation is created
            // to obtain an id, that row is removed by a native delete, and the method returns
            // without rejecting.
            if (!validSegments.contains(pointOfDelivery.getPrmSegment())) {
            	walletOperationService.create(wo);
            	Long remove = wo.getId();
            	if(remove != null)
            	{
                    EntityManager entityManager = walletOperationService.getEntityManager();
                    entityManager.createNativeQuery("delete from billing_wallet_operation where id = " + remove).executeUpdate();                    
            	}
            	
            	return;
            } 
            else {
                // A null or empty rate list has nothing to price.
                if (!CollectionUtils.isNotEmpty(linestoRate)) {
                    throw new BusinessException("ERR_VAL_001-Impossible de s\u00e9lectionner un prix pour cette p\u00e9riode");
                }
                // Récupérer le CET
                CustomEntityTemplate ctaCet = customTableService.getCET(CUSTOM_TABLE_TAB_COEFF_CTA);
                // Récuperer les valeurs pour le CET
                List<Map<String, Object>> ctaList = customTableService.list(ctaCet.getDbTablename(), null);
                // An empty coefficient table cannot match any period.
                if (!CollectionUtils.isNotEmpty(ctaList)) {
                    throw new BusinessException("ERR_VAL_001-Impossible de s\u00e9lectionner un prix pour cette p\u00e9riode");
                }
                
                
                // Shared across all periods, so only the very first produced operation gets true;
                // noPriceFoundCta records whether any row matched at all.
                boolean firstWo = true;
                boolean noPriceFoundCta = true;
                for (ValoDto valoDto : linestoRate) {
                    
                	 // Returns null for a non-positive overlap, and such a line is skipped.
                	 PeriodDto period = prepareTurpePeriod(valoDto, wo,firstWo);
                    
                    
                    
                    if (period != null) {
                        boolean atLeastOnePriceFound = false;
                        
                        
                        
                        // Every overlapping row yields its own operation. A period that spans two
                        // coefficient rows therefore produces two operations, each over its own
                        // sub-interval.
                        for (Map<String, Object> line : ctaList) {
                            Interval overlap = ObrotoValoScriptHelper.calculateOverlappingInterval(period, line,
                                    valoDto.getValoConfig());
                            // A row without coefficient prices nothing, so it is no match.
                            if (overlap != null && line.get("coef_cta") != null) {
                                produceCtaWalletOperation(wo, firstWo, period, line, overlap, valoDto.getValoConfig());
                               
                                atLeastOnePriceFound = true;
                                noPriceFoundCta = false;
                                firstWo = false;
                            }
                        }

                        // A single unmatched period rejects the whole EDR, even if other periods
                        // matched.
                        if (!atLeastOnePriceFound) {
                            String msg = "ERR_VAL_206-Aucun Prix d\u00e9termin\u00e9 pour : " + period.toString();
                            throw new BusinessException(msg);
                        }
                    }
                }

                // Reached without any match when every period came back null.
                if (noPriceFoundCta) {
                    throw new BusinessException("ERR_VAL_001-Impossible de s\u00e9lectionner un prix pour cette p\u00e9riode");
                }

            }
        } catch (Exception e) {
            // Every exception above ends here, so execute reports failures through the rejection
            // helper rather than throwing them.
            ObrotoValoScriptHelper.rejectEdr(e, methodContext);
        }
    }

    /**
     * Builds one CTA operation for the part of a prepared period that overlaps a coefficient row,
     * priced per day from the period's turpe_amount.
     */
    private void produceCtaWalletOperation(WalletOperation wo, boolean firstWo, PeriodDto period, Map<String, Object> line, Interval overlap,
            ValoConfigDto valoConfigDto) {
        try {
            double nbIntersectionDays = DateUtils.daysBetween(overlap.getStart().toDate(), overlap.getEnd().toDate());

            // Inclusive count, so an overlap that starts and ends on the same day counts as one
            // day.
            nbIntersectionDays = nbIntersectionDays + 1;
            // produce WO cta
            WalletOperation lineWalletOperation = ObrotoValoScriptHelper.prepareTheNewWalletOperation(wo,firstWo);
            // mapping values
            lineWalletOperation.setStartDate(overlap.getStart().toDate());
            lineWalletOperation.setEndDate(overlap.getEnd().toDate());

            // get & control prices
            BigDecimal coefCta = (BigDecimal) line.get("coef_cta");
            BigDecimal turpeAmount = (BigDecimal) period.getPropertyNullSafe("turpe_amount");

            // Returns without producing an operation. The caller passes no row without coefficient.
            if (coefCta == null || turpeAmount == null) {
                // With the caller's checks, coefCta is non-null; turpe_amount is always set by
                // prepareTurpePeriod.
                return;
            }

            // # producing WO cta
            BigDecimal nbIntersect = BigDecimal.valueOf(nbIntersectionDays);

            // The day count, times the EDR quantity when there is one, e.g. 2 * 31 = 62.
            BigDecimal quantity = nbIntersect;
            EDR edr = wo.getEdr();
            BigDecimal edrQuantity = edr.getQuantity();
            // Without an EDR quantity, the quantity is just the day count.
            if(edrQuantity != null)
                quantity = edrQuantity.multiply(nbIntersect);

            lineWalletOperation.setQuantity(quantity);

            // get charge template and get multiplicator
        	ChargeInstance chargeInstance = wo!=null?wo.getChargeInstance():null;
        	// The multiplicator falls back to one when the charge instance, its template or the
        	// value is missing.
        	ChargeTemplate chargeTemplate = chargeInstance!=null?chargeInstance.getChargeTemplate():null;
        	BigDecimal unitMuliplicator = chargeTemplate!=null&&chargeTemplate.getUnitMultiplicator()!=null?chargeTemplate.getUnitMultiplicator():BigDecimal.ONE;
        	// Example: turpe 300, coefficient 0.2 and multiplicator 1 give 60.
        	turpeAmount = turpeAmount.multiply(coefCta).multiply(unitMuliplicator);
        	BigDecimal yearDays = ObrotoValoScriptHelper.isLeapYear(overlap)? BigDecimal.valueOf(366) : BigDecimal.valueOf(365);
        	// With rounding 4 and HALF_UP, 60/365 = 0.164383… becomes 0.1644. When the helper
        	// reports a leap year, 60/366 gives 0.1639.
        	BigDecimal unitAmountWithoutTax = turpeAmount.divide(yearDays,valoConfigDto.getRounding(),valoConfigDto.getRoundingMode());
            // The per-day price; it is passed again to calculateAmounts, which derives the
            // operation's amounts from it.
            lineWalletOperation.setUnitAmountWithoutTax(unitAmountWithoutTax);
            
            //calculate amounts
            ObrotoValoScriptHelper.calculateAmounts(lineWalletOperation,unitAmountWithoutTax,null);

            // Copy com param 5 of EDR to extra param of the WO
            lineWalletOperation.setParameterExtra(edr.getParameter5());

            // The custom fields carry the period's normalised powers and prices, plus EDR
            // parameters, onto the operation.
            Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<>();
            setCfValue(valuesByCode, "cf_wo_ps_1", period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_1"));
            setCfValue(valuesByCode, "cf_wo_ps_2", period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_2"));
            setCfValue(valuesByCode, "cf_wo_ps_3", period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_3"));
            setCfValue(valuesByCode, "cf_wo_ps_4", period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_4"));
            setCfValue(valuesByCode, "cf_wo_ps_5", period.getPropertyNullSafe("cf_pod_elec_puiss_souscrite_5"));
            // The cast requires cf_pod_elec_fta to be a String or null on the period.
            setCfValue(valuesByCode, "cf_wo_fta", (String) period.getPropertyNullSafe("cf_pod_elec_fta"));
            // Copy das param 6 of EDR to type_operation of the WO
            setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
            // Copy dag Access_Code of EDR to id_prm of the WO
            setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
            setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_1",
                    period.getPropertyNullSafe("prix_composant_soutirage_hph"));
            setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_2",
                    period.getPropertyNullSafe("prix_composant_soutirage_hch"));
            setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_3",
                    period.getPropertyNullSafe("prix_composant_soutirage_hpe"));
            setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_4",
                    period.getPropertyNullSafe("prix_composant_soutirage_hce"));
            setCfValue(valuesByCode, "cf_wo_prix_composante_soutirage_5",
                    period.getPropertyNullSafe("prix_composant_soutirage_pte"));
            setCfValue(valuesByCode, "cf_wo_prix_composante_gestion",
                    period.getPropertyNullSafe("tarif_composante_gestion"));
            setCfValue(valuesByCode, "cf_wo_prix_composante_comptage",
                    period.getPropertyNullSafe("tarif_composante_comptage"));
            // The annual and monthly unit price fields are written explicitly as null.
            setCfValue(valuesByCode, "cf_wo_prix_unitaire_annuel", null);
            setCfValue(valuesByCode, "cf_wo_prix_unitaire_mensuel", null);
            // The coefficient is stored as text, not as a number.
            setCfValue(valuesByCode, "cf_wo_coefficient_cta", coefCta.toString());
            // Get param 3 from EDR and set to cf_wo_date_debut_operation
            setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
            // Get param 4 from EDR and set to cf_wo_date_fin_operation
            setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());

            // nbIntersect holds a whole day count, so longValue keeps the inclusive days.
            setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", nbIntersect.longValue());
            // * Get param 7 from EDR and set to cf_wo_type_abo
            setCfValue(valuesByCode, "cf_wo_type_abo", edr.getParameter7()!=null?edr.getParameter7():"");            
            // Get param 5 from EDR and set to cf_wo_id_operation_de_traitement
            setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

            // Replaces whatever custom field values the prepared operation carried.
            CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
            lineWalletOperation.setCfValues(customFieldValues);

            // Nothing is persisted here for the first produced operation; every later one is
            // created through walletOperationService.
            if (!firstWo) {
				walletOperationService.create(lineWalletOperation);
			}

            return;

        } catch (Exception e) {
            // Wraps any failure; execute's catch then rejects the EDR.
            throw new BusinessException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Nothing is produced here; always returns null.
     */
    @Override
    public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation,boolean firstWo) throws BusinessException {
        return null;
    }
    
	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException {
		// Applies no filter and returns the same list instance it was given.
		return linestoRate; 
	}
}

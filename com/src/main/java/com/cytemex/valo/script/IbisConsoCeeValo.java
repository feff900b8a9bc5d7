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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbisConsoCeeValo extends ObrotoValoScript implements IObrotoValo {

    private static final long serialVersionUID = 1L;
    public static final String CF_SUB_CEE_EXONERATED = "cf_sub_cee_exonerated";
    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {

        try {
            ObrotoValoScriptHelper.validateContextParams(methodContext);
            WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
            EDR edr = walletOperation.getEdr();
            Subscription subscription = edr.getSubscription();
            // When the subscription flag is true, the incoming wallet operation is created and
            // then deleted by id, so no operation is kept for this charge, and rating stops here.
            // A missing flag counts as not exonerated.
            if (subscription.getCfValue(CF_SUB_CEE_EXONERATED) != null && (boolean) subscription.getCfValue(CF_SUB_CEE_EXONERATED)) {
                walletOperationService.create(walletOperation);
                Long remove = walletOperation.getId();
                if (remove != null) {
                    EntityManager entityManager = walletOperationService.getEntityManager();
                    entityManager.createNativeQuery("delete from billing_wallet_operation " + "where id = " + remove).executeUpdate();
                }

                log.warn("charge CH_VEMS_USG_CEE has exonerated cee. this charge will be skipped");
                return;
            }

            // storing the param9
            String oldparam9Value = edr.getParameter9();
            // Parameter9 is set to CONSO_CEE only while super.execute runs, and the original value
            // is put back once it ends, even when it throws.
            edr.setParameter9("CONSO_CEE");
            
            try {
                super.execute(methodContext);
            } finally {
                edr.setParameter9(oldparam9Value);
            }
            

            // With no VALO_RESULT entry, or a null one, no wallet operation is produced.
            List<ValoDto> linestoRate = null;
            if (methodContext.containsKey("VALO_RESULT")) {
                linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
            }

            if (linestoRate != null) {
                // Only the first line reuses the incoming wallet operation. Every later line gets
                // a new operation, which produceWalletOperation creates itself.
                boolean firstWo = true;
                for (ValoDto valoDto : linestoRate) {
                    produceWalletOperation(valoDto, walletOperation, firstWo);
                    firstWo = false;
                }
            }
        } catch (Exception e) {
            // Any failure, including one wrapped by produceWalletOperation, rejects the EDR
            // instead of propagating.
            ObrotoValoScriptHelper.rejectEdr(e, methodContext);
        }
    }

    @Override
    public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext) throws BusinessException {

        // No extra filtering is done: lines pass through unchanged.
        return linestoRate;
    }

    /**
     * Builds the operation for one rated line. It returns null when the overlap has no days.
     */
    @Override
    public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo) throws BusinessException {
        try {
            Interval overlap = lineToRate.getOverlap();
            Date overlapStart = DateUtils.setTimeToZero(overlap.getStart().toDate());
            Date overlapEnd = DateUtils.setTimeToZero(overlap.getEnd().toDate());
            // Dates are truncated to midnight and both ends are counted, so 1 to 31 January gives
            // 31 days.
            BigDecimal overlapPeriod = BigDecimal.valueOf(DateUtils.daysBetween(overlapStart, overlapEnd) + 1.0);

            EDR edr = walletOperation.getEdr();
            Date edrStartDate = DateUtils.setTimeToZero(edr.getDateParam1());
            Date edrEndDate = DateUtils.setTimeToZero(edr.getDateParam2());
            // If the EDR end date is one day before its start, this is zero and the division below
            // throws.
            BigDecimal edrPeriod = BigDecimal.valueOf(DateUtils.daysBetween(edrStartDate, edrEndDate) + 1.0);

            WalletOperation wo = ObrotoValoScriptHelper.prepareTheNewWalletOperation(walletOperation, firstWo);

            ChargeInstance chargeInstance = (walletOperation != null) ? walletOperation.getChargeInstance() : null;
            ChargeTemplate chargeTemplate = (chargeInstance != null) ? chargeInstance.getChargeTemplate() : null;
            // The unit multiplier defaults to 1 when there is no charge template or no multiplier
            // on it.
            BigDecimal unitMuliplicator = (chargeTemplate != null && chargeTemplate.getUnitMultiplicator() != null) ? chargeTemplate.getUnitMultiplicator() : BigDecimal.ONE;

            if (overlapPeriod.compareTo(BigDecimal.ZERO) > 0) {

                wo.setStartDate(overlapStart);
                wo.setEndDate(overlapEnd);

                Map<String, Object> rate = lineToRate.getRate();
                Integer rounding = lineToRate.getValoConfig().getRounding();
                RoundingMode roundingMode = lineToRate.getValoConfig().getRoundingMode();

                BigDecimal quantity = overlapPeriod;
                BigDecimal edrQuantity = edr.getQuantity();
                // A null EDR quantity leaves that factor out rather than failing.
                if (edrQuantity != null) {
                    quantity = quantity.multiply(edrQuantity);
                }

                // The scale and rounding mode come from the line's valo config.
                quantity = quantity.multiply(unitMuliplicator).divide(edrPeriod, rounding, roundingMode);
                wo.setQuantity(quantity);

                // A missing cf_price_value entry throws, and the error is wrapped below.
                BigDecimal unitPriceWithoutTax = new BigDecimal(rate.get("cf_price_value").toString());
                wo.setUnitAmountWithoutTax(unitPriceWithoutTax);

                ObrotoValoScriptHelper.calculateAmounts(wo, unitPriceWithoutTax, null);

                String idOpTraitement = edr.getParameter5();
                wo.setParameterExtra(idOpTraitement);

                Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
                setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());
                setCfValue(valuesByCode, "cf_wo_code_prix", rate.get("code_prix"));
                setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
                setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
                setCfValue(valuesByCode, "cf_wo_nb_jours_sous_periode", overlapPeriod);
                setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

                CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
                wo.setCfValues(customFieldValues);
                // The first operation is not created here. Only the following ones are persisted
                // by this method.
                if (!firstWo) {
                    walletOperationService.create(wo);
                }

                return wo;
            } else {
                // For the first line, the incoming operation is created and then deleted by id, as
                // in the exonerated case. Later lines with no overlap produce nothing.
                if (firstWo) {
                    walletOperationService.create(walletOperation);
                    Long remove = walletOperation.getId();
                    if (remove != null) {
                        EntityManager entityManager = walletOperationService.getEntityManager();
                        entityManager.createNativeQuery("delete from billing_wallet_operation " + "where id = " + remove).executeUpdate();
                    }
                }
                return null;
            }

        } catch (Exception e) {
            // Wrapping as BusinessException lets execute's catch reject the EDR.
            throw new BusinessException(e.getMessage(), e);
        }
    }
}

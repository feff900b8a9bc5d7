package com.cytemex.valo.script;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.ObrotoValoScriptHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.rating.EDR;

/**
 * Copies EDR quantity, dates and identifiers onto the context wallet operation, with no price
 * lookup.
 */
public class IbisEnedisValo extends ObrotoValoScript {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        try {
            // Checked before the context entity is read and cast.
            ObrotoValoScriptHelper.validateContextParams(methodContext);
            // Récuperation du Wallet Operation donné dans le Context d'exécution .
            WalletOperation wo = (WalletOperation) methodContext.get("CONTEXT_ENTITY");

            // Récuperation de l'EDR associé.
            EDR edr = wo.getEdr();
            wo.setQuantity(edr.getQuantity());
            // The EDR quantity is used as the amount itself, e.g. a quantity of 12.5 gives an
            // amount without tax of 12.5.
            wo.setAmountWithoutTax(edr.getQuantity());

            wo.setStartDate(edr.getDateParam1());
            wo.setEndDate(edr.getDateParam2());

            Map<String, List<CustomFieldValue>> valuesByCode = new HashMap<String, List<CustomFieldValue>>();
            setCfValue(valuesByCode, "cf_wo_type_operation", edr.getParameter6());
            // Copy dag Access_Code of EDR to id_prm of the WO
            setCfValue(valuesByCode, "cf_wo_id_prm", edr.getAccessCode());

            // Get param 3 from EDR and set to cf_wo_date_debut_operation
            setCfValue(valuesByCode, "cf_wo_date_debut_operation", edr.getDateParam3());
            // Get param 4 from EDR and set to cf_wo_date_fin_operation
            setCfValue(valuesByCode, "cf_wo_date_fin_operation", edr.getDateParam4());
            // Get param 5 from EDR and set to cf_wo_id_operation_de_traitement
            setCfValue(valuesByCode, "cf_wo_id_operation_de_traitement", edr.getParameter5());

            CustomFieldValues customFieldValues = new CustomFieldValues(valuesByCode);
            // Replaces any custom field values already on the operation.
            wo.setCfValues(customFieldValues);
        } catch (Exception e) {
            // Any failure rejects the EDR instead of propagating.
            ObrotoValoScriptHelper.rejectEdr(e, methodContext);
        }

    }

}

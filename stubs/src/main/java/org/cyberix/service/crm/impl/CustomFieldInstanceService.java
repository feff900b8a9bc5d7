package org.cyberix.service.crm.impl;

import org.cyberix.model.BusinessCFEntity;

/**
 * Stand-in for the host platform: reads custom field values.
 */
public class CustomFieldInstanceService {

    /** The value of the entity's custom field that holds today. */
    public Object getCFValue(BusinessCFEntity entity, String code) {
        return entity.getCfValue(code);
    }
}

package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.InvoiceType;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: invoice types.
 */
public class InvoiceTypeService extends PersistenceService<InvoiceType> {

    public InvoiceTypeService() {
        super(InvoiceType.class);
    }
}

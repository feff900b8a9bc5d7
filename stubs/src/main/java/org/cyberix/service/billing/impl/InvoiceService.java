package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.Invoice;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: invoices.
 */
public class InvoiceService extends PersistenceService<Invoice> {

    public InvoiceService() {
        super(Invoice.class);
    }
}

package org.cyberix.model.billing;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.Auditable;
import org.cyberix.model.BusinessCFEntity;

/**
 * Stand-in for the host platform: an invoice of a billing account.
 */
@Entity
@Table(name = "billing_invoice")
public class Invoice extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private String invoiceNumber;

    @ManyToOne
    private BillingAccount billingAccount;

    @ManyToOne
    private Subscription subscription;

    @Embedded
    private Auditable auditable;

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public Auditable getAuditable() {
        return auditable;
    }
}

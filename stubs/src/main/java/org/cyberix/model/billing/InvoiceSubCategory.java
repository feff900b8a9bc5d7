package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: an invoice sub-category and its accounting code.
 */
@Entity
@Table(name = "billing_invoice_sub_cat")
public class InvoiceSubCategory extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private AccountingCode accountingCode;

    public AccountingCode getAccountingCode() {
        return accountingCode;
    }
}

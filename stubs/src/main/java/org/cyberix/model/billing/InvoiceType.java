package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a invoice type.
 */
@Entity
@Table(name = "billing_invoice_type")
public class InvoiceType extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}

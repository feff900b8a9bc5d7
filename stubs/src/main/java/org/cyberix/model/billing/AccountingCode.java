package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a accounting code.
 */
@Entity
@Table(name = "billing_accounting_code")
public class AccountingCode extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}

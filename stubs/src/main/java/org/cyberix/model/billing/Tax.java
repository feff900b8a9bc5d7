package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a tax.
 */
@Entity
@Table(name = "billing_tax")
public class Tax extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}

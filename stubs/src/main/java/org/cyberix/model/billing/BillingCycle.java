package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a billing cycle.
 */
@Entity
@Table(name = "billing_cycle")
public class BillingCycle extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}

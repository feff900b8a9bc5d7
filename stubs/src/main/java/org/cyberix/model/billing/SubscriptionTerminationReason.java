package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a subscription termination reason.
 */
@Entity
@Table(name = "billing_subscrip_termin_reason")
public class SubscriptionTerminationReason extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}

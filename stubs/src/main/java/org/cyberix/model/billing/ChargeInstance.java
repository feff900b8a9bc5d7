package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.catalog.ChargeTemplate;

/**
 * Stand-in for the host platform: a charge of a subscription, made from a charge template.
 */
@Entity
@Table(name = "billing_charge_instance")
public class ChargeInstance extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private ChargeTemplate chargeTemplate;

    public ChargeTemplate getChargeTemplate() {
        return chargeTemplate;
    }
}

package org.cyberix.model.mediation;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.billing.Subscription;

/**
 * Stand-in for the host platform: an access point of a subscription (the delivery point it uses).
 */
@Entity
@Table(name = "medina_access")
public class Access extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private String accessUserId;

    @ManyToOne
    private Subscription subscription;

    public String getAccessUserId() {
        return accessUserId;
    }
}

package org.cyberix.model.billing;

import java.util.Date;
import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.Auditable;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.mediation.Access;

/**
 * Stand-in for the host platform: a subscription of a user account to an offer, with its access points.
 */
@Entity
@Table(name = "billing_subscription")
public class Subscription extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private UserAccount userAccount;

    @ManyToOne
    private OfferTemplate offer;

    @Enumerated(EnumType.STRING)
    private SubscriptionStatusEnum status;

    @Temporal(TemporalType.TIMESTAMP)
    private Date subscriptionDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date terminationDate;

    @ManyToOne
    private SubscriptionTerminationReason subscriptionTerminationReason;

    @OneToMany(mappedBy = "subscription")
    @OrderBy("id")
    private List<Access> accessPoints;

    @Embedded
    private Auditable auditable;

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public OfferTemplate getOffer() {
        return offer;
    }

    public SubscriptionStatusEnum getStatus() {
        return status;
    }

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public Date getTerminationDate() {
        return terminationDate;
    }

    public SubscriptionTerminationReason getSubscriptionTerminationReason() {
        return subscriptionTerminationReason;
    }

    public List<Access> getAccessPoints() {
        return accessPoints;
    }
}

package org.cyberix.model.billing;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.cyberix.model.AccountEntity;

/**
 * Stand-in for the host platform: a user account and its subscriptions.
 */
@Entity
public class UserAccount extends AccountEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private BillingAccount billingAccount;

    @OneToMany(mappedBy = "userAccount")
    @OrderBy("id")
    private List<Subscription> subscriptions;

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}

package org.cyberix.model.billing;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.cyberix.model.AccountEntity;
import org.cyberix.model.payments.CustomerAccount;

/**
 * Stand-in for the host platform: a billing account, its billing cycle and user accounts.
 */
@Entity
public class BillingAccount extends AccountEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private CustomerAccount customerAccount;

    @ManyToOne
    private BillingCycle billingCycle;

    @OneToMany(mappedBy = "billingAccount")
    @OrderBy("id")
    private List<UserAccount> usersAccounts;

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public BillingCycle getBillingCycle() {
        return billingCycle;
    }

    public List<UserAccount> getUsersAccounts() {
        return usersAccounts;
    }
}

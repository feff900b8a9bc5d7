package org.cyberix.model.payments;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.cyberix.model.AccountEntity;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.crm.Customer;

/**
 * Stand-in for the host platform: a customer account, its billing accounts and payment methods.
 */
@Entity
public class CustomerAccount extends AccountEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Customer customer;

    @OneToMany(mappedBy = "customerAccount")
    @OrderBy("id")
    private List<BillingAccount> billingAccounts;

    @OneToMany(mappedBy = "customerAccount")
    @OrderBy("id")
    private List<PaymentMethod> paymentMethods;

    public Customer getCustomer() {
        return customer;
    }

    public List<BillingAccount> getBillingAccounts() {
        return billingAccounts;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    /** The direct debit ones among the payment methods. */
    public List<DDPaymentMethod> getDDPaymentMethods() {
        return paymentMethods.stream().filter(DDPaymentMethod.class::isInstance).map(DDPaymentMethod.class::cast)
                .collect(Collectors.toList());
    }
}

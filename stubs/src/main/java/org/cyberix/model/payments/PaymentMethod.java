package org.cyberix.model.payments;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.Auditable;
import org.cyberix.model.BaseEntity;

/**
 * Stand-in for the host platform: a payment method of a customer account. Its payment_type column also
 * picks the class: DIRECTDEBIT rows are {@link DDPaymentMethod}s.
 */
@Entity
@Table(name = "ar_payment_method")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "payment_type")
@DiscriminatorValue("not null")
public class PaymentMethod extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    @Column(name = "payment_type", insertable = false, updatable = false)
    private PaymentMethodEnum paymentType;

    private Boolean preferred;

    @ManyToOne
    private CustomerAccount customerAccount;

    @Embedded
    private Auditable auditable;

    public PaymentMethodEnum getPaymentType() {
        return paymentType;
    }

    public boolean isPreferred() {
        return Boolean.TRUE.equals(preferred);
    }

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }
}

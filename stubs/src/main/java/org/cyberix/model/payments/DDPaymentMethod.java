package org.cyberix.model.payments;

import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Stand-in for the host platform: a direct debit payment method, with its mandate.
 */
@Entity
@DiscriminatorValue("DIRECTDEBIT")
public class DDPaymentMethod extends PaymentMethod {

    private static final long serialVersionUID = 1L;

    @Embedded
    private BankCoordinates bankCoordinates;

    private String mandateIdentification;

    @Temporal(TemporalType.DATE)
    private Date mandateDate;

    public BankCoordinates getBankCoordinates() {
        return bankCoordinates;
    }

    public String getMandateIdentification() {
        return mandateIdentification;
    }

    public Date getMandateDate() {
        return mandateDate;
    }
}

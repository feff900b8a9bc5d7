package org.cyberix.model.payments;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Stand-in for the host platform: the bank account of a direct debit.
 */
@Embeddable
public class BankCoordinates implements Serializable {

    private static final long serialVersionUID = 1L;

    private String iban;

    private String bic;

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }
}

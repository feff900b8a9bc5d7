package org.cyberix.model.crm;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.cyberix.model.AccountEntity;
import org.cyberix.model.admin.Seller;

/**
 * Stand-in for the host platform: a customer and its seller.
 */
@Entity
public class Customer extends AccountEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Seller seller;

    public Seller getSeller() {
        return seller;
    }
}

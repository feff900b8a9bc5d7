package org.cyberix.service.billing.impl;

import java.util.List;

import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: rated transactions.
 */
public class RatedTransactionService extends PersistenceService<RatedTransaction> {

    public RatedTransactionService() {
        super(RatedTransaction.class);
    }


    public List<RatedTransaction> listRatedTransactionsByInvoice(Invoice invoice) {
        return getEntityManager()
                .createQuery("select r from RatedTransaction r where r.invoice = :invoice order by r.id", RatedTransaction.class)
                .setParameter("invoice", invoice).getResultList();
    }
}

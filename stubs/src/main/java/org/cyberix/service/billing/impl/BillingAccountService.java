package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: billing accounts.
 */
public class BillingAccountService extends PersistenceService<BillingAccount> {

    public BillingAccountService() {
        super(BillingAccount.class);
    }
}

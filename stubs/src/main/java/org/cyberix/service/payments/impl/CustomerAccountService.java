package org.cyberix.service.payments.impl;

import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: customer accounts.
 */
public class CustomerAccountService extends PersistenceService<CustomerAccount> {

    public CustomerAccountService() {
        super(CustomerAccount.class);
    }
}

package org.cyberix.service.crm.impl;

import org.cyberix.model.crm.Customer;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: customers.
 */
public class CustomerService extends PersistenceService<Customer> {

    public CustomerService() {
        super(Customer.class);
    }
}

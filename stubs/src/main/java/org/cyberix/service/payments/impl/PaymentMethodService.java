package org.cyberix.service.payments.impl;

import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: payment methods.
 */
public class PaymentMethodService extends PersistenceService<PaymentMethod> {

    public PaymentMethodService() {
        super(PaymentMethod.class);
    }
}

package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.Subscription;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: subscriptions.
 */
public class SubscriptionService extends PersistenceService<Subscription> {

    public SubscriptionService() {
        super(Subscription.class);
    }
}

package org.cyberix.model.billing;

/**
 * Stand-in for the host platform: status of a subscription.
 */
public enum SubscriptionStatusEnum {
    CREATED, ACTIVE, SUSPENDED, RESILIATED, CANCELED, CLOSED
}

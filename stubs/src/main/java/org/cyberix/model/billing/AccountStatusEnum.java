package org.cyberix.model.billing;

/**
 * Stand-in for the host platform: status of an account.
 */
public enum AccountStatusEnum {
    ACTIVE, CANCELED, TERMINATED, CLOSED
}

package org.cyberix.model.payments;

/**
 * Stand-in for the host platform: the kind of a payment method.
 */
public enum PaymentMethodEnum {
    CHECK, DIRECTDEBIT, WIRETRANSFER, CARD
}

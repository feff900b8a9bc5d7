package org.cyberix.model.rating;

/**
 * Stand-in for the host platform: status of an EDR.
 */
public enum EDRStatusEnum {
    OPEN, RATED, REJECTED
}

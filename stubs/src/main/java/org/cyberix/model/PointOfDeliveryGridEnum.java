package org.cyberix.model;

/**
 * Stand-in for the host platform: the grid operator of a delivery point.
 */
public enum PointOfDeliveryGridEnum {
    ENEDIS, ELD
}

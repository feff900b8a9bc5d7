package org.cyberix.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

/**
 * Stand-in for the host platform: an electricity delivery point; its code is the PRM id.
 */
@Entity
@Table(name = "pod_elec")
public class PointOfDeliveryElec extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    private PointOfDeliveryGridEnum grid;

    private String prmSegment;

    private String addressStreetNum;

    private String addressStreet;

    private String addressStaircase;

    private String addressFloor;

    private String zipCode;

    private String city;

    public String getPrmSegment() {
        return prmSegment;
    }

    public String getAddressStreetNum() {
        return addressStreetNum;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressStaircase() {
        return addressStaircase;
    }

    public String getAddressFloor() {
        return addressFloor;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }
}

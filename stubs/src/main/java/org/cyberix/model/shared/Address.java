package org.cyberix.model.shared;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Stand-in for the host platform: a postal address.
 */
@Embeddable
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address1;

    private String address2;

    private String address3;

    private String zipCode;

    private String city;

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }
}

package org.cyberix.model.shared;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Stand-in for the host platform: e-mail and phone numbers.
 */
@Embeddable
public class ContactInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;

    private String phone;

    private String mobile;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }
}

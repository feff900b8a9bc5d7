package org.cyberix.model.shared;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Stand-in for the host platform: the name of a person.
 */
@Embeddable
public class Name implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstName;

    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
